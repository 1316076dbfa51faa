/*
 * Maps AztecTable objects to the AZTEC_TABLE table via greenDAO's AbstractDao. The _id column is
 * an INTEGER PRIMARY KEY, so an entity inserted without an id gets SQLite's row id, which
 * updateKeyAfterInsert stores back on it. All three columns may be NULL apart from the key, and
 * each is bound only when non-null. No session is kept or attached to the entities.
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
 * DAO for table "AZTEC_TABLE".
*/
public class AztecTableDao extends AbstractDao<AztecTable, Long> {

    public static final String TABLENAME = "AZTEC_TABLE";

    /** Properties of entity AztecTable, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Nullable Long; createTable declares no constraint linking it to AZTEC_SALES_AREA.
         */
        public final static Property SalesAreaId = new Property(1, Long.class, "salesAreaId", false, "SALES_AREA_ID");
        public final static Property TableNumber = new Property(2, String.class, "tableNumber", false, "TABLE_NUMBER");
    }

    public AztecTableDao(DaoConfig config) {
        super(config);
    }
    
    public AztecTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match Properties ordinals 0 to 2.
        db.execSQL("CREATE TABLE " + constraint + "\"AZTEC_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SALES_AREA_ID\" INTEGER," + // 1: salesAreaId
                "\"TABLE_NUMBER\" TEXT);"); // 2: tableNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AZTEC_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AztecTable entity) {
        // Reset so that fields skipped as null are stored as NULL rather than as values from a
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long salesAreaId = entity.getSalesAreaId();
        // A null sales-area id is left unbound and so stored as NULL.
        if (salesAreaId != null) {
            stmt.bindLong(2, salesAreaId);
        }
 
        String tableNumber = entity.getTableNumber();
        if (tableNumber != null) {
            // The table number is stored as TEXT, so values keep any leading zeros or letters as
            // given.
            stmt.bindString(3, tableNumber);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AztecTable entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AztecTable readEntity(Cursor cursor, int offset) {
        AztecTable entity = new AztecTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // salesAreaId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // tableNumber
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AztecTable entity, int offset) {
        // Refills an existing instance with the same mapping as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSalesAreaId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTableNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AztecTable entity, long rowId) {
        // Copies the generated row id onto the entity; inserting with a null id into a table whose
        // highest _id is 7 typically gives 8.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AztecTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AztecTable entity) {
        // True only once an id has been set by the caller or assigned after insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
