/*
 * Id-only entity that MenuDisplayGroupItemDao stores in its own table.
 */
package com.ixvonor.data;

public class MenuDisplayGroupItem extends IdEntity {

    public MenuDisplayGroupItem() {
    }

    public MenuDisplayGroupItem(Long id) {
        super(id);
    }

}
