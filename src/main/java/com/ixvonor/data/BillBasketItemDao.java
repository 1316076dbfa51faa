/*
 * Maps BillBasketItem objects to rows of the BILL_BASKET_ITEM table through greenDAO, keyed by the
 * SQLite row id. createTable and dropTable manage the schema. bindValues writes an entity into a
 * prepared insert or update statement, and readKey and both readEntity methods read the same three
 * columns back by position. Column order must agree across Properties, the CREATE statement, the
 * 1-based bind slots and the 0-based cursor offsets, so adding or moving a column means editing
 * all four together. After an insert, updateKeyAfterInsert stores the new row id in the entity so
 * later updates and deletes can find it.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BILL_BASKET_ITEM".
*/
public class BillBasketItemDao extends AbstractDao<BillBasketItem, Long> {

    public static final String TABLENAME = "BILL_BASKET_ITEM";

    /** Properties of entity BillBasketItem, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; it maps to the "_id" column rather than a name derived
         * from the property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountTotal = new Property(1, double.class, "accountTotal", false, "ACCOUNT_TOTAL");
        public final static Property OutstandingBalanceToPay = new Property(2, double.class, "outstandingBalanceToPay", false, "OUTSTANDING_BALANCE_TO_PAY");
    }

    public BillBasketItemDao(DaoConfig config) {
        super(config);
    }
    
    public BillBasketItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BILL_BASKET_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ACCOUNT_TOTAL\" REAL NOT NULL ," + // 1: accountTotal
                "\"OUTSTANDING_BALANCE_TO_PAY\" REAL NOT NULL );"); // 2: outstandingBalanceToPay
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BILL_BASKET_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BillBasketItem entity) {
        // The statement is reused across entities, so clearing is needed; otherwise an id bound
        // for the previous entity would stay in slot 1 whenever this entity's id is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, which lets SQLite choose a fresh row id for the INTEGER
        // PRIMARY KEY on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Both doubles are bound unconditionally because they are primitives and their columns are
        // NOT NULL.
        stmt.bindDouble(2, entity.getAccountTotal());
        stmt.bindDouble(3, entity.getOutstandingBalanceToPay());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BillBasketItem entity) {
        // Wraps the raw Android statement so both statement kinds go through the single binding
        // method above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 4, for example, the
        // id comes from column 4 and the totals from columns 5 and 6.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BillBasketItem readEntity(Cursor cursor, int offset) {
        // Only the id is null-checked; the two REAL columns are NOT NULL, so getDouble reads them
        // directly.
        BillBasketItem entity = new BillBasketItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getDouble(offset + 1), // accountTotal
            cursor.getDouble(offset + 2) // outstandingBalanceToPay
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BillBasketItem entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountTotal(cursor.getDouble(offset + 1));
        entity.setOutstandingBalanceToPay(cursor.getDouble(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BillBasketItem entity, long rowId) {
        // rowId is the id SQLite assigned to the inserted row; the same value is returned as the
        // entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BillBasketItem entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BillBasketItem entity) {
        // Unlike getKey this dereferences entity directly, so a null entity throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
