/*
 * Entity with no fields of its own; the id constructor passes it to IdEntity.
 */
package com.ixvonor.data;

public class PortionRatio extends IdEntity {

    public PortionRatio() {
    }

    public PortionRatio(Long id) {
        super(id);
    }

}
