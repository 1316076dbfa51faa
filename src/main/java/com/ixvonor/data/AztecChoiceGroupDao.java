/*
 * Maps AztecChoiceGroup objects to and from the AZTEC_CHOICE_GROUP table, whose id is an INTEGER
 * PRIMARY KEY filled from SQLite's row id on insert. Besides binding and cursor reading, it keeps
 * the DaoSession it was built with and hands it to each entity it attaches. That session lets
 * AztecChoiceGroup.getAztecChoiceList reach AztecChoiceDao and load the group's choices on first
 * access.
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
 * DAO for table "AZTEC_CHOICE_GROUP".
*/
public class AztecChoiceGroupDao extends AbstractDao<AztecChoiceGroup, Long> {

    public static final String TABLENAME = "AZTEC_CHOICE_GROUP";

    /** Properties of entity AztecChoiceGroup, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property MinChoices = new Property(2, int.class, "minChoices", false, "MIN_CHOICES");
        /**
         * MIN_CHOICES and MAX_CHOICES are NOT NULL ints bound on every write, so a group built
         * with the no-argument constructor saves 0 for both.
         */
        public final static Property MaxChoices = new Property(3, int.class, "maxChoices", false, "MAX_CHOICES");
    }

    /**
     * Stays null when the one-argument constructor is used; entities attached by such a DAO then
     * get a null session, and their getAztecChoiceList throws DaoException because they count as
     * detached.
     */
    private DaoSession daoSession;

    public AztecChoiceGroupDao(DaoConfig config) {
        super(config);
    }
    
    public AztecChoiceGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AZTEC_CHOICE_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"MIN_CHOICES\" INTEGER NOT NULL ," + // 2: minChoices
                "\"MAX_CHOICES\" INTEGER NOT NULL );"); // 3: maxChoices
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AZTEC_CHOICE_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AztecChoiceGroup entity) {
        // Clearing drops the bindings left by the previous entity, so a null name goes in as SQL
        // NULL rather than an older name.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getMinChoices());
        stmt.bindLong(4, entity.getMaxChoices());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AztecChoiceGroup entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(AztecChoiceGroup entity) {
        super.attachEntity(entity);
        // The base attach runs first; setting the session afterwards is what gives each attached
        // group access to AztecChoiceDao for its choice list.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AztecChoiceGroup readEntity(Cursor cursor, int offset) {
        AztecChoiceGroup entity = new AztecChoiceGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // minChoices
            cursor.getInt(offset + 3) // maxChoices
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AztecChoiceGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMinChoices(cursor.getInt(offset + 2));
        entity.setMaxChoices(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AztecChoiceGroup entity, long rowId) {
        // Since _id is an INTEGER PRIMARY KEY, rowId equals the key: inserting a group with a null
        // id into an empty table yields 1, which is set on the entity and returned.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AztecChoiceGroup entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AztecChoiceGroup entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
