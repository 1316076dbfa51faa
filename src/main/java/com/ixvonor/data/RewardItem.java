/*
 * Holds one reward as a greenDAO entity that can also sit in the basket and be written to a
 * Parcel. Several constructors fill it from different sources. The all-argument one assigns every
 * field directly, while the others go through setters and set the selection flag themselves. As a
 * Basketable, it reports a fixed basket group, accepts visitors by calling back onVisit with
 * itself, and contributes only its transaction id to JSON. The delete, refresh and update calls
 * work only after __setDaoSession has attached a non-null session.
 */
package com.ixvonor.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.prefs.StyleHelper;

import java.text.NumberFormat;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardItem implements IBasketableVisitor.Basketable {

    /**
     * These fields are plain primitives or strings. The Double getters below box the doubles, so
     * they never return null.
     */
    private long id;
    private String rewardId;
    private String aztecId;
    private String rewardName;
    private double itemPrice;
    private double itemDiscountPercent;
    private boolean selected;
    private boolean isUnlimited;
    private long basketId;
    private String rewardDescription;
    private String availableToDate;
    private int quantity;
    private double balance;
    private boolean displayReward;
    private double cost;
    private String transactionId;
    private String costType;
    private String type;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RewardItemDao myDao;


    /**
     * Starts unselected with quantity 0. rewardId, balance, cost, type and the other unset fields
     * stay at their Java defaults.
     */
    public RewardItem(long id, String aztecId, String rewardName, double itemPrice, double itemDiscountPercent, String rewardDescription, String availableToDate) {
        setId(id);
        setAztecId(aztecId);
        setRewardName(rewardName);
        setItemPrice(itemPrice);
        setItemDiscountPercent(itemDiscountPercent);
        setSelected(false);
        setRewardDescription(rewardDescription);
        setAvailableToDate(availableToDate);
        setQuantity(0);
    }

    /**
     * Copies from another reward, but the copy always starts unselected, whatever the source's
     * selected flag is.
     */
    public RewardItem(RewardItem rewardItem) {
        setId(rewardItem.getId());
        setRewardId(rewardItem.getRewardId());
        setRewardName(rewardItem.getRewardName());
        setItemPrice(rewardItem.getItemPrice());
        setItemDiscountPercent(rewardItem.getItemDiscountPercent());
        setSelected(false);
        setRewardDescription(rewardItem.getRewardDescription());
        setAvailableToDate(rewardItem.getAvailableToDate());
        setBalance(rewardItem.getBalance());
        setCost(rewardItem.getCost());
        setIsUnlimited(rewardItem.getIsUnlimited());
        setDisplayReward(rewardItem.getDisplayReward());
        setCostType(rewardItem.getCostType());
        setType(rewardItem.getType());
        setBasketId(rewardItem.getBasketId());
        setQuantity(rewardItem.getQuantity());
        setTransactionId(rewardItem.getTransactionId());
    }


    /**
     * Here description becomes rewardName, value becomes itemPrice and percentage becomes
     * itemDiscountPercent. Unlike the other setter-based constructors, this one starts the item
     * selected.
     */
    public RewardItem(long id, String rewardId, int quantity, String aztecId, String description, double value, double percentage) {
        setId(id);
        setRewardId(rewardId);
        setQuantity(quantity);
        setAztecId(aztecId);
        setRewardName(description);
        setItemPrice(value);
        setItemDiscountPercent(percentage);
        setSelected(true);
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Built from whatever plural phrase StyleHelper currently returns; for example, a phrase
     * "Rewards" gives "Rewards to apply".
     */
    @Override
    public String getBasketGroupName() {
        return StyleHelper.getInstance().getPluralLoyaltyRewardPhrase() + " to apply";
    }

    /**
     * The same constant for every instance, so all reward items report one shared basket group id.
     */
    @Override
    public long getBasketGroupId() {
        return -2;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    /**
     * A reward has no backing BasketItem, so this is null.
     */
    @Override
    public BasketItem getBasketItem() {
        return null;
    }

    /**
     * Only transactionId is sent. If it is null, JSONObject.put removes the key, so the object
     * comes out empty.
     */
    @Override
    public JSONObject convertToJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("transactionId", getTransactionId());
        return jsonObject;
    }

    /**
     * A positive percentage wins over a price. itemDiscountPercent 10 is scaled to 0.1 and
     * formatted as a percent in the current venue's locale, giving "-10%" in an English locale.
     * With no percentage, itemPrice 2.5 gives "-" plus the venue's currency format, such as
     * "-£2.50" in a UK locale. If neither is positive, the text is empty.
     */
    public String getValueText() {
        return getItemDiscountPercent() != null && getItemDiscountPercent() > 0.0 ?
                "-" + NumberFormat.getPercentInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(getItemDiscountPercent() * 0.01) :
                (getItemPrice() != null && getItemPrice() > 0.0 ?
                        "-" + NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale()).format(getItemPrice()) :
                        "");
    }

    /**
     * Calls onVisit with the static type RewardItem, so overload resolution picks the visitor's
     * RewardItem-specific method if it declares one.
     */
    @Override
    public void onVisited(IBasketableVisitor visitor) {
        visitor.onVisit(this);
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, rewardId, quantity, aztecId,
     * rewardName, itemPrice, itemDiscountPercent, then the selected byte. All other fields stay at
     * their defaults after unparcelling.
     */
    protected RewardItem(Parcel in) {
        id = in.readLong();
        rewardId = in.readString();
        quantity = in.readInt();
        aztecId = in.readString();
        rewardName = in.readString();
        itemPrice = in.readDouble();
        itemDiscountPercent = in.readDouble();
        selected = in.readByte() != 0x00;
    }

    /**
     * A field added here must be read at the same position in the Parcel constructor, or every
     * later read gets the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(rewardId);
        dest.writeInt(quantity);
        dest.writeString(aztecId);
        dest.writeString(rewardName);
        dest.writeDouble(itemPrice);
        dest.writeDouble(itemDiscountPercent);
        // The boolean travels as a byte, 1 for selected and 0 otherwise; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (selected ? 0x01 : 0x00));
    }

    /**
     * Android looks up this public static field by name to rebuild RewardItem instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<RewardItem> CREATOR = new Parcelable.Creator<RewardItem>() {
        @Override
        public RewardItem createFromParcel(Parcel in) {
            return new RewardItem(in);
        }

        @Override
        public RewardItem[] newArray(int size) {
            return new RewardItem[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getAztecId() {
        return aztecId;
    }

    public void setAztecId(String aztecId) {
        this.aztecId = aztecId;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    /**
     * Unboxes into the primitive field, so a null argument throws NullPointerException. A plain
     * double argument binds to the double overload further down instead.
     */
    public void setItemPrice(Double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public Double getItemDiscountPercent() {
        return itemDiscountPercent;
    }

    public void setItemDiscountPercent(Double itemDiscountPercent) {
        this.itemDiscountPercent = itemDiscountPercent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getBasketId() {
        return basketId;
    }

    public void setBasketId(long basketId) {
        this.basketId = basketId;
    }

    /**
     * Same result as isSelected, read from the same field.
     */
    public boolean getSelected() {
        return selected;
    }
    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity built with new stays detached until a
        // session attaches it.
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
     * Leaves every field at its Java default, for example ids and quantity 0 and strings null.
     */
    public RewardItem() {
    }

    /**
     * Assigns all eighteen non-transient fields directly, in declaration order, bypassing the
     * setters. The session fields stay unset until __setDaoSession is called.
     */
    public RewardItem(
            long id,
            String rewardId,
            String aztecId,
            String rewardName,
            double itemPrice,
            double itemDiscountPercent,
            boolean selected,
            boolean isUnlimited,
            long basketId,
            String rewardDescription,
            String availableToDate,
            int quantity,
            double balance,
            boolean displayReward,
            double cost,
            String transactionId,
            String costType,
            String type) {
        this.id = id;
        this.rewardId = rewardId;
        this.aztecId = aztecId;
        this.rewardName = rewardName;
        this.itemPrice = itemPrice;
        this.itemDiscountPercent = itemDiscountPercent;
        this.selected = selected;
        this.isUnlimited = isUnlimited;
        this.basketId = basketId;
        this.rewardDescription = rewardDescription;
        this.availableToDate = availableToDate;
        this.quantity = quantity;
        this.balance = balance;
        this.displayReward = displayReward;
        this.cost = cost;
        this.transactionId = transactionId;
        this.costType = costType;
        this.type = type;
    }

    /**
     * Starts unselected. aztecId, basketId, quantity and transactionId are left at their defaults.
     */
    public RewardItem(
            long id,
            String rewardId,
            String rewardName,
            double itemPrice,
            double itemDiscountPercent,
            String rewardDescription,
            String availableToDate,
            double balance,
            double cost,
            boolean isUnlimited,
            boolean displayReward,
            String costType,
            String type) {

        setId(id);
        setRewardId(rewardId);
        setRewardName(rewardName);
        setItemPrice(itemPrice);
        setItemDiscountPercent(itemDiscountPercent);
        setSelected(false);
        setRewardDescription(rewardDescription);
        setAvailableToDate(availableToDate);
        setBalance(balance);
        setCost(cost);
        setIsUnlimited(isUnlimited);

        setDisplayReward(displayReward);
        setCostType(costType);
        setType(type);
    }


    public String getRewardDescription() {
        return rewardDescription;
    }

    public void setRewardDescription(String rewardDescription) {
        this.rewardDescription = rewardDescription;
    }

    public String getAvailableToDate() {
        return availableToDate;
    }

    public void setAvailableToDate(String availableToDate) {
        this.availableToDate = availableToDate;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * isUnlimited and getIsUnlimited both return the same field.
     */
    public boolean isUnlimited() {
        return this.isUnlimited;
    }

    public void setIsUnlimited(boolean isUnlimited) {
        this.isUnlimited = isUnlimited;
    }

    public boolean getIsUnlimited() {
        return this.isUnlimited;
    }

    /**
     * Boxed like getItemPrice, so this never returns null.
     */
    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public boolean getDisplayReward() {
        return this.displayReward;
    }

    public void setDisplayReward(boolean displayReward) {
        this.displayReward = displayReward;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * The primitive overload, chosen for double arguments such as those passed in the constructors
     * above.
     */
    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public void setItemDiscountPercent(double itemDiscountPercent) {
        this.itemDiscountPercent = itemDiscountPercent;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getCostType() {
        return costType;
    }

    public void setCostType(String costType) {
        this.costType = costType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity: myDao becomes null, and delete, refresh and update
        // then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRewardItemDao() : null;
    }


}
