/*
 * Entity without own fields; its id is passed to IdEntity.
 */
package com.ixvonor.data;

public class Country extends IdEntity {

    public Country() {
    }

    public Country(Long id) {
        super(id);
    }

}
