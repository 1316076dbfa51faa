/*
 * Row that ties an aztecPortionId to one ChoiceGroupDisplayRecord by displayRecordId, with a
 * sortOrder for placing it among that portion's rows. PortionChoiceGroupDisplayDao reads and
 * writes the four stored fields and hands each entity it attaches a DaoSession. getDisplayRecord
 * then uses that session to load the linked record on demand and caches it against the key it was
 * loaded for. setDisplayRecord fills the cache and the foreign key in one step.
 */
package com.ixvonor.data;

import org.greenrobot.greendao.DaoException;

/**
 * Shows a choice group with a portion; its id is "c/choiceGroupId/displayRecordId".
 */
public class PortionChoiceGroupDisplay {

    private String id;
    private String aztecPortionId;
    private Long displayRecordId;
    private int sortOrder;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached target of displayRecordId, valid only while displayRecord__resolvedKey equals that
     * id.
     */
    private ChoiceGroupDisplayRecord displayRecord;
    /**
     * The displayRecordId the cache was filled for; transient keeps it and the session out of Java
     * serialization.
     */
    private transient Long displayRecord__resolvedKey;

    public PortionChoiceGroupDisplay() {
    }

    public PortionChoiceGroupDisplay(String id, String aztecPortionId, Long displayRecordId, int sortOrder) {
        this.id = id;
        this.aztecPortionId = aztecPortionId;
        this.displayRecordId = displayRecordId;
        this.sortOrder = sortOrder;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAztecPortionId() {
        return aztecPortionId;
    }

    public void setAztecPortionId(String aztecPortionId) {
        this.aztecPortionId = aztecPortionId;
    }

    public Long getDisplayRecordId() {
        return displayRecordId;
    }

    public void setDisplayRecordId(Long displayRecordId) {
        this.displayRecordId = displayRecordId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** To-one relationship, resolved on first access. */
    public ChoiceGroupDisplayRecord getDisplayRecord() {
        Long __key = this.displayRecordId;
        // Reloads when nothing was resolved yet or the id changed since, e.g. after loading for 5
        // then setDisplayRecordId(7).
        if (displayRecord__resolvedKey == null || !displayRecord__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Reached when the entity was built by a constructor and never passed through the
                // DAO's attachEntity.
                throw new DaoException("Entity is detached from DAO context");
            }
            ChoiceGroupDisplayRecordDao targetDao = daoSession.getChoiceGroupDisplayRecordDao();
            ChoiceGroupDisplayRecord displayRecordNew = targetDao.load(__key);
            // Cache and key are written together under the lock, so another thread never pairs a
            // record with the wrong key.
            synchronized (this) {
                displayRecord = displayRecordNew;
                displayRecord__resolvedKey = __key;
            }
        }
        return displayRecord;
    }

    public void setDisplayRecord(ChoiceGroupDisplayRecord displayRecord) {
        synchronized (this) {
            this.displayRecord = displayRecord;
            // Keeps the foreign key equal to the given record's id; passing null clears both.
            displayRecordId = displayRecord == null ? null : displayRecord.getId();
            displayRecord__resolvedKey = displayRecordId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
