/*
 * Entity with no fields of its own; the id constructor passes it to IdEntity.
 */
package com.ixvonor.data;

public class RearMenuItem extends IdEntity {

    public RearMenuItem() {
    }

    public RearMenuItem(Long id) {
        super(id);
    }

}
