/*
 * Shared greenDAO mapping for entities whose only column is the integer primary key "_id".
 * Subclasses pass their table name to the static createTable and dropTable helpers, and build
 * entities through newEntity. Reads take the key from the given cursor offset. Writes bind the key
 * at parameter 1 only when it is set. After an insert, the database row id is copied back onto the
 * entity.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Base of the DAOs of entities that have only an id ("_id"); each subclass names its table and
 * creates its entity.
 */
public abstract class IdEntityDao<T extends IdEntity> extends AbstractDao<T, Long> {

    public IdEntityDao(DaoConfig config) {
        super(config);
    }

    public IdEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Called by readEntity with the key read from the cursor, which may be null.
     */
    protected abstract T newEntity(Long id);

    /** Creates a table that has only the id column. */
    protected static void createTable(Database db, String tablename, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + tablename + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    protected static void dropTable(Database db, String tablename, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tablename + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, T entity) {
        // Clearing first means a null id leaves parameter 1 unbound, so SQLite binds NULL and
        // assigns a fresh row id to the INTEGER PRIMARY KEY.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, T entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset holds _id; a SQL NULL maps to a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public T readEntity(Cursor cursor, int offset) {
        return newEntity(readKey(cursor, offset));
    }
     
    @Override
    public void readEntity(Cursor cursor, T entity, int offset) {
        entity.setId(readKey(cursor, offset));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(T entity, long rowId) {
        // Writes the new row id back so the entity carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(T entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(T entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
