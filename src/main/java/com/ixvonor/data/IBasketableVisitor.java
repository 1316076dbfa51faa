package com.ixvonor.data;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visits the kinds of rows a basket lists: items, vouchers and rewards.
 */
public interface IBasketableVisitor {

    /**
     * Overloads are chosen at compile time by the argument's static type, so a Basketable
     * reference cannot be passed directly; onVisited routes it.
     */
    void onVisit(DaoVoucher voucher);

    void onVisit(BasketItem basketItem);

    void onVisit(RewardItem rewardItem);

    /** A row of a basket; rows of one group (a course, the vouchers, the rewards) are listed together. */
    interface Basketable extends Parcelable {

        String getBasketGroupName();

        long getBasketGroupId();

        int getQuantity();

        /** The basket item behind this row, or null for a row that is not an item. */
        BasketItem getBasketItem();

        /** This row as a line of the checkBasket request. */
        JSONObject convertToJSON() throws JSONException;

        void onVisited(IBasketableVisitor visitor);
    }
}
