/*
 * Entity with no fields of its own; the id constructor passes it to IdEntity.
 */
package com.ixvonor.data;

public class RearMenu extends IdEntity {

    public RearMenu() {
    }

    public RearMenu(Long id) {
        super(id);
    }

}
