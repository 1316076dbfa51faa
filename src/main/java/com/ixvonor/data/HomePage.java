/*
 * Id-only entity that HomePageDao stores in the HOME_PAGE table.
 */
package com.ixvonor.data;

public class HomePage extends IdEntity {

    public HomePage() {
    }

    public HomePage(Long id) {
        super(id);
    }

}
