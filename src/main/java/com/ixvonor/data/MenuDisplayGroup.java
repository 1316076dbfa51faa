/*
 * Id-only entity that MenuDisplayGroupDao stores in the MENU_DISPLAY_GROUP table.
 */
package com.ixvonor.data;

public class MenuDisplayGroup extends IdEntity {

    public MenuDisplayGroup() {
    }

    public MenuDisplayGroup(Long id) {
        super(id);
    }

}
