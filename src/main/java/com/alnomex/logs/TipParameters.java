/*
 * Holds the basket values sent with the proceed-to-payment step. getInstance reads total, tip,
 * order mode and loyalty status from the current basket, and FirebaseAnalyticsLogs writes each
 * field under the matching ParametersType label.
 */
package com.alnomex.logs;

import com.obtavo.model.Accessor;
import com.alnomex.loyalty.LoyaltyHelper;

/**
 * Tip Parameters model
 */

public class TipParameters {
    /**
     * Labels become Bundle keys, so renaming one changes the key in the logged event.
     */
    public enum ParametersType {
        BASKET_VALUE("basket_value"),
        BASKET_TIP_VALUE("basket_tip_value"),
        BASKET_ORDERING_MODE("basket_ordering_mode"),
        LOYALTY_CARD_TIER("loyalty_card_assigned"),
        BASKET_TIP_METHOD("basket_tip_method");

        private String logLabel;

        ParametersType(String logLabel) {
            this.logLabel = logLabel;
        }

        public String getLogLabel() {
            return logLabel;
        }

    }

    private double basketValue;
    private double tipValue;
    private int serviceId;
    /**
     * Kept as text: the String.valueOf form of LoyaltyHelper.userHasLoyaltyCard().
     */
    private String isLoyaltyMember;
    private String tipMethod;

    public TipParameters(double basketValue, double tipValue, int serviceId, String isLoyaltyMember, String tipMethod) {
        this.basketValue = basketValue;
        this.tipValue = tipValue;
        this.serviceId = serviceId;
        this.isLoyaltyMember = isLoyaltyMember;
        this.tipMethod = tipMethod;
    }

    /**
     * The tip method is passed through as given; FirebaseAnalyticsLogs adds it only if it passes
     * iOrderClient.isValidEntity.
     */
    public static TipParameters getInstance(String tipMethod) {
        Accessor accessor = Accessor.getCurrent();
        // Missing values get defaults: a null total or tip becomes 0, and a null order mode gives
        // service id -1, so no number field is left empty.
        double basketValue = accessor.getCurrentBasket().basketTotal == null ? 0 : accessor.getCurrentBasket().basketTotal.doubleValue();
        double tipValue = accessor.getCurrentBasket().tip == null ? 0 : accessor.getCurrentBasket().tip.doubleValue();
        int serviceId = accessor.getCurrentBasket().getOrderMode() == null ? -1 : accessor.getCurrentBasket().getOrderMode().getId();
        String isLoyaltyMember = String.valueOf(LoyaltyHelper.userHasLoyaltyCard());
        return new TipParameters(basketValue, tipValue, serviceId, isLoyaltyMember, tipMethod);
    }

    public double getBasketValue() {
        return basketValue;
    }

    public double getTipValue() {
        return tipValue;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getIsLoyaltyMember() {
        return isLoyaltyMember;
    }

    public String getTipMethod() {
        return tipMethod;
    }
}
