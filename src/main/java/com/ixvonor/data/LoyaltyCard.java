/*
 * Id-only entity that LoyaltyCardDao stores in the LOYALTY_CARD table.
 */
package com.ixvonor.data;

public class LoyaltyCard extends IdEntity {

    public LoyaltyCard() {
    }

    public LoyaltyCard(Long id) {
        super(id);
    }

}
