package com.ixvonor.data;

/** Base of the entities that the schema keeps a table for and that the app knows only by their id. */
public abstract class IdEntity {

    /**
     * Null until the row is inserted; the DAO then sets the generated rowid.
     */
    private Long id;

    public IdEntity() {
    }

    public IdEntity(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
