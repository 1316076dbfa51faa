/*
 * Entity with no fields of its own; the id constructor passes it to IdEntity.
 */
package com.ixvonor.data;

public class OpeningTime extends IdEntity {

    public OpeningTime() {
    }

    public OpeningTime(Long id) {
        super(id);
    }

}
