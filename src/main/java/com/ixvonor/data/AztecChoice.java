/*
 * Entity for one AZTEC_CHOICE row, linked to its group through choiceGroupId and placed within
 * that group by sortOrder. Unlike the numeric ids of the other tables here, its key is a string
 * the caller sets, not a database row id.
 */
package com.ixvonor.data;

/**
 * A product that can be chosen in a choice group; its id is "productId/choiceIndex/displayRecordId".
 */
public class AztecChoice {

    private String id;
    private Long choiceGroupId;
    private String displayRecordUId;
    private boolean isDefault;
    /**
     * Extra price for picking this choice, kept in a NOT NULL REAL column, so an unset value is
     * saved as 0.0.
     */
    private double supplementPrice;
    /**
     * Lower values come first, because AztecChoiceDao lists a group's choices by this column in
     * ascending order.
     */
    private int sortOrder;

    public AztecChoice() {
    }

    public AztecChoice(String id, Long choiceGroupId, String displayRecordUId, boolean isDefault, double supplementPrice, int sortOrder) {
        this.id = id;
        this.choiceGroupId = choiceGroupId;
        this.displayRecordUId = displayRecordUId;
        this.isDefault = isDefault;
        this.supplementPrice = supplementPrice;
        this.sortOrder = sortOrder;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getChoiceGroupId() {
        return choiceGroupId;
    }

    public void setChoiceGroupId(Long choiceGroupId) {
        this.choiceGroupId = choiceGroupId;
    }

    public String getDisplayRecordUId() {
        return displayRecordUId;
    }

    public void setDisplayRecordUId(String displayRecordUId) {
        this.displayRecordUId = displayRecordUId;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public double getSupplementPrice() {
        return supplementPrice;
    }

    public void setSupplementPrice(double supplementPrice) {
        this.supplementPrice = supplementPrice;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

}
