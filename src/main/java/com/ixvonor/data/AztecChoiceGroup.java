package com.ixvonor.data;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * A choice group whose choices are loaded lazily, through the session that its DAO attaches.
 */
public class AztecChoiceGroup {

    private Long id;
    private String name;
    private int minChoices;
    private int maxChoices;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    private List<AztecChoice> aztecChoiceList;

    public AztecChoiceGroup() {
    }

    public AztecChoiceGroup(Long id, String name, int minChoices, int maxChoices) {
        this.id = id;
        this.name = name;
        this.minChoices = minChoices;
        this.maxChoices = maxChoices;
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

    public int getMinChoices() {
        return minChoices;
    }

    public void setMinChoices(int minChoices) {
        this.minChoices = minChoices;
    }

    public int getMaxChoices() {
        return maxChoices;
    }

    public void setMaxChoices(int maxChoices) {
        this.maxChoices = maxChoices;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AztecChoice> getAztecChoiceList() {
        // The first call queries the choices by this group's id. Later calls return that same list
        // until resetAztecChoiceList is called.
        if (aztecChoiceList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // A group made with new, and never loaded or inserted through the DAO, has no
                // session to query with.
                throw new DaoException("Entity is detached from DAO context");
            }
            AztecChoiceDao targetDao = daoSession.getAztecChoiceDao();
            // The query runs outside the lock, so two threads may both run it. The first list
            // stored is kept and the other is dropped.
            List<AztecChoice> aztecChoiceListNew = targetDao._queryAztecChoiceGroup_AztecChoiceList(id);
            synchronized (this) {
                if(aztecChoiceList == null) {
                    aztecChoiceList = aztecChoiceListNew;
                }
            }
        }
        return aztecChoiceList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAztecChoiceList() {
        // Needed after choices are added, removed or moved to another group, because the cached
        // list does not follow the database.
        aztecChoiceList = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
