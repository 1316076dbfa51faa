/*
 * Entity for one AZTEC_DIVISION row: a nullable numeric id that AztecDivisionDao fills on insert,
 * a name, and a boolean flag named canPayOnBarAccount.
 */
package com.ixvonor.data;

public class AztecDivision {

    private Long id;
    private String name;
    /**
     * Stored in a NOT NULL column as 1 or 0, so a division made with the empty constructor saves
     * false.
     */
    private boolean canPayOnBarAccount;

    public AztecDivision() {
    }

    public AztecDivision(Long id, String name, boolean canPayOnBarAccount) {
        this.id = id;
        this.name = name;
        this.canPayOnBarAccount = canPayOnBarAccount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getCanPayOnBarAccount() {
        return canPayOnBarAccount;
    }

    public void setCanPayOnBarAccount(boolean canPayOnBarAccount) {
        this.canPayOnBarAccount = canPayOnBarAccount;
    }

}
