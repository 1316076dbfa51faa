/*
 * Credits a reward through the application's iOrderClient and reports back through
 * CreditRewardListener. The API callback built in creditReward relays a successful result as
 * success() and a failed request as onError with its ApiError.
 */
package com.alnomex.calls.rewards;

import android.util.Log;

import com.ixvonor.api.callback.CreditRewardsCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.CreditRewardsResponse;
import com.ixvonor.data.RewardItem;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.TXDApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditRewardCall {
    /**
     * Credits the reward to the current venue; quantity is handed to the client unchanged.
     */
    public static void creditReward(final CreditRewardListener creditRewardListener, final RewardItem rewardItem, final int quantity, BaseActivity baseActivity) {
        // Each handler runs its super method first, then notifies the listener; the response
        // itself is not passed on.
        final CreditRewardsCallback creditRewardsCallback = new CreditRewardsCallback() {
            @Override
            public final void onRequestResult(final iOrderClient iOrderClient, final ApiResponse apiResponse, final CreditRewardsResponse creditRewardsResponse) {
                super.onRequestResult(iOrderClient, apiResponse, creditRewardsResponse);
                Log.d("API7", "success");
                creditRewardListener.success();
            }

            @Override
            public final void onRequestFailed(final JSONObject reply, final ApiError apiError) {
                super.onRequestFailed(reply, apiError);
                creditRewardListener.onError(apiError);
            }
        };

        try {
            ((TXDApplication) baseActivity.getApplication()).getIOrderClient().creditRewards(Accessor.getCurrent().getCurrentVenueId(), rewardItem, quantity, creditRewardsCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Outcome listener; success carries no data from the response, only the fact that the request
     * succeeded.
     */
    public interface CreditRewardListener {
        void success();

        void onError(ApiError apiError);
    }
}
