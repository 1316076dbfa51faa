/*
 * Persists BillItem objects in the BILL_ITEM table with greenDAO, keyed by the row id. createTable
 * defines six columns, bindValues copies an entity into a statement, and readKey and both
 * readEntity methods rebuild entities from a cursor, so positions must match everywhere: ordinal n
 * in Properties is bind slot n+1 and cursor column offset+n. The two text columns are nullable and
 * the numeric ones are NOT NULL, which is why only strings and the id are null-checked on both the
 * write and read paths. updateKeyAfterInsert writes the generated row id back into the entity
 * after an insert.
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
 * DAO for table "BILL_ITEM".
*/
public class BillItemDao extends AbstractDao<BillItem, Long> {

    public static final String TABLENAME = "BILL_ITEM";

    /** Properties of entity BillItem, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CourseId = new Property(1, int.class, "courseId", false, "COURSE_ID");
        public final static Property CourseName = new Property(2, String.class, "courseName", false, "COURSE_NAME");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Quantity = new Property(4, int.class, "quantity", false, "QUANTITY");
        public final static Property Price = new Property(5, double.class, "price", false, "PRICE");
    }

    public BillItemDao(DaoConfig config) {
        super(config);
    }
    
    public BillItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An ifNotExists of true adds IF NOT EXISTS, so creating the table again does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BILL_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COURSE_ID\" INTEGER NOT NULL ," + // 1: courseId
                "\"COURSE_NAME\" TEXT," + // 2: courseName
                "\"NAME\" TEXT," + // 3: name
                "\"QUANTITY\" INTEGER NOT NULL ," + // 4: quantity
                "\"PRICE\" REAL NOT NULL );"); // 5: price
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BILL_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BillItem entity) {
        // Needed because the statement is reused; a skipped null field would otherwise keep the
        // value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving slot 1 unbound inserts NULL, and SQLite then assigns a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // courseId is a primitive int bound as a long, so it is always written and fits the NOT
        // NULL column.
        stmt.bindLong(2, entity.getCourseId());
 
        String courseName = entity.getCourseName();
        // A null courseName leaves slot 3 NULL, which the column allows since it has no NOT NULL
        // constraint.
        if (courseName != null) {
            stmt.bindString(3, courseName);
        }
 
        String name = entity.getName();
        // A null name is likewise stored as NULL in slot 4.
        if (name != null) {
            stmt.bindString(4, name);
        }
        // Quantity and price are primitives, so both are always bound to their NOT NULL columns in
        // slots 5 and 6.
        stmt.bindLong(5, entity.getQuantity());
        stmt.bindDouble(6, entity.getPrice());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BillItem entity) {
        // Adapts the Android statement to DatabaseStatement so there is one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this DAO read rows whose columns do not start at position 0; with offset 2
        // the id is column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BillItem readEntity(Cursor cursor, int offset) {
        // Text columns are null-checked so a NULL stays null; the int and double columns are NOT
        // NULL and are read directly.
        BillItem entity = new BillItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // courseId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // courseName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4), // quantity
            cursor.getDouble(offset + 5) // price
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BillItem entity, int offset) {
        // Overwrites every field of the given instance from the cursor, in the same order as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseId(cursor.getInt(offset + 1));
        entity.setCourseName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setQuantity(cursor.getInt(offset + 4));
        entity.setPrice(cursor.getDouble(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BillItem entity, long rowId) {
        // rowId is the id SQLite generated for the insert; it becomes both the entity's id and the
        // returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BillItem entity) {
        // A null entity returns a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BillItem entity) {
        // Dereferences entity, so a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
