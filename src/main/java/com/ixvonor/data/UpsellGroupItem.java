/*
 * Entity with no fields of its own; the id constructor passes it to IdEntity.
 */
package com.ixvonor.data;

public class UpsellGroupItem extends IdEntity {

    public UpsellGroupItem() {
    }

    public UpsellGroupItem(Long id) {
        super(id);
    }

}
