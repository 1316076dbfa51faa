/*
 * Maps DisplayRecord objects to the DISPLAY_RECORD SQLite table for greenDAO's AbstractDao, keyed
 * by a String ID rather than an automatic row id. bindValues writes an entity's fields to
 * statement parameters 1 to 7. readEntity reads them back from cursor columns at offset plus each
 * property ordinal. When built with a DaoSession, the DAO gives that session to each record it
 * attaches, so getAztecProduct can load the linked product. _queryAztecProduct_DisplayRecordList
 * returns the records whose AZTEC_PRODUCT_ID equals a product id, through one prepared query built
 * on first use.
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
 * DAO for table "DISPLAY_RECORD".
*/
public class DisplayRecordDao extends AbstractDao<DisplayRecord, String> {

    public static final String TABLENAME = "DISPLAY_RECORD";

    /** Properties of entity DisplayRecord, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The key is a String held in the ID column, so SQLite's row id plays no part in
         * identifying a record.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DisplayRecordId = new Property(1, long.class, "displayRecordId", false, "DISPLAY_RECORD_ID");
        public final static Property AztecProductId = new Property(2, String.class, "aztecProductId", false, "AZTEC_PRODUCT_ID");
        public final static Property DisplayName = new Property(3, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property CourseId = new Property(5, Long.class, "courseId", false, "COURSE_ID");
        public final static Property SortOrder = new Property(6, int.class, "sortOrder", false, "SORT_ORDER");
    }

    /**
     * Set only by the two-argument constructor. With the other constructor, attached records get a
     * null session and cannot resolve their product.
     */
    private DaoSession daoSession;

    private Query<DisplayRecord> aztecProduct_DisplayRecordListQuery;

    public DisplayRecordDao(DaoConfig config) {
        super(config);
    }
    
    public DisplayRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so a record must carry its id before insert.
        // DISPLAY_RECORD_ID and SORT_ORDER are NOT NULL because they map to primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"DISPLAY_RECORD\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"DISPLAY_RECORD_ID\" INTEGER NOT NULL ," + // 1: displayRecordId
                "\"AZTEC_PRODUCT_ID\" TEXT," + // 2: aztecProductId
                "\"DISPLAY_NAME\" TEXT," + // 3: displayName
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"COURSE_ID\" INTEGER," + // 5: courseId
                "\"SORT_ORDER\" INTEGER NOT NULL );"); // 6: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISPLAY_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DisplayRecord entity) {
        // Clearing first ensures that skipped null fields bind as NULL, not as values from a
        // previous use of the statement.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, which the NOT NULL key column refuses, so such
            // an insert fails.
            stmt.bindString(1, id);
        }
        // displayRecordId and sortOrder are primitives, so they are always bound, 0 included.
        stmt.bindLong(2, entity.getDisplayRecordId());
 
        String aztecProductId = entity.getAztecProductId();
        if (aztecProductId != null) {
            stmt.bindString(3, aztecProductId);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(4, displayName);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(6, courseId);
        }
        stmt.bindLong(7, entity.getSortOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DisplayRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(DisplayRecord entity) {
        super.attachEntity(entity);
        // After the base attach, the record receives the session so its lazy product lookup can
        // work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the String key from the first column of this entity's block in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public DisplayRecord readEntity(Cursor cursor, int offset) {
        // Column order follows Properties. For example, at offset 2, COURSE_ID is read from column
        // 7, and a NULL there becomes a null courseId.
        DisplayRecord entity = new DisplayRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // displayRecordId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // aztecProductId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // displayName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // courseId
            cursor.getInt(offset + 6) // sortOrder
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DisplayRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDisplayRecordId(cursor.getLong(offset + 1));
        entity.setAztecProductId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDisplayName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCourseId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSortOrder(cursor.getInt(offset + 6));
     }
    
    @Override
    protected final String updateKeyAfterInsert(DisplayRecord entity, long rowId) {
        // The row id is ignored because the key is the record's own String id, already set before
        // the insert, so nothing is written back.
        return entity.getId();
    }
    
    @Override
    public String getKey(DisplayRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DisplayRecord entity) {
        // A record counts as keyed only when its String id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "displayRecordList" to-many relationship of AztecProduct. */
    public List<DisplayRecord> _queryAztecProduct_DisplayRecordList(String aztecProductId) {
        // Synchronizes only the lazy build, so the shared query is created once even when first
        // calls run concurrently.
        synchronized (this) {
            if (aztecProduct_DisplayRecordListQuery == null) {
                QueryBuilder<DisplayRecord> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter index 0, which each call fills below.
                queryBuilder.where(Properties.AztecProductId.eq(null));
                aztecProduct_DisplayRecordListQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps this call's parameter from clashing with other threads using the
        // same cached query.
        Query<DisplayRecord> query = aztecProduct_DisplayRecordListQuery.forCurrentThread();
        query.setParameter(0, aztecProductId);
        return query.list();
    }

}
