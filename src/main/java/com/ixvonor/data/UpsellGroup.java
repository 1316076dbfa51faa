/*
 * Entity with no fields of its own; the id constructor passes it to IdEntity.
 */
package com.ixvonor.data;

public class UpsellGroup extends IdEntity {

    public UpsellGroup() {
    }

    public UpsellGroup(Long id) {
        super(id);
    }

}
