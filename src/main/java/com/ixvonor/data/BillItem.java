/*
 * Holds one line of a table's open bill: the course it belongs to by id and name, the item name,
 * the quantity and the price. Because price is the line total, three items at 2.50 each are stored
 * as price 7.50, and the quantity is not multiplied in again.
 */
package com.ixvonor.data;

/**
 * A line of a table's open bill; price is the line total.
 */
public class BillItem {

    /**
     * Null until the row is inserted; BillItemDao then fills it with the row id SQLite assigned.
     */
    private Long id;
    private int courseId;
    private String courseName;
    private String name;
    private int quantity;
    private double price;

    public BillItem() {
    }

    /**
     * The argument order matches the column order that BillItemDao.readEntity reads from the
     * cursor.
     */
    public BillItem(Long id, int courseId, String courseName, String name, int quantity, double price) {
        this.id = id;
        this.courseId = courseId;
        this.courseName = courseName;
        this.name = name;
        this.quantity = quantity;
        this.price = price;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

}
