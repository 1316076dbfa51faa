/*
 * Models an order basket as a DAO-backed entity that can also be parcelled or built from a server
 * JSON response. Its item, voucher and reward lists load lazily through the attached DaoSession on
 * the first get and stay cached until a reset, removeVouchers or emptyBasket sets them back to
 * null. A basket from createOrderBasket starts with filled lists, so those getters work on it
 * without a session. The int orderType is read through EOrderingMode, whose constants state which
 * features each mode supports. Calls that reach the DAO need __setDaoSession with a non-null
 * session first, or they throw DaoException.
 */
package com.ixvonor.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ixvonor.api.request.CheckBasketRequest;
import com.ixvonor.api.request.CheckVoucherRequest;
import com.obtavo.model.Accessor;
import com.obtavo.util.Util;
import com.alnomex.reward.RewardHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Basket implements Parcelable {

    private Long id;

    private String tableNumber;

    /**
     * Foreign key for getAztecSalesArea; createOrderBasket sets it to -1L when the response has no
     * salesAreaId.
     */
    private Long salesAreaId;

    public String moaOrderIdentifier;

    public Double tip = 0D;

    private int orderType;
    private String timeSlot;

    /**
     * Defaults to 0 and is carried through the parcel, but nothing in this class computes it.
     */
    public Double basketAmount = 0D;

    public Long accountNumber;

    public Long venueID;

    public Double basketTotal;

    public Double grandTotal;

    public Date orderTimeStamp;

    public String basketResponseId;

    public String paymentMethod;

    public String nonce;

    public String braintreeToken;

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    private List<BasketItem> items;
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    private List<DaoVoucher> vouchers;

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    List<RewardItem> rewards;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BasketDao myDao;

    private AztecSalesArea aztecSalesArea;
    /**
     * Sales area id that aztecSalesArea was last loaded for; when it differs from salesAreaId, the
     * next getAztecSalesArea call loads the sales area again.
     */
    private transient Long aztecSalesArea__resolvedKey;

    /**
     * Not written to the parcel, so an unparcelled basket has 0 here.
     */
    public double forfeitedAmount;

    /**
     * The ids 1, 2 and 6 are the values stored in orderType. ORDER_AND_PAY supports table
     * selection, re-ordering, wait times and guest checkout. CLICK_AND_COLLECT supports none of
     * them. PAY_MY_BILL supports only guest checkout.
     */
    public enum EOrderingMode{
        ORDER_AND_PAY(1) {
            @Override
            public boolean isTableSelectionSupported() {
                return true;
            }

            @Override
            public boolean isReOrderingSupported(){
                return true;

            }

            @Override
            public boolean isWaitTimeSupported() {
                return true;
            }

            @Override
            public boolean isSupportsGuestCheckout() {
                return true;
            }

        }, CLICK_AND_COLLECT(2){
            @Override
            public boolean isTableSelectionSupported() {
                return false;
            }
            @Override
            public boolean isReOrderingSupported(){
                return false;

            }

            @Override
            public boolean isWaitTimeSupported() {
                return false;
            }

            @Override
            public boolean isSupportsGuestCheckout() {
                return false;
            }

        }, PAY_MY_BILL(6){
            @Override
            public boolean isTableSelectionSupported() {
                return false;
            }
            @Override
            public boolean isReOrderingSupported(){
                return false;

            }

            @Override
            public boolean isWaitTimeSupported() {
                return false;
            }

            @Override
            public boolean isSupportsGuestCheckout() {
                return true;
            }

        };

        private int mId;

        EOrderingMode(int id) {
            mId=id;
        }

        public int getId(){return mId;}

        abstract public boolean isTableSelectionSupported();

        public abstract boolean isReOrderingSupported();

        abstract public boolean isWaitTimeSupported();
        abstract public boolean isSupportsGuestCheckout();
    }


    public Basket() {
    }

    /**
     * Stores the tableId argument as the table number; the lists stay null, so they load through
     * the DAO on first access.
     */
    public Basket(Long id, String tableId, Long salesAreaId, int orderType, String timeSlot)
    {
        this.id = id;
        this.tableNumber = tableId;
        this.salesAreaId = salesAreaId;
        this.orderType = orderType;
        this.timeSlot = timeSlot;
    }

    /**
     * Linear scan of getItems, which may query the DAO first; returns null when no item has the
     * given id.
     */
    public BasketItem getBasketItemById(long basketItemId)
    {
        for(BasketItem basketItem : getItems())
        {
            if(basketItem.getId() == basketItemId)
                return basketItem;
        }
        return null;
    }

    /**
     * Sums each item's cost times its quantity as a float, e.g. items costing 2.5 x 2 and 1.0 x 3
     * give 8.0; vouchers, rewards and tip are not counted.
     */
    public float getBasketCost()
    {
        float cost = 0.0f;

        for(BasketItem basketItem: getItems())
        {
            cost += basketItem.getItemCost() * basketItem.getQuantity();
        }

        return cost;
    }

    /**
     * Deletes this basket's vouchers, rewards and items from storage and clears the cached item
     * and voucher lists, so later getters query again. It also clears the time slot and sets the
     * tip of the Accessor's current basket to 0.
     */
    public void emptyBasket(){
        removeVouchers();

        if(getRewards() != null) {
            // Iterates over a copy because the loop removes entries from the current basket's
            // reward list, which may be this same list, and removing while iterating it directly
            // would throw ConcurrentModificationException.
            final List<RewardItem> rewardItems = new ArrayList<>();
            rewardItems.addAll(getRewards());
            for (RewardItem rewardItem : rewardItems) {
                // getBasketId is a long, so == unboxes getId and compares the values.
                if (getId() == rewardItem.getBasketId()) {
                    Accessor.getCurrent().getCurrentBasket().getRewards().remove(rewardItem);
                    // Attaches the session before delete, which throws DaoException on a detached
                    // entity.
                    rewardItem.__setDaoSession(Accessor.getCurrent().getDaoSession());
                    rewardItem.delete();
                }
            }
        }

        // deleteDeep runs on each item before the cached list is dropped; clearing items
        // afterwards makes the next getItems re-query rather than return deleted rows.
        for (BasketItem item : getItems()) {
                item.deleteDeep();
        }

        items = null;

        refreshTimeSlot();

        // The tip reset applies to the Accessor's current basket, which need not be this instance.
        if ( Accessor.getCurrent().getCurrentBasket() != null )
            Accessor.getCurrent().getCurrentBasket().tip = 0.0;
    }

    /**
     * Deletes the vouchers belonging to this basket and clears the cached voucher list.
     */
    public void removeVouchers(){
        if ( getVouchers() != null ) {
            for (DaoVoucher voucher : getVouchers()) {
                // getId must be non-null here, since equals is called on it; only vouchers whose
                // basketId matches this basket are deleted.
                if (getId().equals(voucher.getBasketId())) {
                    voucher.delete();
                }
            }
        }
        // Dropping the cache makes the next getVouchers query the DAO again.
        vouchers = null;
    }

    /**
     * Parses a moa basket response to create a basket.
     * @param jsonObject The JSON containing the details of the user's basket.
     * @return The basket object containing the details from the JSON.
     * @throws JSONException when a required field is missing or malformed.
     */
    public static Basket createOrderBasket(JSONObject jsonObject) throws JSONException
    {
        Basket basket = new Basket();

        // Filling the lists up front lets getItems, getVouchers and getRewards return without a
        // DaoSession, which a basket built here never has.
        basket.items = new ArrayList<>(0);
        basket.vouchers = new ArrayList<>(0);
        basket.rewards = new ArrayList<>(0);
        basket.basketTotal = jsonObject.getDouble("basketTotal");
        // Falls back to basketTotal when grandTotal is absent, e.g. {"basketTotal":12.5} gives
        // grandTotal 12.5. basketTotal, basketId, moaOrderIdentifier, accountNumber and venueId
        // are required, and a missing one throws JSONException.
        basket.grandTotal = jsonObject.getDouble(jsonObject.has("grandTotal") ? "grandTotal" : "basketTotal");

        basket.tip = jsonObject.has("tip") ? jsonObject.getDouble("tip") : 0D;

        basket.basketResponseId = jsonObject.getString("basketId");

        if (jsonObject.has("tableNumber")) {
            // Read as an int and stored as text, e.g. 7 becomes "7".
            basket.tableNumber = String.valueOf(jsonObject.getInt("tableNumber"));
        }

        if(jsonObject.has("timeSlot"))
        {
            basket.timeSlot = jsonObject.getString("timeSlot");
            Log.d("TXD/API", "got timeslot back");
            // A time slot marks the order as CLICK_AND_COLLECT (id 2). Without one, orderType
            // stays 0, which getOrderMode maps to ORDER_AND_PAY because no mode uses id 0.
            basket.setOrderType(EOrderingMode.CLICK_AND_COLLECT.getId());
        }


        if (jsonObject.has("salesAreaId")) {
            basket.salesAreaId = jsonObject.getLong("salesAreaId");
        }
        else {
            // -1L stands for no sales area, keeping the field non-null for writeToParcel.
            basket.salesAreaId = -1L;
        }

        basket.orderTimeStamp = Util.getDate(jsonObject, "orderTimestamp");
        basket.moaOrderIdentifier = jsonObject.getString("moaOrderIdentifier");
        basket.accountNumber = jsonObject.getLong("accountNumber");

        basket.venueID = jsonObject.getLong("venueId");
        // An absent paidBy gives an empty string, not null.
        basket.paymentMethod =  jsonObject.has("paidBy") ? jsonObject.getString("paidBy") : "";

        if(jsonObject.has("braintreeToken"))
            basket.braintreeToken = jsonObject.getString("braintreeToken");

        if (jsonObject.has("basket")) {
            JSONArray basketItems = jsonObject.getJSONArray("basket");
            int itemcount = basketItems.length();

            for (int c = 0; c < itemcount; c++) {
                // Lines carrying loyaltyTransactionId become rewards; every other line becomes a
                // basket item.
                if(basketItems.getJSONObject(c).has("loyaltyTransactionId"))
                {
                    RewardItem reward = RewardHelper.getRewardItemFromJson(basketItems.getJSONObject(c));
                    basket.rewards.add(reward);
                }
                else {
                    BasketItem item = CheckBasketRequest.createResponseBasketItem(basketItems.getJSONObject(c));
                    basket.items.add(item);
                }
            }

        }

        // The voucher list is replaced by a fresh empty list before the voucher lines are added.
        basket.vouchers = new ArrayList<>(0);
        if (jsonObject.has("voucherLines")) {
            JSONArray voucherItems = jsonObject.getJSONArray("voucherLines");
            int vouchercount = voucherItems.length();

            for (int c = 0; c < vouchercount; c++) {
                DaoVoucher item = CheckVoucherRequest.createResponseVoucher(voucherItems.getJSONObject(c), null, -1L);
                basket.vouchers.add(item);
            }

        }
        return basket;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be made
     * to the other. id, forfeitedAmount and the DAO session are not carried, so the new basket has
     * a null id and no session.
     */
    protected Basket(Parcel in) {
        items = in.createTypedArrayList(BasketItem.CREATOR);
        vouchers = in.createTypedArrayList(DaoVoucher.CREATOR);
        rewards = in.createTypedArrayList(RewardItem.CREATOR);
        basketResponseId = in.readString();
        tableNumber = in.readString();
        basketTotal = in.readDouble();
        tip = in.readDouble();
        basketAmount = in.readDouble();
        orderTimeStamp = (Date)in.readSerializable();
        moaOrderIdentifier = in.readString();
        braintreeToken = in.readString();
        accountNumber = in.readLong();
        paymentMethod = in.readString();
        venueID = in.readLong();
        salesAreaId = in.readLong();
        timeSlot = in.readString();
        orderType = in.readInt();
        grandTotal = in.readDouble();
    }

    public static final Creator<Basket> CREATOR = new Creator<Basket>() {
        @Override
        public Basket createFromParcel(Parcel in) {
            return new Basket(in);
        }

        @Override
        public Basket[] newArray(int size) {
            return new Basket[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public Long getSalesAreaId() {
        return salesAreaId;
    }

    public void setSalesAreaId(Long salesAreaId) {
        this.salesAreaId = salesAreaId;
    }

    /** To-one relationship, resolved on first access. */
    public AztecSalesArea getAztecSalesArea() {
        Long __key = this.salesAreaId;
        // Reloads whenever the cached key is missing or differs from salesAreaId, so changing
        // salesAreaId through its setter makes the next call fetch the new sales area.
        if (aztecSalesArea__resolvedKey == null || !aztecSalesArea__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AztecSalesAreaDao targetDao = daoSession.getAztecSalesAreaDao();
            // Loaded outside the lock; the object and its key are then stored together under the
            // lock so they stay consistent.
            AztecSalesArea aztecSalesAreaNew = targetDao.load(__key);
            synchronized (this) {
                aztecSalesArea = aztecSalesAreaNew;
            	aztecSalesArea__resolvedKey = __key;
            }
        }
        return aztecSalesArea;
    }

    public void setAztecSalesArea(AztecSalesArea aztecSalesArea) {
        synchronized (this) {
            this.aztecSalesArea = aztecSalesArea;
            // Sets the foreign key and the resolved key together, so the next getAztecSalesArea
            // returns this object without querying.
            salesAreaId = aztecSalesArea == null ? null : aztecSalesArea.getId();
            aztecSalesArea__resolvedKey = salesAreaId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BasketItem> getItems() {
        // The query runs by this basket's id outside the lock; the second null check under the
        // lock keeps a list another thread stored first.
        if (items == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BasketItemDao targetDao = daoSession.getBasketItemDao();
            List<BasketItem> itemsNew = targetDao._queryBasket_Items(id);
            synchronized (this) {
                if(items == null) {
                    items = itemsNew;
                }
            }
        }
        return items;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetItems() {
        items = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Needs a prior __setDaoSession with a non-null session, as do refresh and update.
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DaoVoucher> getVouchers() {
        if (vouchers == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DaoVoucherDao targetDao = daoSession.getDaoVoucherDao();
            List<DaoVoucher> vouchersNew = targetDao._queryBasket_Vouchers(id);
            synchronized (this) {
                if(vouchers == null) {
                    vouchers = vouchersNew;
                }
            }
        }
        return vouchers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetVouchers() {
        vouchers = null;
    }

    public int getOrderType() {
        return orderType;
    }

    public EOrderingMode getOrderMode()
    {
        // Maps the stored int to its mode; an id matching no constant, such as 0, falls back to
        // ORDER_AND_PAY.
        for(EOrderingMode orderType : EOrderingMode.values())
        {
            if(orderType.getId() == this.orderType)
                return orderType;
        }

        return EOrderingMode.ORDER_AND_PAY;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void refreshTimeSlot() {
        // Clears the slot to an empty string, not null, so writeToParcel still writes text.
        timeSlot = "";
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<RewardItem> getRewards() {
        if (rewards == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RewardItemDao targetDao = daoSession.getRewardItemDao();
            List<RewardItem> rewardsNew = targetDao._queryBasket_Rewards(id);
            synchronized (this) {
                if(rewards == null) {
                    rewards = rewardsNew;
                }
            }
        }
        return rewards;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRewards() {
        rewards = null;
    }

    public double getForfeitedAmount() {
        return forfeitedAmount;
    }

    public void setForfeitedAmount(double forfeitedAmount) {
        this.forfeitedAmount = forfeitedAmount;
    }

    public void resetForfeitedAmount(){
        // Only setForfeitedAmount and this reset change the field; it is not parcelled.
        forfeitedAmount = 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the three lists first, matching the read order in the Parcel constructor; a null
        // list is written as a null marker and read back as null.
        dest.writeTypedList(items);
        dest.writeTypedList(vouchers);
        dest.writeTypedList(rewards);
        dest.writeString(basketResponseId);
        dest.writeString(tableNumber);
        // basketTotal, tip, basketAmount, accountNumber, venueID, salesAreaId and grandTotal are
        // unboxed when written, so each must be non-null before parcelling.
        dest.writeDouble(basketTotal);
        dest.writeDouble(tip);
        dest.writeDouble(basketAmount);
        dest.writeSerializable(orderTimeStamp);
        dest.writeString(moaOrderIdentifier);
        dest.writeString(braintreeToken);
        dest.writeLong(accountNumber);
        dest.writeString(paymentMethod);
        dest.writeLong(venueID);
        dest.writeLong(salesAreaId);
        dest.writeString(timeSlot);
        dest.writeInt(orderType);
        dest.writeDouble(grandTotal);

    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session also clears myDao, after which delete, refresh and update throw
        // DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBasketDao() : null;
    }

}
