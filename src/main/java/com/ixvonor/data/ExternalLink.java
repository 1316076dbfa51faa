/*
 * Id-only entity that ExternalLinkDao stores in the EXTERNAL_LINK table.
 */
package com.ixvonor.data;

public class ExternalLink extends IdEntity {

    public ExternalLink() {
    }

    public ExternalLink(Long id) {
        super(id);
    }

}
