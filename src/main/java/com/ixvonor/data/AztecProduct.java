package com.ixvonor.data;

import com.obtavo.util.IIdentifiable;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Persisted product entity whose portion, display record and division relations are loaded lazily
 * through the attached DaoSession.
 */
public class AztecProduct implements IIdentifiable{

    private String id;
    private long productId;
    private String eposName;
    private Integer minAge;
    private boolean isOutOfStock;
    private boolean showCourseDialog;
    private long defaultCourseId;
    private Long division;

    /**
     *
     * @param aztecProduct - the product to check
     * @return true when the aztec product is considered unavailable.
     */
    public static final boolean isUnavailable(AztecProduct aztecProduct){
        // Loads the portion list through the DAO session, so a detached product throws here rather
        // than returning false.
        final List<AztecPortion> aztecPortion = aztecProduct.getAztecPortionList();
        final boolean noPortions = aztecPortion.isEmpty();
        final int availableCount = AztecPortion.getAvailablePortions(aztecPortion ).size();
        // An empty list already gives zero available portions, so the empty check only makes the
        // intent explicit; isOutOfStock is not consulted.
        return noPortions || availableCount == 0;
    }


    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    private List<AztecPortion> aztecPortionList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AztecProductDao myDao;

    private AztecDivision aztecDivision;
    private transient Long aztecDivision__resolvedKey;

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    private List<DisplayRecord> displayRecordList;

    public AztecProduct() {
    }

    public AztecProduct(String id, long productId, String eposName, Integer minAge, boolean isOutOfStock, boolean showCourseDialog, long defaultCourseId, Long division) {
        this.id = id;
        this.productId = productId;
        this.eposName = eposName;
        this.minAge = minAge;
        this.isOutOfStock = isOutOfStock;
        this.showCourseDialog = showCourseDialog;
        this.defaultCourseId = defaultCourseId;
        this.division = division;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getEposName() {
        return eposName;
    }

    public void setEposName(String eposName) {
        this.eposName = eposName;
    }

    public Integer getMinAge() {
        return minAge;
    }

    public void setMinAge(Integer minAge) {
        this.minAge = minAge;
    }

    public boolean getIsOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public boolean getShowCourseDialog() {
        return showCourseDialog;
    }

    public void setShowCourseDialog(boolean showCourseDialog) {
        this.showCourseDialog = showCourseDialog;
    }

    public long getDefaultCourseId() {
        return defaultCourseId;
    }

    public void setDefaultCourseId(long defaultCourseId) {
        this.defaultCourseId = defaultCourseId;
    }

    public Long getDivision() {
        return division;
    }

    public void setDivision(Long division) {
        this.division = division;
    }

    /** To-one relationship, resolved on first access. */
    public AztecDivision getAztecDivision() {
        // The division is cached against the key it was loaded for, so changing the division id
        // makes the next call load again.
        Long __key = this.division;
        if (aztecDivision__resolvedKey == null || !aztecDivision__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AztecDivisionDao targetDao = daoSession.getAztecDivisionDao();
            // Loading happens outside the lock; the lock only keeps the cached entity and its key
            // consistent with each other.
            AztecDivision aztecDivisionNew = targetDao.load(__key);
            synchronized (this) {
                aztecDivision = aztecDivisionNew;
            	aztecDivision__resolvedKey = __key;
            }
        }
        return aztecDivision;
    }

    public void setAztecDivision(AztecDivision aztecDivision) {
        synchronized (this) {
            this.aztecDivision = aztecDivision;
            // Keeps the foreign key and the resolved key in step with the entity, so the getter
            // will not reload right after a set.
            division = aztecDivision == null ? null : aztecDivision.getId();
            aztecDivision__resolvedKey = division;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AztecPortion> getAztecPortionList() {
        if (aztecPortionList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AztecPortionDao targetDao = daoSession.getAztecPortionDao();
            // The list is cached until reset, so portions added later through their own DAO are
            // not seen without resetAztecPortionList.
            List<AztecPortion> aztecPortionListNew = targetDao._queryAztecProduct_AztecPortionList(id);
            synchronized (this) {
                // Checked again under the lock so that two threads racing the first load both end
                // up returning the same list.
                if(aztecPortionList == null) {
                    aztecPortionList = aztecPortionListNew;
                }
            }
        }
        return aztecPortionList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAztecPortionList() {
        aztecPortionList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DisplayRecord> getDisplayRecordList() {
        if (displayRecordList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DisplayRecordDao targetDao = daoSession.getDisplayRecordDao();
            // Same lazy caching as the portion list; call resetDisplayRecordList to see changes
            // made elsewhere.
            List<DisplayRecord> displayRecordListNew = targetDao._queryAztecProduct_DisplayRecordList(id);
            synchronized (this) {
                if(displayRecordList == null) {
                    displayRecordList = displayRecordListNew;
                }
            }
        }
        return displayRecordList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDisplayRecordList() {
        displayRecordList = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /**
     * Linear search over the cached portions; returns null when no portion has that id, and throws
     * when detached.
     */
    public AztecPortion getPortionById(int portionId){
        for(AztecPortion portion : getAztecPortionList()){
            if(portion.getPortionId() == portionId)
                return portion;
        }

        return null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity, after which delete, refresh, update and the lazy
        // getters all throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAztecProductDao() : null;
    }

}
