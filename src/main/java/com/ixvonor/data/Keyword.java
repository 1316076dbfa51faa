/*
 * Id-only entity that KeywordDao stores in the KEYWORD table.
 */
package com.ixvonor.data;

public class Keyword extends IdEntity {

    public Keyword() {
    }

    public Keyword(Long id) {
        super(id);
    }

}
