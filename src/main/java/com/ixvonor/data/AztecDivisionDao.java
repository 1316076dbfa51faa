/*
 * Maps AztecDivision objects to and from the three-column AZTEC_DIVISION table. bindValues writes
 * the id and name only when they are non-null, and always writes the flag as 1 or 0. The two
 * readEntity overloads read the same columns from a cursor offset, one building a new object and
 * one refilling an existing one. On an insert without an id, SQLite picks the row id, and
 * updateKeyAfterInsert stores it back on the entity.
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
 * DAO for table "AZTEC_DIVISION".
*/
public class AztecDivisionDao extends AbstractDao<AztecDivision, Long> {

    public static final String TABLENAME = "AZTEC_DIVISION";

    /** Properties of entity AztecDivision, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as boolean.class although the column is INTEGER; bindValues and readEntity
         * convert between the two by hand.
         */
        public final static Property CanPayOnBarAccount = new Property(2, boolean.class, "canPayOnBarAccount", false, "CAN_PAY_ON_BAR_ACCOUNT");
    }

    public AztecDivisionDao(DaoConfig config) {
        super(config);
    }
    
    public AztecDivisionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AZTEC_DIVISION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CAN_PAY_ON_BAR_ACCOUNT\" INTEGER NOT NULL );"); // 2: canPayOnBarAccount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an error from the
        // database instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AZTEC_DIVISION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AztecDivision entity) {
        // Clearing drops the bindings left by the previous entity, so a null id or name goes in as
        // SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // true is bound as 1 and false as 0; readEntity maps any non-zero value back to true.
        stmt.bindLong(3, entity.getCanPayOnBarAccount() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AztecDivision entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checking isNull first keeps a NULL _id as null instead of reading it as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AztecDivision readEntity(Cursor cursor, int offset) {
        AztecDivision entity = new AztecDivision( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getShort(offset + 2) != 0 // canPayOnBarAccount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AztecDivision entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCanPayOnBarAccount(cursor.getShort(offset + 2) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AztecDivision entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AztecDivision entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AztecDivision entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
