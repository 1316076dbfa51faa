/*
 * Maps AztecChoice objects to and from the six-column AZTEC_CHOICE table, and runs the to-many
 * lookup behind AztecChoiceGroup.getAztecChoiceList. The key is the text ID column, which must be
 * set before insert because SQLite does not fill it. The boolean, double and int fields are NOT
 * NULL columns and are always bound, while the id, group id and display record id are bound only
 * when non-null. Group lookups share one query, built on first use, which each thread copies and
 * fills with the group id.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "AZTEC_CHOICE".
*/
public class AztecChoiceDao extends AbstractDao<AztecChoice, String> {

    public static final String TABLENAME = "AZTEC_CHOICE";

    /** Properties of entity AztecChoice, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ChoiceGroupId = new Property(1, Long.class, "choiceGroupId", false, "CHOICE_GROUP_ID");
        public final static Property DisplayRecordUId = new Property(2, String.class, "displayRecordUId", false, "DISPLAY_RECORD_UID");
        public final static Property IsDefault = new Property(3, boolean.class, "isDefault", false, "IS_DEFAULT");
        public final static Property SupplementPrice = new Property(4, double.class, "supplementPrice", false, "SUPPLEMENT_PRICE");
        public final static Property SortOrder = new Property(5, int.class, "sortOrder", false, "SORT_ORDER");
    }

    /**
     * Built once on first use and reused after that; the null check and the build are both guarded
     * by synchronizing on this DAO.
     */
    private Query<AztecChoice> aztecChoiceGroup_AztecChoiceListQuery;

    public AztecChoiceDao(DaoConfig config) {
        super(config);
    }
    
    public AztecChoiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CHOICE_GROUP_ID is a plain INTEGER column; the link to AZTEC_CHOICE_GROUP exists only
        // through the group lookup query below.
        db.execSQL("CREATE TABLE " + constraint + "\"AZTEC_CHOICE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CHOICE_GROUP_ID\" INTEGER," + // 1: choiceGroupId
                "\"DISPLAY_RECORD_UID\" TEXT," + // 2: displayRecordUId
                "\"IS_DEFAULT\" INTEGER NOT NULL ," + // 3: isDefault
                "\"SUPPLEMENT_PRICE\" REAL NOT NULL ," + // 4: supplementPrice
                "\"SORT_ORDER\" INTEGER NOT NULL );"); // 5: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AZTEC_CHOICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AztecChoice entity) {
        // Clearing drops the bindings left by the previous entity, so a null id, group id or
        // display record id goes in as SQL NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Long choiceGroupId = entity.getChoiceGroupId();
        if (choiceGroupId != null) {
            stmt.bindLong(2, choiceGroupId);
        }
 
        String displayRecordUId = entity.getDisplayRecordUId();
        if (displayRecordUId != null) {
            stmt.bindString(3, displayRecordUId);
        }
        // SQLite has no boolean type, so isDefault is stored as 1 or 0; both readEntity overloads
        // turn any non-zero value back into true.
        stmt.bindLong(4, entity.getIsDefault() ? 1L: 0L);
        // Primitive fields have no null case, so they are bound on every call, unlike the three
        // object fields above.
        stmt.bindDouble(5, entity.getSupplementPrice());
        stmt.bindLong(6, entity.getSortOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AztecChoice entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public AztecChoice readEntity(Cursor cursor, int offset) {
        AztecChoice entity = new AztecChoice( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // choiceGroupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayRecordUId
            cursor.getShort(offset + 3) != 0, // isDefault
            cursor.getDouble(offset + 4), // supplementPrice
            cursor.getInt(offset + 5) // sortOrder
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AztecChoice entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setChoiceGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDisplayRecordUId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsDefault(cursor.getShort(offset + 3) != 0);
        entity.setSupplementPrice(cursor.getDouble(offset + 4));
        entity.setSortOrder(cursor.getInt(offset + 5));
     }
    
    @Override
    protected final String updateKeyAfterInsert(AztecChoice entity, long rowId) {
        // The key is the text id the entity already holds, so the SQLite row id is ignored and
        // nothing is written back; a null id was left unbound and goes in as NULL, which the NOT
        // NULL primary key rejects on insert.
        return entity.getId();
    }
    
    @Override
    public String getKey(AztecChoice entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AztecChoice entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "aztecChoiceList" to-many relationship of AztecChoiceGroup. */
    public List<AztecChoice> _queryAztecChoiceGroup_AztecChoiceList(Long choiceGroupId) {
        synchronized (this) {
            if (aztecChoiceGroup_AztecChoiceListQuery == null) {
                QueryBuilder<AztecChoice> queryBuilder = queryBuilder();
                // The null is only a placeholder that creates parameter slot 0; setParameter puts
                // the real group id there on every call.
                queryBuilder.where(Properties.ChoiceGroupId.eq(null));
                // T is the alias QueryBuilder gives the table, so choices come back ordered by
                // SORT_ORDER ascending: rows with sort orders 3, 1 and 2 are listed as 1, 2, 3.
                queryBuilder.orderRaw("T.\"SORT_ORDER\" ASC");
                aztecChoiceGroup_AztecChoiceListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting the
        // parameter here does not disturb the same query running on another thread.
        Query<AztecChoice> query = aztecChoiceGroup_AztecChoiceListQuery.forCurrentThread();
        query.setParameter(0, choiceGroupId);
        return query.list();
    }

}
