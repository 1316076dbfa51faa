/*
 * Represents one voucher applied to a basket in three roles: a greenDAO entity stored by
 * DaoVoucherDao, a basket row reached through the visitor pattern, and a Parcelable value. When
 * the DAO attaches the voucher, __setDaoSession caches the session's voucher DAO, and delete,
 * refresh and update all go through it. Until a session is given, for example on a voucher built
 * with new or read from a parcel, those three calls throw. For the basket, every voucher falls in
 * one fixed group, has no BasketItem, and serialises to JSON as just its code.
 */
package com.ixvonor.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A voucher applied to a basket; stored, listed among the basket rows and parcelled with an order.
 */
public class DaoVoucher implements IBasketableVisitor.Basketable {

    private Long id;
    /**
     * Link to the owning basket; DaoVoucherDao looks vouchers up by this value.
     */
    private Long basketId;
    private String voucherCode;
    private String name;
    private String type;
    /**
     * A primitive, so a new voucher holds 0.0 until it is set, matching the NOT NULL REAL column.
     */
    private double amount;
    private int quantity;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DaoVoucherDao myDao;

    public DaoVoucher() {
    }

    public DaoVoucher(Long id, Long basketId, String voucherCode, String name, String type, double amount, int quantity) {
        this.id = id;
        this.basketId = basketId;
        this.voucherCode = voucherCode;
        this.name = name;
        this.type = type;
        this.amount = amount;
        this.quantity = quantity;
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

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Shared guard for the three active-entity calls. myDao is set only by __setDaoSession, so
        // a voucher not yet attached fails here with DaoException rather than a null dereference.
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
        // Passing null detaches the voucher, after which delete, refresh and update throw again.
        myDao = daoSession != null ? daoSession.getDaoVoucherDao() : null;
    }

    /** Vouchers are shown in a group of their own. */
    @Override
    public long getBasketGroupId() {
        // Every voucher returns this same constant, so all vouchers share one basket group
        // whatever their code or type.
        return -3;
    }

    @Override
    public String getBasketGroupName() {
        return "Vouchers to apply";
    }

    @Override
    public BasketItem getBasketItem() {
        // Vouchers carry no BasketItem, so callers get null for them.
        return null;
    }

    @Override
    public JSONObject convertToJSON() throws JSONException {
        // Only the code goes into the JSON; name, type, amount and quantity are left out.
        final JSONObject json = new JSONObject();
        json.put("voucherCode", voucherCode);
        return json;
    }

    @Override
    public void onVisited(IBasketableVisitor visitor) {
        // Double dispatch: the call hands the visitor this object typed as DaoVoucher.
        visitor.onVisit(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and basketId go through writeValue so that nulls survive. The constructor below must
        // read the fields back in this exact order.
        dest.writeValue(id);
        dest.writeValue(basketId);
        dest.writeString(voucherCode);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeDouble(amount);
        dest.writeInt(quantity);
    }

    /**
     * daoSession and myDao are transient and not parcelled. A voucher rebuilt here stays detached
     * until a DAO attaches it again.
     */
    protected DaoVoucher(Parcel in) {
        id = (Long) in.readValue(DaoVoucher.class.getClassLoader());
        basketId = (Long) in.readValue(DaoVoucher.class.getClassLoader());
        voucherCode = in.readString();
        name = in.readString();
        type = in.readString();
        amount = in.readDouble();
        quantity = in.readInt();
    }

    public static final Parcelable.Creator<DaoVoucher> CREATOR = new Parcelable.Creator<DaoVoucher>() {
        @Override
        public DaoVoucher createFromParcel(Parcel in) {
            return new DaoVoucher(in);
        }

        @Override
        public DaoVoucher[] newArray(int size) {
            return new DaoVoucher[size];
        }
    };

}
