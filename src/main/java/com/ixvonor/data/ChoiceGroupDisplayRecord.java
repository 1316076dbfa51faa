/*
 * Holds a display name for a choice group and links to that group through choiceGroupId, with a
 * lazily loaded AztecChoiceGroup reference. getAztecChoiceGroup loads the group through the
 * DaoSession on first access and caches it together with the key it was loaded for; if
 * choiceGroupId changes later, the next call reloads it. The session arrives through
 * __setDaoSession, which ChoiceGroupDisplayRecordDao calls when it attaches an entity; a record
 * built with new and never attached throws DaoException when the relation must be loaded.
 * setAztecChoiceGroup updates the object, the foreign key and the cached key together, so the
 * three stay consistent.
 */
package com.ixvonor.data;

import org.greenrobot.greendao.DaoException;

public class ChoiceGroupDisplayRecord {

    private Long id;
    private Long choiceGroupId;
    private String displayName;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private AztecChoiceGroup aztecChoiceGroup;
    /**
     * The choiceGroupId that aztecChoiceGroup was loaded for; a mismatch with the current
     * choiceGroupId marks the cached object as stale.
     */
    private transient Long aztecChoiceGroup__resolvedKey;

    public ChoiceGroupDisplayRecord() {
    }

    public ChoiceGroupDisplayRecord(Long id, Long choiceGroupId, String displayName) {
        this.id = id;
        this.choiceGroupId = choiceGroupId;
        this.displayName = displayName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getChoiceGroupId() {
        return choiceGroupId;
    }

    public void setChoiceGroupId(Long choiceGroupId) {
        this.choiceGroupId = choiceGroupId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** To-one relationship, resolved on first access. */
    public AztecChoiceGroup getAztecChoiceGroup() {
        Long __key = this.choiceGroupId;
        // Reloads when nothing has been resolved yet or the foreign key changed since the last
        // load; for example, after setChoiceGroupId(7) with a cached key of 5, the next call loads
        // group 7.
        if (aztecChoiceGroup__resolvedKey == null || !aztecChoiceGroup__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AztecChoiceGroupDao targetDao = daoSession.getAztecChoiceGroupDao();
            AztecChoiceGroup aztecChoiceGroupNew = targetDao.load(__key);
            // Object and key are assigned together under the lock, so another thread holding the
            // lock never sees the new object paired with the old key.
            synchronized (this) {
                aztecChoiceGroup = aztecChoiceGroupNew;
                aztecChoiceGroup__resolvedKey = __key;
            }
        }
        return aztecChoiceGroup;
    }

    public void setAztecChoiceGroup(AztecChoiceGroup aztecChoiceGroup) {
        synchronized (this) {
            this.aztecChoiceGroup = aztecChoiceGroup;
            // The foreign key follows the assigned object, and passing null clears it to null.
            choiceGroupId = aztecChoiceGroup == null ? null : aztecChoiceGroup.getId();
            // Marking the new key as resolved stops the next getAztecChoiceGroup from reloading
            // the object that was just set.
            aztecChoiceGroup__resolvedKey = choiceGroupId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
