/*
 * Id-only entity that JoinProductToDisplayRecordDao stores in its own table.
 */
package com.ixvonor.data;

public class JoinProductToDisplayRecord extends IdEntity {

    public JoinProductToDisplayRecord() {
    }

    public JoinProductToDisplayRecord(Long id) {
        super(id);
    }

}
