/*
 * Persists Course objects in the COURSE table through greenDAO, keyed by row id. createTable
 * declares four columns; bindValues fills bind slots 1 to 4 and readEntity reads cursor columns
 * offset to offset+3 in the same order, so all three, plus Properties, must change together. Only
 * the id and the nullable NAME column are null-checked, because the sales area and sort order are
 * primitives stored in NOT NULL columns. updateKeyAfterInsert writes the generated row id back
 * into the entity after an insert.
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
 * DAO for table "COURSE".
*/
public class CourseDao extends AbstractDao<Course, Long> {

    public static final String TABLENAME = "COURSE";

    /** Properties of entity Course, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 is the key, kept in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SalesAreaId = new Property(1, long.class, "salesAreaId", false, "SALES_AREA_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property SortOrder = new Property(3, int.class, "sortOrder", false, "SORT_ORDER");
    }

    public CourseDao(DaoConfig config) {
        super(config);
    }
    
    public CourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS, so it is safe to run when the
        // table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SALES_AREA_ID\" INTEGER NOT NULL ," + // 1: salesAreaId
                "\"NAME\" TEXT," + // 2: name
                "\"SORT_ORDER\" INTEGER NOT NULL );"); // 3: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Course entity) {
        // Required because the statement is reused; a null name would otherwise keep the previous
        // course's name in slot 3.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, and SQLite assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // salesAreaId is a primitive and always bound, matching its NOT NULL column.
        stmt.bindLong(2, entity.getSalesAreaId());
 
        String name = entity.getName();
        // A null name is written as NULL, which the TEXT column allows.
        if (name != null) {
            stmt.bindString(3, name);
        }
        // sortOrder is widened from int to long for binding; it is always present.
        stmt.bindLong(4, entity.getSortOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Course entity) {
        // Wraps the Android statement so both bindValues overloads share one implementation.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset locates this entity's first column in the row; with offset 5 the id is column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Course readEntity(Cursor cursor, int offset) {
        // The NOT NULL integer columns are read directly; only id and name can be NULL.
        Course entity = new Course( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // salesAreaId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3) // sortOrder
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Course entity, int offset) {
        // Overwrites an existing instance in the same column order as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSalesAreaId(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSortOrder(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Course entity, long rowId) {
        // rowId is the id SQLite assigned to the inserted course; it becomes the entity's id and
        // the returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Course entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Course entity) {
        // Calls getId directly, so a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
