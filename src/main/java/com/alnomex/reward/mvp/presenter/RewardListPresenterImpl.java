/*
 * Loads the user's rewards into a list view and redeems a selected reward. Construction runs
 * refresh at once: an empty adapter with a selection listener is installed, then the rewards list
 * is requested. On success the list data is replaced on the main thread; on error the view is
 * asked to open card verification or to show an empty-state error. Redeeming debits the reward
 * remotely and, on success, adds it to the current basket and closes the screen. A verification
 * result either restarts refresh or closes the view.
 */
package com.alnomex.reward.mvp.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvonor.api.response.ApiError;
import com.ixvonor.data.RewardItem;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.alnomex.calls.rewards.DebitRewardCall;
import com.alnomex.calls.rewards.GetRewardsListCall;
import com.alnomex.reward.RewardHelper;
import com.alnomex.reward.RewardsListListener;
import com.alnomex.reward.mvp.view.RewardListView;

import java.util.ArrayList;
import java.util.List;

public class RewardListPresenterImpl implements RewardListPresenter {

    private RewardListView rewardListView;

    /**
     * Used both to open verification and to recognise its result in onActivityResult.
     */
    private int REQUEST_CODE_VERIFICATION = 9;

    public RewardListPresenterImpl(RewardListView rewardListView, BaseActivity baseActivity){
        this.rewardListView = rewardListView;
        refresh(baseActivity);
    }

    private void initAdapter(BaseActivity baseActivity) {
        RewardsListListener rewardsListener = new RewardsListListener() {
            @Override
            public void onRewardSelected(RewardItem rewardItem, int pAmount) {
                redeemReward(rewardItem, pAmount, baseActivity);
            }

            @Override
            public void onDismiss(boolean selected) {
            }

            @Override
            public void onButtonRewardClicked() {
            }
        };
        rewardListView.setAdapter(new ArrayList<RewardItem>(), rewardsListener);
    }

    /**
     * The item's quantity is overwritten with pAmount before the call's arguments are evaluated,
     * so getExistingAmount already includes it. The basket changes only after the debit succeeds;
     * the error path posts to the main looper to dismiss the dialog and show the error.
     */
    private void redeemReward(final RewardItem rewardItem, final int pAmount, final BaseActivity baseActivity){
        final ProgressDialog progressBar = baseActivity.showProgressPrompt("Redeeming...");
        //Set amount to redeem reward with
        rewardItem.setQuantity(pAmount);
        DebitRewardCall.debitReward(new DebitRewardCall.DebitRewardListener() {
            @Override
            public void success(String transactionId, RewardItem item) {
                progressBar.dismiss();
                RewardHelper.addReward(item, pAmount);
                rewardListView.closeActivity();

            }

            @Override
            public void onError(final ApiError pError) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();
                        rewardListView.showErrorDialog(pError.getTitle(), pError.getMessage());
                    }
                };
                new Handler(Looper.getMainLooper()).post(runnable);

            }
        }, rewardItem, getTransactionId(rewardItem), getExistingAmount(rewardItem), baseActivity);
    }

    /**
     * Transaction id of the first basket entry for the same reward, or null when it is not in the
     * basket yet.
     */
    private String getTransactionId(RewardItem pRedeemingReward) {
        for(RewardItem reward : Accessor.getCurrent().getCurrentBasket().getRewards()){
            if(reward.getId() == pRedeemingReward.getId()){
                return reward.getTransactionId();
            }
        }
        return null;
    }

    /**
     * Basket quantity plus the quantity being redeemed: two entries of quantity 1 already in the
     * basket and pAmount 1 give 3.
     */
    private int getExistingAmount(RewardItem pRedeemingReward){
        int existingAmount = 0;
        for(RewardItem reward : Accessor.getCurrent().getCurrentBasket().getRewards()){
            if(reward.getId() == pRedeemingReward.getId()){
                existingAmount += reward.getQuantity();
            }
        }
        existingAmount += pRedeemingReward.getQuantity();
        return existingAmount;
    }

    private void getRewards(final BaseActivity baseActivity){

        GetRewardsListCall.getRewards(new GetRewardsListCall.RewardsListListener() {
            @Override
            public void getRewardsSuccess(final List<RewardItem> rewards) {
                Log.d("API7", "rewards list: "+ rewards.size());
                // The list view is updated from the posted runnable, on the main looper.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateRewards(rewards);
                    }
                };
                new  Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public void onError(ApiError pError) {
                // -992 selects the verification flow; any other code becomes an empty view.
                if (pError.getHttpCode() == -992) {
                    openVerificationScreen();
                } else {
                    showApiError(pError);
                }
            }
        }, baseActivity);
    }

    private void openVerificationScreen() {
        rewardListView.openVerificationScreen(REQUEST_CODE_VERIFICATION);
    }

    private void showApiError(final ApiError pApiError) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                rewardListView.onDisplayEmptyView(pApiError.getTitle(), pApiError.getMessage(), R.drawable.empty_error_black);
            }
        };
        new  Handler(Looper.getMainLooper()).post(runnable);
    }

    private void updateRewards(List<RewardItem> rewards) {
        rewardListView.updateList(rewards);
    }

    @Override
    public void refresh(BaseActivity baseActivity) {
        initAdapter(baseActivity);
        getRewards(baseActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, BaseActivity baseActivity) {
        // Other request codes are ignored; an unsuccessful verification closes the screen, and a
        // successful one rebuilds the adapter and reloads.
        if (requestCode == REQUEST_CODE_VERIFICATION) {
            if (resultCode == Activity.RESULT_OK) {
                refresh(baseActivity);
            } else {
                rewardListView.closeActivity();
            }
        }
    }
}
