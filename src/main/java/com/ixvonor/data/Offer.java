/*
 * Id-only entity that OfferDao stores in the OFFER table.
 */
package com.ixvonor.data;

public class Offer extends IdEntity {

    public Offer() {
    }

    public Offer(Long id) {
        super(id);
    }

}
