/*
 * Asks the order client for the current venue's rewards and passes the answer to a
 * RewardsListListener. The venue id is read from Accessor when the request is built, and the
 * request runs through the application's iOrderClient. The anonymous ApiCallback first calls the
 * base callback's handler, then hands the reward list to getRewardsSuccess or the ApiError to
 * onError.
 */
package com.alnomex.calls.rewards;

import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.request.GetRewardsRequest;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.GetRewardslResponse;
import com.ixvonor.data.RewardItem;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.TXDApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRewardsListCall {
    /**
     * Fetches the user's rewards for the current venue (GetRewardsRequest).
     */
    public static void getRewards(final RewardsListListener rewardsListListener, BaseActivity baseActivity) {
        final ApiCallback<GetRewardslResponse> getRewardsCallback = new ApiCallback<GetRewardslResponse>() {
            @Override
            public final void onRequestResult(final iOrderClient iOrderClient, final ApiResponse apiResponse, final GetRewardslResponse getRewardslResponse) {
                // The base handler runs before the listener, here and in the failure branch.
                super.onRequestResult(iOrderClient, apiResponse, getRewardslResponse);
                rewardsListListener.getRewardsSuccess(getRewardslResponse.getRewards());
            }

            @Override
            public final void onRequestFailed(final JSONObject reply, final ApiError apiError) {
                super.onRequestFailed(reply, apiError);
                rewardsListListener.onError(apiError);
            }
        };

        try {
            ((TXDApplication) baseActivity.getApplication()).getIOrderClient().execute(new GetRewardsRequest(Accessor.getCurrent().getCurrentVenueId()), getRewardsCallback);
        } catch (JSONException e) {
            // A JSONException while building or sending the request is only printed, and neither
            // listener method is called in that case.
            e.printStackTrace();
        }
    }

    public interface RewardsListListener {
        void getRewardsSuccess(List<RewardItem> rewards);

        void onError(ApiError apiError);
    }
}
