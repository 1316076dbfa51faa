/*
 * Holds the list of vaulted cards given to its constructor and returns that same list reference
 * from its only getter.
 */
package com.ixvonor.api.response;

import com.ixvonor.data.DaoVaultedCard;

import java.util.List;

/**
 * The cards saved in the signed-in user's vault.
 */
public final class GetCardsResponse {

    private final List<DaoVaultedCard> mVaultedCards;

    public GetCardsResponse(final List<DaoVaultedCard> pVaultedCards) {
        mVaultedCards = pVaultedCards;
    }

    public List<DaoVaultedCard> getVaultedCards() {
        return mVaultedCards;
    }
}
