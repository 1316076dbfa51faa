/*
 * Plain entity that ApiHistoryDao maps onto the API_HISTORY table: an optional numeric id, an
 * endpoint name and the reply text, each of which may be null.
 */
package com.ixvonor.data;

/**
 * The last reply of an API endpoint, kept as JSON text.
 */
public class ApiHistory {

    /**
     * Stays null until the row is inserted; ApiHistoryDao then writes SQLite's row id back through
     * setId.
     */
    private Long id;
    private String endpoint;
    private String response;

    public ApiHistory() {
    }

    public ApiHistory(Long id, String endpoint, String response) {
        this.id = id;
        this.endpoint = endpoint;
        this.response = response;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
