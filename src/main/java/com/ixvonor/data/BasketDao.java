/*
 * Maps Basket objects to the BASKET table via greenDAO's AbstractDao. The key is the _id INTEGER
 * PRIMARY KEY, generated by SQLite when absent and copied back onto the entity after insert. Table
 * number, sales-area id and time slot may be NULL, while the int order type is always stored.
 * Loaded baskets are handed the DAO session through __setDaoSession, and the Properties ordinals
 * fix the column positions used by createTable, bindValues and readEntity.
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
 * DAO for table "BASKET".
*/
public class BasketDao extends AbstractDao<Basket, Long> {

    public static final String TABLENAME = "BASKET";

    /** Properties of entity Basket, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TableNumber = new Property(1, String.class, "tableNumber", false, "TABLE_NUMBER");
        /**
         * Nullable Long, stored the same way as the SALES_AREA_ID column of AZTEC_TABLE.
         */
        public final static Property SalesAreaId = new Property(2, Long.class, "salesAreaId", false, "SALES_AREA_ID");
        /**
         * A primitive int with a NOT NULL column, read back with getInt and no null check.
         */
        public final static Property OrderType = new Property(3, int.class, "orderType", false, "ORDER_TYPE");
        public final static Property TimeSlot = new Property(4, String.class, "timeSlot", false, "TIME_SLOT");
    }

    /**
     * Stays null when the config-only constructor is used, so attached baskets then get a null
     * session.
     */
    private DaoSession daoSession;

    public BasketDao(DaoConfig config) {
        super(config);
    }
    
    public BasketDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match Properties ordinals 0 to 4.
        db.execSQL("CREATE TABLE " + constraint + "\"BASKET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TABLE_NUMBER\" TEXT," + // 1: tableNumber
                "\"SALES_AREA_ID\" INTEGER," + // 2: salesAreaId
                "\"ORDER_TYPE\" INTEGER NOT NULL ," + // 3: orderType
                "\"TIME_SLOT\" TEXT);"); // 4: timeSlot
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BASKET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Basket entity) {
        // Reset so that the null fields skipped below become NULL instead of keeping an earlier
        // entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound so that SQLite generates one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tableNumber = entity.getTableNumber();
        if (tableNumber != null) {
            stmt.bindString(2, tableNumber);
        }
 
        Long salesAreaId = entity.getSalesAreaId();
        if (salesAreaId != null) {
            stmt.bindLong(3, salesAreaId);
        }
        // orderType is primitive, so it is always bound and the column never receives NULL from
        // this DAO.
        stmt.bindLong(4, entity.getOrderType());
 
        String timeSlot = entity.getTimeSlot();
        if (timeSlot != null) {
            stmt.bindString(5, timeSlot);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Basket entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Basket entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted basket access to the session and, through it, to the other
        // DAOs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Basket readEntity(Cursor cursor, int offset) {
        // Reads columns at offset plus ordinal; for example, offset 2 takes orderType from column
        // 5 and timeSlot from column 6.
        Basket entity = new Basket( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tableNumber
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // salesAreaId
            cursor.getInt(offset + 3), // orderType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // timeSlot
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Basket entity, int offset) {
        // Refills an existing instance with the same column mapping as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTableNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The null check comes first, because getLong on a NULL column would read as 0.
        entity.setSalesAreaId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setOrderType(cursor.getInt(offset + 3));
        entity.setTimeSlot(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Basket entity, long rowId) {
        // Stores the SQLite-generated row id on the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Basket entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Basket entity) {
        // False for a basket that has not yet been inserted and was given no id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows the base class to update existing basket rows in place.
        return true;
    }

}
