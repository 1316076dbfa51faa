/*
 * Stores ChoiceGroupDisplayRecord objects in the CHOICE_GROUP_DISPLAY_RECORD table with greenDAO,
 * keyed by row id. Besides mapping columns to fields, it keeps the DaoSession and hands it to each
 * entity in attachEntity, which is what lets the entity load its AztecChoiceGroup relation.
 * createTable, the bind slots in bindValues and the cursor positions in readEntity follow the same
 * column order: id, choiceGroupId, displayName. All three columns accept NULL, so every field is
 * null-checked when written and when read. updateKeyAfterInsert puts the generated row id into the
 * entity after an insert.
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
 * DAO for table "CHOICE_GROUP_DISPLAY_RECORD".
*/
public class ChoiceGroupDisplayRecordDao extends AbstractDao<ChoiceGroupDisplayRecord, Long> {

    public static final String TABLENAME = "CHOICE_GROUP_DISPLAY_RECORD";

    /** Properties of entity ChoiceGroupDisplayRecord, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored as "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A boxed Long, so a record may exist without any linked choice group.
         */
        public final static Property ChoiceGroupId = new Property(1, Long.class, "choiceGroupId", false, "CHOICE_GROUP_ID");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
    }

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null
     * and attached entities cannot resolve their relation.
     */
    private DaoSession daoSession;

    public ChoiceGroupDisplayRecordDao(DaoConfig config) {
        super(config);
    }
    
    public ChoiceGroupDisplayRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so creating an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHOICE_GROUP_DISPLAY_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CHOICE_GROUP_ID\" INTEGER," + // 1: choiceGroupId
                "\"DISPLAY_NAME\" TEXT);"); // 2: displayName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHOICE_GROUP_DISPLAY_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChoiceGroupDisplayRecord entity) {
        // Clears bindings left by the previous use of this reused statement, since null fields
        // below leave their slots untouched.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL in slot 1, so SQLite assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long choiceGroupId = entity.getChoiceGroupId();
        // With no choice group the foreign key is stored as NULL; the column has no NOT NULL
        // constraint.
        if (choiceGroupId != null) {
            stmt.bindLong(2, choiceGroupId);
        }
 
        String displayName = entity.getDisplayName();
        // A null displayName is stored as NULL in slot 3.
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChoiceGroupDisplayRecord entity) {
        // Wraps the Android statement so both overloads share the binding logic above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(ChoiceGroupDisplayRecord entity) {
        // The base class attaches the entity first; then the session is handed over so
        // getAztecChoiceGroup can reach AztecChoiceGroupDao.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; with offset 3 the id is
        // read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChoiceGroupDisplayRecord readEntity(Cursor cursor, int offset) {
        // Every column is null-checked, because none of them is declared NOT NULL.
        ChoiceGroupDisplayRecord entity = new ChoiceGroupDisplayRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // choiceGroupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // displayName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChoiceGroupDisplayRecord entity, int offset) {
        // Refills an existing instance instead of creating one; the setters run in column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Changing choiceGroupId through the setter makes the entity's cached group stale, so it
        // reloads on next access.
        entity.setChoiceGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChoiceGroupDisplayRecord entity, long rowId) {
        // rowId is the id SQLite gave the new row; it is stored and returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChoiceGroupDisplayRecord entity) {
        // Returns null for a null entity instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChoiceGroupDisplayRecord entity) {
        // Throws NullPointerException for a null entity, since it calls getId directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
