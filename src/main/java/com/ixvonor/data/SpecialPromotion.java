/*
 * Entity with no fields of its own; the id constructor passes it to IdEntity.
 */
package com.ixvonor.data;

public class SpecialPromotion extends IdEntity {

    public SpecialPromotion() {
    }

    public SpecialPromotion(Long id) {
        super(id);
    }

}
