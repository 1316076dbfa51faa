/*
 * Entity with no fields of its own; the id constructor passes it to IdEntity.
 */
package com.ixvonor.data;

public class VenueImage extends IdEntity {

    public VenueImage() {
    }

    public VenueImage(Long id) {
        super(id);
    }

}
