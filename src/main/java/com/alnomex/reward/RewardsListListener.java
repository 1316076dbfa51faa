package com.alnomex.reward;

import com.ixvonor.data.RewardItem;

/**
 * Events of the rewards list rows.
 */
public interface RewardsListListener {

    void onRewardSelected(RewardItem rewardItem, int amount);

    void onDismiss(boolean selected);

    void onButtonRewardClicked();
}
