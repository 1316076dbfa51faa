/*
 * Holds one AZTEC_TABLE row: a boxed id filled on insert by AztecTableDao, a sales-area id that
 * may be null, and the table number kept as text rather than as a number.
 */
package com.ixvonor.data;

public class AztecTable {

    private Long id;
    private Long salesAreaId;
    private String tableNumber;

    public AztecTable() {
    }

    public AztecTable(Long id, Long salesAreaId, String tableNumber) {
        this.id = id;
        this.salesAreaId = salesAreaId;
        this.tableNumber = tableNumber;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSalesAreaId() {
        return salesAreaId;
    }

    public void setSalesAreaId(Long salesAreaId) {
        this.salesAreaId = salesAreaId;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

}
