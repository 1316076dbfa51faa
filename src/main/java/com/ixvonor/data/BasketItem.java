package com.ixvonor.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvonor.api.request.CheckBasketRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A line of a basket: a product portion, or a choice line below another line (parentId).
 * Top-level lines belong to a basket (basketId).
 */
public class BasketItem implements IBasketableVisitor.Basketable {

    private Long id;
    private Long basketId;
    private Long parentId;
    private String displayRecordUId;
    private String portionChoiceGroupDisplayId;
    private Integer portionTypeId;
    private int quantity;
    private Long courseId;
    private int courseSortOrder;
    private Long menuId;
    private Integer choiceIndex;
    private Long choiceGroupId;
    private boolean isDefault;
    private java.util.Date dateAdded;

    /** Line id that the server gave; sent back as the line's "id". */
    public long lineId;
    /**
     * Like lineId, these public fields and quantityImplicit have no column in BASKET_ITEM. Only
     * the parcel carries them, so a line loaded from the database starts with them at 0, null or
     * false.
     */
    public long promotionId;
    public long loyaltyRewardId;
    public String itemName;
    public long ingredientId;
    public double tariffPrice;
    private boolean quantityImplicit;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BasketItemDao myDao;

    private DisplayRecord displayRecord;
    /**
     * Holds the key that displayRecord was loaded for. When displayRecordUId changes, the getter
     * sees a mismatch and loads again.
     */
    private transient String displayRecord__resolvedKey;

    private PortionChoiceGroupDisplay portionChoiceGroup;
    private transient String portionChoiceGroup__resolvedKey;

    private Course course;
    private transient Long course__resolvedKey;

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    private List<BasketItem> children;

    public BasketItem() {
    }

    public BasketItem(Long id, Long basketId, Long parentId, String displayRecordUId, String portionChoiceGroupDisplayId, Integer portionTypeId, int quantity, Long courseId, int courseSortOrder, Long menuId, Integer choiceIndex, Long choiceGroupId, boolean isDefault, java.util.Date dateAdded) {
        this.id = id;
        this.basketId = basketId;
        this.parentId = parentId;
        this.displayRecordUId = displayRecordUId;
        this.portionChoiceGroupDisplayId = portionChoiceGroupDisplayId;
        this.portionTypeId = portionTypeId;
        this.quantity = quantity;
        this.courseId = courseId;
        this.courseSortOrder = courseSortOrder;
        this.menuId = menuId;
        this.choiceIndex = choiceIndex;
        this.choiceGroupId = choiceGroupId;
        this.isDefault = isDefault;
        this.dateAdded = dateAdded;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBasketId() {
        return basketId;
    }

    public void setBasketId(Long basketId) {
        this.basketId = basketId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getDisplayRecordUId() {
        return displayRecordUId;
    }

    public void setDisplayRecordUId(String displayRecordUId) {
        this.displayRecordUId = displayRecordUId;
    }

    public String getPortionChoiceGroupDisplayId() {
        return portionChoiceGroupDisplayId;
    }

    public void setPortionChoiceGroupDisplayId(String portionChoiceGroupDisplayId) {
        this.portionChoiceGroupDisplayId = portionChoiceGroupDisplayId;
    }

    public Integer getPortionTypeId() {
        return portionTypeId;
    }

    public void setPortionTypeId(Integer portionTypeId) {
        this.portionTypeId = portionTypeId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public int getCourseSortOrder() {
        return courseSortOrder;
    }

    public void setCourseSortOrder(int courseSortOrder) {
        this.courseSortOrder = courseSortOrder;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public Integer getChoiceIndex() {
        return choiceIndex;
    }

    public void setChoiceIndex(Integer choiceIndex) {
        this.choiceIndex = choiceIndex;
    }

    public Long getChoiceGroupId() {
        return choiceGroupId;
    }

    public void setChoiceGroupId(Long choiceGroupId) {
        this.choiceGroupId = choiceGroupId;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public java.util.Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(java.util.Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    /** To-one relationship, resolved on first access. */
    public DisplayRecord getDisplayRecord() {
        String __key = this.displayRecordUId;
        // While the key is null, the resolved key stays null too, so every call goes back to the
        // DAO.
        if (displayRecord__resolvedKey == null || !displayRecord__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DisplayRecordDao targetDao = daoSession.getDisplayRecordDao();
            DisplayRecord displayRecordNew = targetDao.load(__key);
            // The load runs outside the lock. The entity and its key are then stored together, so
            // no thread sees one without the other.
            synchronized (this) {
                displayRecord = displayRecordNew;
                displayRecord__resolvedKey = __key;
            }
        }
        return displayRecord;
    }

    public void setDisplayRecord(DisplayRecord displayRecord) {
        synchronized (this) {
            this.displayRecord = displayRecord;
            // Keeps the foreign key and the resolved key in step, so the next getDisplayRecord
            // returns this object without a load.
            displayRecordUId = displayRecord == null ? null : displayRecord.getId();
            displayRecord__resolvedKey = displayRecordUId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PortionChoiceGroupDisplay getPortionChoiceGroup() {
        String __key = this.portionChoiceGroupDisplayId;
        if (portionChoiceGroup__resolvedKey == null || !portionChoiceGroup__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PortionChoiceGroupDisplayDao targetDao = daoSession.getPortionChoiceGroupDisplayDao();
            PortionChoiceGroupDisplay portionChoiceGroupNew = targetDao.load(__key);
            synchronized (this) {
                portionChoiceGroup = portionChoiceGroupNew;
                portionChoiceGroup__resolvedKey = __key;
            }
        }
        return portionChoiceGroup;
    }

    public void setPortionChoiceGroup(PortionChoiceGroupDisplay portionChoiceGroup) {
        synchronized (this) {
            this.portionChoiceGroup = portionChoiceGroup;
            portionChoiceGroupDisplayId = portionChoiceGroup == null ? null : portionChoiceGroup.getId();
            portionChoiceGroup__resolvedKey = portionChoiceGroupDisplayId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Course getCourse() {
        Long __key = this.courseId;
        // Same rule as getDisplayRecord. Long.equals compares the course id by value.
        if (course__resolvedKey == null || !course__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CourseDao targetDao = daoSession.getCourseDao();
            Course courseNew = targetDao.load(__key);
            synchronized (this) {
                course = courseNew;
                course__resolvedKey = __key;
            }
        }
        return course;
    }

    public void setCourse(Course course) {
        synchronized (this) {
            this.course = course;
            courseId = course == null ? null : course.getId();
            course__resolvedKey = courseId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BasketItem> getChildren() {
        // Lines put in with addChild or read from a parcel already fill this list, so only a line
        // with no list queries the database.
        if (children == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BasketItemDao targetDao = daoSession.getBasketItemDao();
            List<BasketItem> childrenNew = targetDao._queryBasketItem_Children(id);
            synchronized (this) {
                // Another thread may have filled the list while this one queried. The first list
                // wins, so callers keep sharing one instance.
                if(children == null) {
                    children = childrenNew;
                }
            }
        }
        return children;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetChildren() {
        // Also drops children added with addChild. They are not stored, so the next get will not
        // return them.
        children = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the line: relation getters, delete, refresh and update then
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getBasketItemDao() : null;
    }

    /** Items are grouped under their course's header; an item without a course is in group -1. */
    @Override
    public long getBasketGroupId() {
        return courseId != null ? courseId : -1;
    }

    @Override
    public String getBasketGroupName() {
        final Course course = getCourse();
        // Needs an attached line, since getCourse throws when detached, even when courseId is
        // null.
        return course != null ? course.getName() : "";
    }

    @Override
    public BasketItem getBasketItem() {
        return this;
    }

    @Override
    public JSONObject convertToJSON() throws JSONException {
        return CheckBasketRequest.convertToJSON(this);
    }

    @Override
    public void onVisited(IBasketableVisitor visitor) {
        visitor.onVisit(this);
    }

    public boolean isQuantityImplicit() {
        return quantityImplicit;
    }

    public void setQuantityImplicit(boolean quantityImplicit) {
        this.quantityImplicit = quantityImplicit;
    }

    /** The portion of the product that this line orders, or null when the venue data has none. */
    public AztecPortion getAztecPortion() {
        final DisplayRecord record = getDisplayRecord();
        final AztecProduct product = record != null ? record.getAztecProduct() : null;
        // Null when the display record, its product or portionTypeId is missing.
        return product != null && portionTypeId != null ? product.getPortionById(portionTypeId) : null;
    }

    /**
     * Unit price from the venue data: the portion's price plus the supplement of every choice
     * line below this one that is not taken off. A line without a portion here, such as a promotion or a line of
     * a past order, costs its tariff price.
     */
    public double getItemCost() {
        final AztecPortion portion = getAztecPortion();
        // Example: a portion at 5.00 with choice lines adding 0.50 and 1.00 costs 6.50. A
        // promotion line with tariffPrice 2.00 costs 2.00.
        return portion != null ? portion.getPrice() + getSupplementCost() : tariffPrice;
    }

    /** The line total that the server priced. */
    public double getItemCostFromBasketApiResponse() {
        // Example: tariffPrice 3.25 with quantity 2 gives 6.50. A line with quantity 0 gives 0.
        return tariffPrice * quantity;
    }

    private double getSupplementCost() {
        double cost = 0;
        // Recurses through the whole tree, so a choice below a choice adds its supplement too.
        for (BasketItem child : getChildren()) {
            // A default choice taken off ("No X") has quantity -1; a choice line read from a
            // reply carries no quantity (0).
            if (child.getQuantity() >= 0) {
                // Children from addChild or a parcel have no session. They borrow this line's, so
                // their own getChildren does not throw for being detached.
                if (child.daoSession == null) {
                    child.__setDaoSession(daoSession);
                }
                // A supplement is looked up only when the child has both a choice index and a
                // display record. Otherwise it adds 0 but its own children still count.
                final AztecChoice choice = child.getChoiceIndex() != null && child.getDisplayRecordUId() != null
                        ? CheckBasketRequest.getAztecChoice(child) : null;
                cost += (choice != null ? choice.getSupplementPrice() : 0) + child.getSupplementCost();
            }
        }
        return cost;
    }

    /** Adds a choice line that is not stored, such as one read from a server response. */
    public void addChild(BasketItem child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /** Deletes the choice lines below this line, then the line itself. */
    public void deleteDeep() {
        // Depth first: descendants are deleted before the line itself. Every line in the tree must
        // be attached, since delete throws on a detached one.
        for (BasketItem child : getChildren()) {
            child.deleteDeep();
        }
        delete();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The child lines travel with the item, so a parcelled order keeps its choices. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in BasketItem(Parcel) exactly. A new field
        // goes in at the same place in both. writeValue keeps nulls of the boxed fields.
        dest.writeValue(id);
        dest.writeValue(basketId);
        dest.writeValue(parentId);
        dest.writeString(displayRecordUId);
        dest.writeString(portionChoiceGroupDisplayId);
        dest.writeValue(portionTypeId);
        dest.writeInt(quantity);
        dest.writeValue(courseId);
        dest.writeInt(courseSortOrder);
        dest.writeValue(menuId);
        dest.writeValue(choiceIndex);
        dest.writeValue(choiceGroupId);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeValue(dateAdded);
        dest.writeLong(lineId);
        dest.writeLong(promotionId);
        dest.writeLong(loyaltyRewardId);
        dest.writeString(itemName);
        dest.writeLong(ingredientId);
        dest.writeDouble(tariffPrice);
        dest.writeByte((byte) (quantityImplicit ? 1 : 0));
        // Each child writes its own children, so the whole tree travels. A null list stays null on
        // the other side, and the next getChildren queries.
        dest.writeTypedList(children);
    }

    /**
     * The DAO session is not parcelled, so the copy is detached until a DAO attaches it again.
     */
    protected BasketItem(Parcel in) {
        final ClassLoader loader = BasketItem.class.getClassLoader();
        id = (Long) in.readValue(loader);
        basketId = (Long) in.readValue(loader);
        parentId = (Long) in.readValue(loader);
        displayRecordUId = in.readString();
        portionChoiceGroupDisplayId = in.readString();
        portionTypeId = (Integer) in.readValue(loader);
        quantity = in.readInt();
        courseId = (Long) in.readValue(loader);
        courseSortOrder = in.readInt();
        menuId = (Long) in.readValue(loader);
        choiceIndex = (Integer) in.readValue(loader);
        choiceGroupId = (Long) in.readValue(loader);
        isDefault = in.readByte() != 0;
        dateAdded = (java.util.Date) in.readValue(loader);
        lineId = in.readLong();
        promotionId = in.readLong();
        loyaltyRewardId = in.readLong();
        itemName = in.readString();
        ingredientId = in.readLong();
        tariffPrice = in.readDouble();
        quantityImplicit = in.readByte() != 0;
        children = in.createTypedArrayList(CREATOR);
    }

    public static final Parcelable.Creator<BasketItem> CREATOR = new Parcelable.Creator<BasketItem>() {
        @Override
        public BasketItem createFromParcel(Parcel in) {
            return new BasketItem(in);
        }

        @Override
        public BasketItem[] newArray(int size) {
            return new BasketItem[size];
        }
    };

}
