/*
 * Holds a transaction id, an added RewardItem and a total quantity, all set once by the
 * constructor and read back through getters, with no setters to change them afterwards.
 */
package com.ixvonor.api.response;

import com.ixvonor.data.RewardItem;

public final class DebitRewardsResponse {
    private String transactionId;
    private RewardItem addedReward;
    private int totalAmountQuantity;

    public DebitRewardsResponse(String transactionId, RewardItem addedReward, int totalAmountQuantity) {
        this.transactionId = transactionId;
        this.addedReward = addedReward;
        this.totalAmountQuantity = totalAmountQuantity;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public RewardItem getAddedReward() {
        return addedReward;
    }

    public int getTotalAmountQuantity() {
        return totalAmountQuantity;
    }
}
