/*
 * Maps ApiHistory objects to and from the three-column API_HISTORY table for greenDAO's
 * AbstractDao. Writing goes through bindValues, which fills statement parameters in column order.
 * Reading goes through the readEntity overloads, which take columns from a cursor offset, so the
 * same code works when the table's columns sit inside a wider row. The id column is an INTEGER
 * PRIMARY KEY, so an entity inserted without an id gets SQLite's row id, and updateKeyAfterInsert
 * copies it back.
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
 * DAO for table "API_HISTORY".
*/
public class ApiHistoryDao extends AbstractDao<ApiHistory, Long> {

    public static final String TABLENAME = "API_HISTORY";

    /** Properties of entity ApiHistory, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the row (0 to 2), which matches the cursor
         * offsets and is one less than the bind index; "_id" is the only column flagged as the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Endpoint = new Property(1, String.class, "endpoint", false, "ENDPOINT");
        public final static Property Response = new Property(2, String.class, "response", false, "RESPONSE");
    }

    public ApiHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public ApiHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "API_HISTORY", so
        // running it against a database that already has the table does not fail; with false, a
        // second call raises an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"API_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ENDPOINT\" TEXT," + // 1: endpoint
                "\"RESPONSE\" TEXT);"); // 2: response
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"API_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ApiHistory entity) {
        // A reused statement keeps its earlier bindings, so clearing first makes each skipped null
        // field go in as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String endpoint = entity.getEndpoint();
        if (endpoint != null) {
            stmt.bindString(2, endpoint);
        }
 
        String response = entity.getResponse();
        if (response != null) {
            stmt.bindString(3, response);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ApiHistory entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ApiHistory readEntity(Cursor cursor, int offset) {
        ApiHistory entity = new ApiHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // endpoint
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // response
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ApiHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEndpoint(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setResponse(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ApiHistory entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the row id SQLite reports for the new row is also
        // its key, so it is stored on the entity and also returned.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ApiHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ApiHistory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
