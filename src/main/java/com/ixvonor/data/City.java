/*
 * Entity with no fields of its own; the id goes to IdEntity.
 */
package com.ixvonor.data;

public class City extends IdEntity {

    public City() {
    }

    public City(Long id) {
        super(id);
    }

}
