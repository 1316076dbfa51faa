/*
 * Entity without own fields; the id is handled by IdEntity.
 */
package com.ixvonor.data;

public class Currency extends IdEntity {

    public Currency() {
    }

    public Currency(Long id) {
        super(id);
    }

}
