/*
 * Entity for venue metadata rows, holding only the id it inherits from IdEntity.
 */
package com.ixvonor.data;

public class DaoVenueMetadata extends IdEntity {

    public DaoVenueMetadata() {
    }

    public DaoVenueMetadata(Long id) {
        super(id);
    }

}
