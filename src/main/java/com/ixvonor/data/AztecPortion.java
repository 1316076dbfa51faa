package com.ixvonor.data;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * A portion of a product with its price; its id is "productId/portionId".
 */
public class AztecPortion {

    private String id;
    private String aztecProductId;
    private int portionId;
    private String name;
    private String displayName;
    private double price;
    private boolean isOutOfStock;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    private List<PortionChoiceGroupDisplay> portionChoiceGroupDisplayList;

    public AztecPortion() {
    }

    public AztecPortion(String id, String aztecProductId, int portionId, String name, String displayName, double price, boolean isOutOfStock) {
        this.id = id;
        this.aztecProductId = aztecProductId;
        this.portionId = portionId;
        this.name = name;
        this.displayName = displayName;
        this.price = price;
        this.isOutOfStock = isOutOfStock;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAztecProductId() {
        return aztecProductId;
    }

    public void setAztecProductId(String aztecProductId) {
        this.aztecProductId = aztecProductId;
    }

    public int getPortionId() {
        return portionId;
    }

    public void setPortionId(int portionId) {
        this.portionId = portionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean getIsOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PortionChoiceGroupDisplay> getPortionChoiceGroupDisplayList() {
        // The list is loaded once and cached. The query runs outside the lock, so two threads may
        // both query, but only the first result is stored and both callers then get that same
        // list.
        if (portionChoiceGroupDisplayList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // This is thrown when no session was ever attached, for example on an entity built
                // with a constructor that was never loaded or inserted through its DAO.
                throw new DaoException("Entity is detached from DAO context");
            }
            PortionChoiceGroupDisplayDao targetDao = daoSession.getPortionChoiceGroupDisplayDao();
            List<PortionChoiceGroupDisplay> portionChoiceGroupDisplayListNew = targetDao._queryAztecPortion_PortionChoiceGroupDisplayList(id);
            // A second check is done under the lock, so a list already stored by another thread is
            // not replaced.
            synchronized (this) {
                if(portionChoiceGroupDisplayList == null) {
                    portionChoiceGroupDisplayList = portionChoiceGroupDisplayListNew;
                }
            }
        }
        return portionChoiceGroupDisplayList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPortionChoiceGroupDisplayList() {
        // After a reset, the next get runs a fresh query. Lists already handed out are left
        // unchanged.
        portionChoiceGroupDisplayList = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** The portions that are not out of stock. */
    public static List<AztecPortion> getAvailablePortions(List<AztecPortion> portions) {
        // Returns a new list in input order and leaves the input untouched. An empty input gives
        // an empty list. A null list or a null element throws NullPointerException.
        final List<AztecPortion> available = new ArrayList<>();
        for (AztecPortion portion : portions) {
            if (!portion.getIsOutOfStock()) {
                available.add(portion);
            }
        }
        return available;
    }

}
