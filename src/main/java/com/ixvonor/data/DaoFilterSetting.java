/*
 * Entity for the DAO_FILTER_SETTING table; it adds no fields to IdEntity.
 */
package com.ixvonor.data;

public class DaoFilterSetting extends IdEntity {

    public DaoFilterSetting() {
    }

    public DaoFilterSetting(Long id) {
        super(id);
    }

}
