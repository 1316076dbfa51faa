package com.ixvonor.api.response;

/**
 * A reward given back: the reply carries nothing the app reads.
 */
public final class CreditRewardsResponse {
}
