/*
 * Stores DaoAppSetting objects in the DAO_APP_SETTING table through greenDAO, keyed by row id. The
 * boolean fingerprint flag has no SQLite type of its own, so bindValues writes it as 1 or 0 into
 * an INTEGER NOT NULL column and both readEntity methods turn any nonzero value back into true.
 * Column order must agree across Properties, createTable, the bind slots and the cursor offsets.
 * updateKeyAfterInsert stores the generated row id in the entity after an insert, though an
 * explicit id such as GLOBAL_SETTING_ID is bound and kept as it is.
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
 * DAO for table "DAO_APP_SETTING".
*/
public class DaoAppSettingDao extends AbstractDao<DaoAppSetting, Long> {

    public static final String TABLENAME = "DAO_APP_SETTING";

    /** Properties of entity DaoAppSetting, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, held in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FingerPrintSetting = new Property(1, boolean.class, "fingerPrintSetting", false, "FINGER_PRINT_SETTING");
        public final static Property OpenAppWith = new Property(2, String.class, "openAppWith", false, "OPEN_APP_WITH");
    }

    public DaoAppSettingDao(DaoConfig config) {
        super(config);
    }
    
    public DaoAppSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so repeated table creation does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DAO_APP_SETTING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FINGER_PRINT_SETTING\" INTEGER NOT NULL ," + // 1: fingerPrintSetting
                "\"OPEN_APP_WITH\" TEXT);"); // 2: openAppWith
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAO_APP_SETTING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DaoAppSetting entity) {
        // Clears values left from the statement's previous use; otherwise a null openAppWith would
        // reuse the earlier row's string.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When the id is set, for example -1 for the global row, it is written explicitly; when
        // null, SQLite picks a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Converts the boolean to 1 or 0 so it fits the INTEGER NOT NULL column; true is stored as
        // 1.
        stmt.bindLong(2, entity.getFingerPrintSetting() ? 1L: 0L);
 
        String openAppWith = entity.getOpenAppWith();
        // A null openAppWith is stored as NULL, which the TEXT column permits.
        if (openAppWith != null) {
            stmt.bindString(3, openAppWith);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DaoAppSetting entity) {
        // Adapts the Android statement so both overloads use the binding above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor row; with offset 2 the id is
        // column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DaoAppSetting readEntity(Cursor cursor, int offset) {
        // The flag is read as a short and compared with 0, so stored 1 becomes true and 0 becomes
        // false.
        DaoAppSetting entity = new DaoAppSetting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // fingerPrintSetting
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // openAppWith
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DaoAppSetting entity, int offset) {
        // Refills an existing instance in place, applying the same 0/1 conversion for the flag.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFingerPrintSetting(cursor.getShort(offset + 1) != 0);
        entity.setOpenAppWith(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DaoAppSetting entity, long rowId) {
        // rowId is what SQLite reports for the inserted row; for an explicit id it equals that id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DaoAppSetting entity) {
        // A null entity returns null rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DaoAppSetting entity) {
        // Dereferences entity, so passing null throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
