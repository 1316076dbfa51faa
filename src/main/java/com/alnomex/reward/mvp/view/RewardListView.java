/*
 * Screen operations for the rewards list. setAdapter binds rewards together with the
 * RewardsListListener that receives row events. updateList swaps the shown rewards. Verification
 * opens under a request code, and the empty and error states take a title and message.
 */
package com.alnomex.reward.mvp.view;

import com.ixvonor.data.RewardItem;
import com.alnomex.reward.RewardsListListener;

import java.util.List;

/**
 * Callbacks the rewards list presenter uses to drive the screen.
 */
public interface RewardListView {

    void setAdapter(List<RewardItem> rewards, RewardsListListener rewardsListener);

    void updateList(List<RewardItem> rewards);

    void closeActivity();

    void openVerificationScreen(int requestCode);

    void onDisplayEmptyView(String title, String message, int drawableId);

    void showErrorDialog(String title, String message);
}
