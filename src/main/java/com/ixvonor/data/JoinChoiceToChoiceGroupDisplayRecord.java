/*
 * Id-only entity that JoinChoiceToChoiceGroupDisplayRecordDao stores in its own table.
 */
package com.ixvonor.data;

public class JoinChoiceToChoiceGroupDisplayRecord extends IdEntity {

    public JoinChoiceToChoiceGroupDisplayRecord() {
    }

    public JoinChoiceToChoiceGroupDisplayRecord(Long id) {
        super(id);
    }

}
