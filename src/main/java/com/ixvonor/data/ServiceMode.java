/*
 * Entity with no fields of its own; the id constructor passes it to IdEntity.
 */
package com.ixvonor.data;

public class ServiceMode extends IdEntity {

    public ServiceMode() {
    }

    public ServiceMode(Long id) {
        super(id);
    }

}
