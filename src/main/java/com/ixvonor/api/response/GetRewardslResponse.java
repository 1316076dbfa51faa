package com.ixvonor.api.response;

import com.ixvonor.data.RewardItem;

import java.util.List;

/**
 * The user's rewards at a venue, as GetRewardsRequest read them.
 */
public final class GetRewardslResponse {

    private final List<RewardItem> mRewards;

    /**
     * The list is stored as given, so the caller's later changes show here.
     */
    public GetRewardslResponse(final List<RewardItem> pRewards) {
        mRewards = pRewards;
    }

    public List<RewardItem> getRewards() {
        return mRewards;
    }
}
