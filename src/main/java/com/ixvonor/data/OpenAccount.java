/*
 * Id-only entity that OpenAccountDao stores in the OPEN_ACCOUNT table.
 */
package com.ixvonor.data;

public class OpenAccount extends IdEntity {

    public OpenAccount() {
    }

    public OpenAccount(Long id) {
        super(id);
    }

}
