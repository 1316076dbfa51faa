/*
 * Maps PortionChoiceGroupDisplay to a four-column table keyed by a text id that the caller
 * supplies. bindValues writes the fields to statement slots 1–4. The two readEntity methods read
 * them back from cursor columns offset to offset+3. Both follow the Properties ordinals, so
 * createTable, Properties, bindValues and readEntity must change together. attachEntity gives each
 * entity the session its to-one relation resolves through.
 * _queryAztecPortion_PortionChoiceGroupDisplayList lists one portion's rows sorted by SORT_ORDER.
 * It builds its query once and reuses it on every call.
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
 * DAO for table "PORTION_CHOICE_GROUP_DISPLAY".
*/
public class PortionChoiceGroupDisplayDao extends AbstractDao<PortionChoiceGroupDisplay, String> {

    public static final String TABLENAME = "PORTION_CHOICE_GROUP_DISPLAY";

    /** Properties of entity PortionChoiceGroupDisplay, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0–3 is also the cursor column offset used by readKey and readEntity.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property AztecPortionId = new Property(1, String.class, "aztecPortionId", false, "AZTEC_PORTION_ID");
        public final static Property DisplayRecordId = new Property(2, Long.class, "displayRecordId", false, "DISPLAY_RECORD_ID");
        public final static Property SortOrder = new Property(3, int.class, "sortOrder", false, "SORT_ORDER");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument one, attached entities get a
     * null session and getDisplayRecord throws.
     */
    private DaoSession daoSession;

    private Query<PortionChoiceGroupDisplay> aztecPortion_PortionChoiceGroupDisplayListQuery;

    public PortionChoiceGroupDisplayDao(DaoConfig config) {
        super(config);
    }
    
    public PortionChoiceGroupDisplayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT, so it is not a rowid alias and SQLite never generates it; an entity must
        // carry its id before insert.
        db.execSQL("CREATE TABLE " + constraint + "\"PORTION_CHOICE_GROUP_DISPLAY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"AZTEC_PORTION_ID\" TEXT," + // 1: aztecPortionId
                "\"DISPLAY_RECORD_ID\" INTEGER," + // 2: displayRecordId
                "\"SORT_ORDER\" INTEGER NOT NULL );"); // 3: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PORTION_CHOICE_GROUP_DISPLAY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PortionChoiceGroupDisplay entity) {
        // Statements are reused across rows; without clearing, a null field would keep the
        // previous row's bound value.
        stmt.clearBindings();
 
        // Null fields are left unbound, which SQLite stores as NULL.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String aztecPortionId = entity.getAztecPortionId();
        if (aztecPortionId != null) {
            stmt.bindString(2, aztecPortionId);
        }
 
        Long displayRecordId = entity.getDisplayRecordId();
        if (displayRecordId != null) {
            stmt.bindLong(3, displayRecordId);
        }
        // sortOrder is a primitive, so it is always bound, matching the column's NOT NULL.
        stmt.bindLong(4, entity.getSortOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PortionChoiceGroupDisplay entity) {
        // Adapts the raw Android statement so both paths share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(PortionChoiceGroupDisplay entity) {
        super.attachEntity(entity);
        // Done after the superclass attach so every entity the DAO hands out can resolve
        // getDisplayRecord.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads column 0 at the row's offset, the same position readEntity uses for id.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public PortionChoiceGroupDisplay readEntity(Cursor cursor, int offset) {
        PortionChoiceGroupDisplay entity = new PortionChoiceGroupDisplay( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // aztecPortionId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // displayRecordId
            cursor.getInt(offset + 3) // sortOrder
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PortionChoiceGroupDisplay entity, int offset) {
        // Refreshes an existing instance in place, in the same column order as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAztecPortionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayRecordId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSortOrder(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(PortionChoiceGroupDisplay entity, long rowId) {
        // The key is the text id the entity already holds; SQLite's rowId is ignored and not
        // written back.
        return entity.getId();
    }
    
    @Override
    public String getKey(PortionChoiceGroupDisplay entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PortionChoiceGroupDisplay entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets update calls write changed fields back to existing rows.
        return true;
    }
    
    /** Internal query to resolve the "portionChoiceGroupDisplayList" to-many relationship of AztecPortion. */
    public List<PortionChoiceGroupDisplay> _queryAztecPortion_PortionChoiceGroupDisplayList(String aztecPortionId) {
        // Builds the query once under the lock, so concurrent first callers don't build it twice.
        synchronized (this) {
            if (aztecPortion_PortionChoiceGroupDisplayListQuery == null) {
                QueryBuilder<PortionChoiceGroupDisplay> queryBuilder = queryBuilder();
                // Parameter 0 of the built query is this condition's value, set on each call
                // below.
                queryBuilder.where(Properties.AztecPortionId.eq(null));
                // T is the table alias in the generated SELECT, so rows come back in ascending
                // sort order.
                queryBuilder.orderRaw("T.\"SORT_ORDER\" ASC");
                aztecPortion_PortionChoiceGroupDisplayListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setParameter here can't
        // change another thread's query.
        Query<PortionChoiceGroupDisplay> query = aztecPortion_PortionChoiceGroupDisplayListQuery.forCurrentThread();
        query.setParameter(0, aztecPortionId);
        return query.list();
    }

}
