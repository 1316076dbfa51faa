/*
 * Maps DaoLapse objects to and from the DAO_LAPSE table with greenDAO, keyed by the text ID
 * column. Writing binds id to parameter 1 and lastTime to parameter 2. Reading takes the same two
 * values from cursor columns offset and offset+1. The key is always the caller's id and is never
 * taken from the SQLite row id, so an entity needs its id set before it is stored.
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
 * DAO for table "DAO_LAPSE".
*/
public class DaoLapseDao extends AbstractDao<DaoLapse, String> {

    public static final String TABLENAME = "DAO_LAPSE";

    /** Properties of entity DaoLapse, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The indexes 0 and 1 match the cursor offsets used below; the statement parameters for
         * the same columns are 1 and 2, because binding is 1-based.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property LastTime = new Property(1, long.class, "lastTime", false, "LAST_TIME");
    }

    public DaoLapseDao(DaoConfig config) {
        super(config);
    }
    
    public DaoLapseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DAO_LAPSE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"LAST_TIME\" INTEGER NOT NULL );"); // 1: lastTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAO_LAPSE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DaoLapse entity) {
        // The compiled statement is reused from one entity to the next, so clearing it makes a
        // skipped id bind as NULL rather than keep the previous entity's id.
        stmt.clearBindings();
 
        String id = entity.getId();
        // When id is null, parameter 1 stays NULL, which the ID column's NOT NULL constraint
        // rejects on insert.
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getLastTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DaoLapse entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the key sit at any column of a wider cursor; with offset 3, the id is
        // read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public DaoLapse readEntity(Cursor cursor, int offset) {
        DaoLapse entity = new DaoLapse( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1) // lastTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DaoLapse entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLastTime(cursor.getLong(offset + 1));
     }
    
    @Override
    protected final String updateKeyAfterInsert(DaoLapse entity, long rowId) {
        // The text id is the primary key, so the rowId SQLite returns is not used as the key.
        return entity.getId();
    }
    
    @Override
    public String getKey(DaoLapse entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DaoLapse entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
