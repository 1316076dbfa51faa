/*
 * Maps DaoVoucher objects to the DAO_VOUCHER SQLite table for greenDAO's AbstractDao, keyed by the
 * Long _id. Rows go out through bindValues and come back through readEntity. Cursor columns sit at
 * offset plus each property ordinal, and statement parameters are one higher. When built with a
 * DaoSession, the DAO hands that session to each entity it attaches, which is what lets
 * DaoVoucher.delete, refresh and update work. _queryBasket_Vouchers lists the vouchers whose
 * BASKET_ID matches a basket, reusing one prepared query built on first use.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "DAO_VOUCHER".
*/
public class DaoVoucherDao extends AbstractDao<DaoVoucher, Long> {

    public static final String TABLENAME = "DAO_VOUCHER";

    /** Properties of entity DaoVoucher, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BasketId = new Property(1, Long.class, "basketId", false, "BASKET_ID");
        public final static Property VoucherCode = new Property(2, String.class, "voucherCode", false, "VOUCHER_CODE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Amount = new Property(5, double.class, "amount", false, "AMOUNT");
        public final static Property Quantity = new Property(6, int.class, "quantity", false, "QUANTITY");
    }

    /**
     * Null when the one-argument constructor is used. attachEntity then gives entities a null
     * session, which leaves them detached.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and shared; each call takes a per-thread copy before setting its
     * parameter.
     */
    private Query<DaoVoucher> basket_VouchersQuery;

    public DaoVoucherDao(DaoConfig config) {
        super(config);
    }
    
    public DaoVoucherDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AMOUNT and QUANTITY are NOT NULL because they map to primitives. The other columns allow
        // NULL to match the nullable fields.
        db.execSQL("CREATE TABLE " + constraint + "\"DAO_VOUCHER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BASKET_ID\" INTEGER," + // 1: basketId
                "\"VOUCHER_CODE\" TEXT," + // 2: voucherCode
                "\"NAME\" TEXT," + // 3: name
                "\"TYPE\" TEXT," + // 4: type
                "\"AMOUNT\" REAL NOT NULL ," + // 5: amount
                "\"QUANTITY\" INTEGER NOT NULL );"); // 6: quantity
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAO_VOUCHER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DaoVoucher entity) {
        // Clearing first makes each null field skipped below bind as NULL, rather than as a value
        // left from an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long basketId = entity.getBasketId();
        if (basketId != null) {
            stmt.bindLong(2, basketId);
        }
 
        String voucherCode = entity.getVoucherCode();
        if (voucherCode != null) {
            stmt.bindString(3, voucherCode);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
        // Primitive fields are always bound; a quantity of 0 is stored as 0, not NULL.
        stmt.bindDouble(6, entity.getAmount());
        stmt.bindLong(7, entity.getQuantity());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DaoVoucher entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(DaoVoucher entity) {
        // The base attach runs first. The session is then pushed into the entity so its own
        // delete, refresh and update reach the session's voucher DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DaoVoucher readEntity(Cursor cursor, int offset) {
        // Columns are read at offset+0 to offset+6 in Properties order. For example, with offset
        // 0, BASKET_ID comes from column 1 and AMOUNT from column 5.
        DaoVoucher entity = new DaoVoucher( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // basketId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // voucherCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.getDouble(offset + 5), // amount
            cursor.getInt(offset + 6) // quantity
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DaoVoucher entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBasketId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setVoucherCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAmount(cursor.getDouble(offset + 5));
        entity.setQuantity(cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DaoVoucher entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the insert's row id is the key, and it is written back
        // into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DaoVoucher entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DaoVoucher entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "vouchers" to-many relationship of Basket. */
    public List<DaoVoucher> _queryBasket_Vouchers(Long basketId) {
        // Locks only around the lazy build, so two threads cannot both create the cached query.
        // Running the query happens outside the lock.
        synchronized (this) {
            if (basket_VouchersQuery == null) {
                QueryBuilder<DaoVoucher> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder parameter at index 0, which each call fills below.
                queryBuilder.where(Properties.BasketId.eq(null));
                basket_VouchersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance. Setting the parameter
        // therefore does not collide with other threads using the shared one.
        Query<DaoVoucher> query = basket_VouchersQuery.forCurrentThread();
        query.setParameter(0, basketId);
        // Runs the query and returns every matching row as a loaded list.
        return query.list();
    }

}
