/*
 * Types ApiCallback for reward-credit results, with both handlers left empty.
 */
package com.ixvonor.api.callback;

import com.ixvonor.api.response.CreditRewardsResponse;

public class CreditRewardsCallback extends ApiCallback<CreditRewardsResponse> {
}
