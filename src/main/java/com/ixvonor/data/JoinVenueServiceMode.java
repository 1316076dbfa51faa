/*
 * Id-only entity that JoinVenueServiceModeDao stores in the JOIN_VENUE_SERVICE_MODE table.
 */
package com.ixvonor.data;

public class JoinVenueServiceMode extends IdEntity {

    public JoinVenueServiceMode() {
    }

    public JoinVenueServiceMode(Long id) {
        super(id);
    }

}
