/*
 * Entity with no state of its own beyond IdEntity's id.
 */
package com.ixvonor.data;

public class County extends IdEntity {

    public County() {
    }

    public County(Long id) {
        super(id);
    }

}
