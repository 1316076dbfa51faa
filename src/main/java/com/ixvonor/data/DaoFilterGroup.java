/*
 * Entity for the DAO_FILTER_GROUP table; it adds no fields to IdEntity.
 */
package com.ixvonor.data;

public class DaoFilterGroup extends IdEntity {

    public DaoFilterGroup() {
    }

    public DaoFilterGroup(Long id) {
        super(id);
    }

}
