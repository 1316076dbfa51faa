/*
 * Id-only entity that MenuDao stores in the MENU table.
 */
package com.ixvonor.data;

public class Menu extends IdEntity {

    public Menu() {
    }

    public Menu(Long id) {
        super(id);
    }

}
