/*
 * Id-only entity that JoinDisplayRecordToKeywordDao stores in its own table.
 */
package com.ixvonor.data;

public class JoinDisplayRecordToKeyword extends IdEntity {

    public JoinDisplayRecordToKeyword() {
    }

    public JoinDisplayRecordToKeyword(Long id) {
        super(id);
    }

}
