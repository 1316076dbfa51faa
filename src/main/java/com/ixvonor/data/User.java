/*
 * Entity with no fields of its own; the id constructor passes it to IdEntity.
 */
package com.ixvonor.data;

public class User extends IdEntity {

    public User() {
    }

    public User(Long id) {
        super(id);
    }

}
