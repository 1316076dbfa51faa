/*
 * Id-only entity that FavouriteDao stores in the FAVOURITE table.
 */
package com.ixvonor.data;

public class Favourite extends IdEntity {

    public Favourite() {
    }

    public Favourite(Long id) {
        super(id);
    }

}
