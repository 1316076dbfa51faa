/*
 * Entity for the DAO_FILTER_GROUP_ITEM table; it adds no fields to IdEntity.
 */
package com.ixvonor.data;

public class DaoFilterGroupItem extends IdEntity {

    public DaoFilterGroupItem() {
    }

    public DaoFilterGroupItem(Long id) {
        super(id);
    }

}
