/*
 * Holds a course: its row id, the sales area it belongs to, a display name and an integer sort
 * position. salesAreaId is a primitive long and is never null, while id stays null until CourseDao
 * inserts the row and writes the generated id back.
 */
package com.ixvonor.data;

public class Course {

    private Long id;
    /**
     * A primitive long, so a Course that has never been given a sales area holds 0 rather than
     * null.
     */
    private long salesAreaId;
    private String name;
    /**
     * An int sort position, defaulting to 0 when not set.
     */
    private int sortOrder;

    public Course() {
    }

    /**
     * Arguments follow the column order that CourseDao.readEntity reads.
     */
    public Course(Long id, long salesAreaId, String name, int sortOrder) {
        this.id = id;
        this.salesAreaId = salesAreaId;
        this.name = name;
        this.sortOrder = sortOrder;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSalesAreaId() {
        return salesAreaId;
    }

    public void setSalesAreaId(long salesAreaId) {
        this.salesAreaId = salesAreaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

}
