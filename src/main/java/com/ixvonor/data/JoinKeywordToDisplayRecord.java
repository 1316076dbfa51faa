/*
 * Id-only entity that JoinKeywordToDisplayRecordDao stores in its own table.
 */
package com.ixvonor.data;

public class JoinKeywordToDisplayRecord extends IdEntity {

    public JoinKeywordToDisplayRecord() {
    }

    public JoinKeywordToDisplayRecord(Long id) {
        super(id);
    }

}
