/*
 * Holds one sales-area row: a boxed id that may be null before insert, when AztecSalesAreaDao
 * fills it from the row id, plus the venue id and name.
 */
package com.ixvonor.data;

public class AztecSalesArea {

    private Long id;
    private long venueId;
    private String name;

    public AztecSalesArea() {
    }

    public AztecSalesArea(Long id, long venueId, String name) {
        this.id = id;
        this.venueId = venueId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getVenueId() {
        return venueId;
    }

    public void setVenueId(long venueId) {
        this.venueId = venueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
