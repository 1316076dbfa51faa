package com.alnomex.calls.rewards;

import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.request.DebitRewardsRequest;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.DebitRewardsResponse;
import com.ixvonor.data.RewardItem;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.TXDApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DebitRewardCall {
    /**
     * Redeems the reward at the current venue (DebitRewardsRequest). quantity is the total of this
     * reward in the basket after the redemption; transactionId is the basket's existing one, or
     * null. On success the reward is stored as one REWARD_ITEM row of the current basket, holding
     * the transaction id and that total, before the listener is told.
     */
    public static void debitReward(final DebitRewardListener debitRewardListener, final RewardItem rewardItem, final String transactionId, final int quantity, BaseActivity baseActivity) {
        final ApiCallback<DebitRewardsResponse> debitRewardsCallback = new ApiCallback<DebitRewardsResponse>() {
            @Override
            public final void onRequestResult(final iOrderClient iOrderClient, final ApiResponse apiResponse, final DebitRewardsResponse debitRewardsResponse) {
                super.onRequestResult(iOrderClient, apiResponse, debitRewardsResponse);
                RewardItem addedReward = debitRewardsResponse.getAddedReward();
                // The stored quantity is the server's total for this reward, not the quantity that
                // was sent.
                addedReward.setQuantity(debitRewardsResponse.getTotalAmountQuantity());
                // The basket is read when the reply arrives, not when the call was made, so the
                // row joins whichever basket is current at that moment.
                addedReward.setBasketId(Accessor.getCurrent().getCurrentBasket().getId());
                // The reward id is the row's key, so a second redemption of it replaces the row.
                Accessor.getCurrent().getDaoSession().getRewardItemDao().insertOrReplace(addedReward);
                // The listener is told only after the row has been written.
                debitRewardListener.success(debitRewardsResponse.getTransactionId(), addedReward);
            }

            @Override
            public final void onRequestFailed(final JSONObject reply, final ApiError apiError) {
                super.onRequestFailed(reply, apiError);
                debitRewardListener.onError(apiError);
            }
        };

        // If building the request throws JSONException, nothing is sent and neither listener
        // method runs.
        try {
            ((TXDApplication) baseActivity.getApplication()).getIOrderClient().execute(new DebitRewardsRequest(Accessor.getCurrent().getCurrentVenueId(), rewardItem, transactionId, quantity), debitRewardsCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface DebitRewardListener {
        void success(String transactionId, RewardItem item);

        void onError(ApiError apiError);
    }
}
