/*
 * Holds one menu display entry keyed by a String id, with a to-one link to an AztecProduct through
 * aztecProductId. The link is resolved lazily: getAztecProduct loads the product through the
 * session's AztecProductDao and caches it with the key it was loaded for. It reloads whenever
 * aztecProductId has since changed. The session arrives through __setDaoSession when
 * DisplayRecordDao attaches the record; without it, any lookup that needs a load throws
 * DaoException.
 */
package com.ixvonor.data;

import org.greenrobot.greendao.DaoException;

/**
 * How a product shows on the menu; its id (UId) is "productId/displayRecordId".
 */
public class DisplayRecord {

    private String id;
    private long displayRecordId;
    private String aztecProductId;
    private String displayName;
    private String description;
    private Long courseId;
    private int sortOrder;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private AztecProduct aztecProduct;
    /**
     * The aztecProductId that the cached aztecProduct was loaded for; null means nothing is cached
     * yet.
     */
    private transient String aztecProduct__resolvedKey;

    public DisplayRecord() {
    }

    public DisplayRecord(String id, long displayRecordId, String aztecProductId, String displayName, String description, Long courseId, int sortOrder) {
        this.id = id;
        this.displayRecordId = displayRecordId;
        this.aztecProductId = aztecProductId;
        this.displayName = displayName;
        this.description = description;
        this.courseId = courseId;
        this.sortOrder = sortOrder;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDisplayRecordId() {
        return displayRecordId;
    }

    public void setDisplayRecordId(long displayRecordId) {
        this.displayRecordId = displayRecordId;
    }

    public String getAztecProductId() {
        return aztecProductId;
    }

    public void setAztecProductId(String aztecProductId) {
        this.aztecProductId = aztecProductId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** To-one relationship, resolved on first access. */
    public AztecProduct getAztecProduct() {
        String __key = this.aztecProductId;
        // Loads when nothing is cached or the id has changed. For example, after setAztecProductId
        // switches to another product, the next call fetches afresh. A null resolved key always
        // forces a load, so a record with no product id goes to the DAO on every call.
        if (aztecProduct__resolvedKey == null || !aztecProduct__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AztecProductDao targetDao = daoSession.getAztecProductDao();
            // The load runs outside the lock. Only the swap of product and key below is
            // synchronized, so the two are always updated together.
            AztecProduct aztecProductNew = targetDao.load(__key);
            synchronized (this) {
                aztecProduct = aztecProductNew;
                aztecProduct__resolvedKey = __key;
            }
        }
        return aztecProduct;
    }

    public void setAztecProduct(AztecProduct aztecProduct) {
        synchronized (this) {
            this.aztecProduct = aztecProduct;
            // Keeps the id in step with the object and marks it resolved, so the next get needs no
            // DAO load.
            aztecProductId = aztecProduct == null ? null : aztecProduct.getId();
            aztecProduct__resolvedKey = aztecProductId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
