/*
 * Static helpers that decide how the loyalty reward UI is shown and that read and change the
 * rewards held in the current basket. Visibility and state checks combine style settings, loyalty
 * card status and the item's balance with the quantity of the same reward already in the basket.
 * Every basket query scans Accessor.getCurrent().getCurrentBasket().getRewards(). addReward
 * appends to that list, and removeAllRewards empties it and also deletes every persisted
 * RewardItem through the DAO session.
 */
package com.alnomex.reward;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ixvonor.data.RewardItem;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.alnomex.loyalty.LoyaltyHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardHelper {

    public static int getRewardButtonVisibility() {
        return showRewardRow() ? View.VISIBLE : View.GONE;
    }

    /**
     * Visible only when the reward row is shown and vouchering is disabled.
     */
    public static int getRewardSeparatorLineVisibility() {
        return showRewardRow() && !showVoucherRow() ? View.VISIBLE : View.GONE;
    }

    private static boolean showRewardRow() {
        return LoyaltyHelper.userHasLoyaltyCard() && StyleHelper.getInstance().supportLoyaltyRedeem();
    }

    private static boolean showVoucherRow() {
        return StyleHelper.getInstance().isVoucheringEnabled();
    }

    public static String getAddRewardTitleText() {
        return StyleHelper.getInstance().getLoyaltyRewardsTitle();
    }

    /**
     * Appends "s" to the lowercased loyalty reward phrase unless amount is exactly 1, so 0, 2 or a
     * negative amount all get the plural; when isClearingList is true the phrase is built but the
     * fixed clearing text is returned instead.
     */
    public static String getRemoveDialogTitle(boolean isClearingList, int amount) {
        String placeholder = StyleHelper.getInstance().getLoyaltyRewardPhrase().toLowerCase();
        Log.d("API8", "placeholder "+amount);
        placeholder = placeholder + ((amount <= 1 && amount != 0)? "" : "s");
        return isClearingList? "Clearing basket..." : "Removing " + placeholder + "...";
    }

    public enum RewardState {
        SUPPORTED, DISABLED, HIDDEN
    }

    /**
     * A reward not flagged for display is HIDDEN before any other field is read; otherwise it is
     * SUPPORTED only when price, discount percent and cost are all present and exactly 0.0 and the
     * cost type equals "points" ignoring case, and a null or non-zero value in any of the three
     * gives DISABLED.
     */
    public static RewardState getRewardState(RewardItem rewardItem){
        if(!rewardItem.getDisplayReward()){
            return RewardState.HIDDEN;
        }
        boolean isProductFree = (
                rewardItem.getItemPrice() != null && rewardItem.getItemPrice() == 0.0 &&
                rewardItem.getItemDiscountPercent() != null && rewardItem.getItemDiscountPercent() == 0.0 &&
                rewardItem.getCost() != null && rewardItem.getCost() == 0.0
        );
        boolean isCostPoints = rewardItem.getCostType().equalsIgnoreCase("points");

        if(isProductFree && isCostPoints){
            return RewardState.SUPPORTED;
        }
        return RewardState.DISABLED;
    }

    /**
     * A zero balance disables the reward only while none of it is in the basket; once one is added
     * it stays enabled.
     */
    public static boolean isDisabled(RewardItem rewardItem) {
        return getRewardState(rewardItem) != RewardState.SUPPORTED ||
                (rewardItem.getBalance() == 0 && getAmountInBasket(rewardItem) == 0);
    }

    /**
     * Since && binds tighter than ||, this is (balance 0 and not unlimited) or (unlimited and
     * already in the basket), so an unlimited reward hides its button once added.
     */
    public static boolean shouldHideButton(RewardItem rewardItem) {
        return rewardItem.getBalance() == 0 && !rewardItem.isUnlimited() ||
                (rewardItem.isUnlimited() && getAmountInBasket(rewardItem) > 0);
    }

    public static boolean shouldHideStepper(RewardItem rewardItem) {
        // Balance 1 hides the stepper; only a limited reward with a balance of 2 or more shows it.
        return !(rewardItem.getBalance() > 1) || rewardItem.isUnlimited();
    }

    /**
     * Sums quantities, so entries added by addReward with quantity 1 count one apiece.
     */
    public static int getAmountInBasket(RewardItem rewardItem) {
        int amountInBasket = 0;
        for (RewardItem item : Accessor.getCurrent().getCurrentBasket().getRewards()) {
            if (item.getId() == rewardItem.getId()) {
                amountInBasket += item.getQuantity();
            }
        }
        return amountInBasket;
    }

    /**
     * One copy with quantity 1 is appended amount times, so amount 3 adds three references to the
     * same object and getAmountInBasket then reports 3; an amount of 0 or less adds nothing.
     */
    public static void addReward(RewardItem rewardItem, int amount){
        RewardItem rewardItemCopy = new RewardItem(rewardItem);
        rewardItemCopy.setQuantity(1);
        for(int i = 0; i < amount; i++) {
            Accessor.getCurrent().getCurrentBasket().getRewards().add(rewardItemCopy);
        }
    }

    public static int getAllRewardsInMemory(){
        int amount = 0;
        for(RewardItem reward : Accessor.getCurrent().getCurrentBasket().getRewards()){
            amount += reward.getQuantity();
        }
        return amount;
    }

    public static RewardItem getRewardObject(long id) {
        for(RewardItem rewardItem : Accessor.getCurrent().getCurrentBasket().getRewards()) {
            if(rewardItem.getId() == id) {
                return rewardItem;
            }
        }
        return null;
    }

    public static String formatRewardExpiryDate(String dateString, Context context){
        return formatRewardExpiryDate(dateString, context.getResources().getConfiguration().locale);
    }

    /**
     * Parses with the default locale and formats in the given locale's MEDIUM style with hyphens
     * turned into spaces. A time of exactly 00:00:00 is moved back one second so a midnight expiry
     * shows the previous day. An unparseable string yields "".
     */
    public static String formatRewardExpiryDate(String dateString, Locale locale){
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date date = sourceFormat.parse(dateString);
            //reduce miliseconds if time is 00:00:00 to set date to previous day 23:59:59
            long timeInMiliseconds = date.getHours() == 0 && date.getMinutes() == 0 && date.getSeconds() == 0?
                    date.getTime() - 1000 : date.getTime();
            return DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
                    .format(new Date(timeInMiliseconds)).replace("-", " ");
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void removeAllRewards() {
        // The in-memory step is skipped when the basket or its list is null.
        if (Accessor.getCurrent().getCurrentBasket() != null && Accessor.getCurrent().getCurrentBasket().getRewards() != null) {
            Accessor.getCurrent().getCurrentBasket().getRewards().clear();
        }
        if (Accessor.getCurrent().getDaoSession().getRewardItemDao() != null) {
            List<RewardItem> rewardItemList = new ArrayList<>();
            // Entities are copied into a separate list first, so the loop does not run over the
            // list returned by loadAll while deleting.
            rewardItemList.addAll(Accessor.getCurrent().getDaoSession().getRewardItemDao().loadAll());
            for (RewardItem rewardItem : rewardItemList) {
                rewardItem.delete();
            }
        }
    }

    public static RewardItem getRewardItemFromJson(JSONObject reward) {
        RewardItem rewardItem = null;
        try {
            // required field: throws if missing
            reward.getString("loyaltyTransactionId");
            String rewardId = reward.has("rewardId")?reward.getString("rewardId") : "";
            // Optional keys default to an empty string or zero, so a missing quantity gives 0.
            int quantity = reward.has("quantity")?reward.getInt("quantity") : 0;
            String name = reward.has("name")?reward.getString("name") : "";
            double itemPrice = reward.has("itemPrice")?reward.getDouble("itemPrice") : 0.0;
            double itemDiscountPercent = reward.has("itemDiscountPercent")?reward.getDouble("itemDiscountPercent") : 0;
            long ingredientId = reward.has("ingredientId")?reward.getLong("ingredientId") : 0;
            String aztecId = reward.has("aztecId")?reward.getString("aztecId") : "";
            rewardItem = new RewardItem(ingredientId, rewardId, quantity, aztecId, name, itemPrice, itemDiscountPercent);
            // Attaching the session lets the entity later call delete(), as removeAllRewards does.
            rewardItem.__setDaoSession(Accessor.getCurrent().getDaoSession());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rewardItem;
    }

}
