/*
 * Id-only entity that JoinChoiceGroupToDisplayRecordDao stores in its own table.
 */
package com.ixvonor.data;

public class JoinChoiceGroupToDisplayRecord extends IdEntity {

    public JoinChoiceGroupToDisplayRecord() {
    }

    public JoinChoiceGroupToDisplayRecord(Long id) {
        super(id);
    }

}
