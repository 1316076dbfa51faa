/*
 * Maps BasketItem lines to and from the SQLite table BASKET_ITEM through greenDAO's AbstractDao.
 * Three places share the column positions and must agree: the Properties ordinals, bindValues
 * (ordinal plus one, since statement indexes start at 1) and readEntity (cursor offset plus
 * ordinal). Entities that this DAO loads or inserts receive the DaoSession in attachEntity, which
 * their lazy relation getters and their delete and update calls need. Two cached queries back the
 * basket-to-items and item-to-children relations; BasketItem.getChildren calls the second with its
 * own id.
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
 * DAO for table "BASKET_ITEM".
*/
public class BasketItemDao extends AbstractDao<BasketItem, Long> {

    public static final String TABLENAME = "BASKET_ITEM";

    /** Properties of entity BasketItem, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The ordinal is the column index used by bindValues and readEntity; the fourth argument
         * marks _id as the primary key, whose Java name differs from its column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BasketId = new Property(1, Long.class, "basketId", false, "BASKET_ID");
        public final static Property ParentId = new Property(2, Long.class, "parentId", false, "PARENT_ID");
        public final static Property DisplayRecordUId = new Property(3, String.class, "displayRecordUId", false, "DISPLAY_RECORD_UID");
        public final static Property PortionChoiceGroupDisplayId = new Property(4, String.class, "portionChoiceGroupDisplayId", false, "PORTION_CHOICE_GROUP_DISPLAY_ID");
        public final static Property PortionTypeId = new Property(5, Integer.class, "portionTypeId", false, "PORTION_TYPE_ID");
        public final static Property Quantity = new Property(6, int.class, "quantity", false, "QUANTITY");
        public final static Property CourseId = new Property(7, Long.class, "courseId", false, "COURSE_ID");
        public final static Property CourseSortOrder = new Property(8, int.class, "courseSortOrder", false, "COURSE_SORT_ORDER");
        public final static Property MenuId = new Property(9, Long.class, "menuId", false, "MENU_ID");
        public final static Property ChoiceIndex = new Property(10, Integer.class, "choiceIndex", false, "CHOICE_INDEX");
        public final static Property ChoiceGroupId = new Property(11, Long.class, "choiceGroupId", false, "CHOICE_GROUP_ID");
        public final static Property IsDefault = new Property(12, boolean.class, "isDefault", false, "IS_DEFAULT");
        public final static Property DateAdded = new Property(13, java.util.Date.class, "dateAdded", false, "DATE_ADDED");
    }

    /**
     * Null when the DAO is built with the one-argument constructor; attachEntity then passes null
     * on, and the entity's relation getters, delete and update throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * Each query is built lazily on first use under this DAO's lock and then reused; every call
     * takes a per-thread copy before setting its parameter.
     */
    private Query<BasketItem> basket_ItemsQuery;
    private Query<BasketItem> basketItem_ChildrenQuery;

    public BasketItemDao(DaoConfig config) {
        super(config);
    }
    
    public BasketItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement gains "IF NOT EXISTS ", so running it against an existing
        // table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id; the three NOT NULL columns
        // are those backed by primitive int and boolean fields, which can never be null; dates are
        // stored as epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"BASKET_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BASKET_ID\" INTEGER," + // 1: basketId
                "\"PARENT_ID\" INTEGER," + // 2: parentId
                "\"DISPLAY_RECORD_UID\" TEXT," + // 3: displayRecordUId
                "\"PORTION_CHOICE_GROUP_DISPLAY_ID\" TEXT," + // 4: portionChoiceGroupDisplayId
                "\"PORTION_TYPE_ID\" INTEGER," + // 5: portionTypeId
                "\"QUANTITY\" INTEGER NOT NULL ," + // 6: quantity
                "\"COURSE_ID\" INTEGER," + // 7: courseId
                "\"COURSE_SORT_ORDER\" INTEGER NOT NULL ," + // 8: courseSortOrder
                "\"MENU_ID\" INTEGER," + // 9: menuId
                "\"CHOICE_INDEX\" INTEGER," + // 10: choiceIndex
                "\"CHOICE_GROUP_ID\" INTEGER," + // 11: choiceGroupId
                "\"IS_DEFAULT\" INTEGER NOT NULL ," + // 12: isDefault
                "\"DATE_ADDED\" INTEGER);"); // 13: dateAdded
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BASKET_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BasketItem entity) {
        // Clearing first matters because the null fields below are skipped rather than bound, so a
        // reused statement would otherwise keep the previous entity's value at that index; after
        // clearing, a skipped index binds as NULL.
        stmt.clearBindings();
 
        // A null id is left unbound so SQLite assigns a new row id on insert; for example, id null
        // and basketId 7 binds nothing at index 1 and 7 at index 2.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long basketId = entity.getBasketId();
        if (basketId != null) {
            stmt.bindLong(2, basketId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }
 
        String displayRecordUId = entity.getDisplayRecordUId();
        if (displayRecordUId != null) {
            stmt.bindString(4, displayRecordUId);
        }
 
        String portionChoiceGroupDisplayId = entity.getPortionChoiceGroupDisplayId();
        if (portionChoiceGroupDisplayId != null) {
            stmt.bindString(5, portionChoiceGroupDisplayId);
        }
 
        Integer portionTypeId = entity.getPortionTypeId();
        if (portionTypeId != null) {
            stmt.bindLong(6, portionTypeId);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(7, entity.getQuantity());
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(8, courseId);
        }
        stmt.bindLong(9, entity.getCourseSortOrder());
 
        Long menuId = entity.getMenuId();
        if (menuId != null) {
            stmt.bindLong(10, menuId);
        }
 
        Integer choiceIndex = entity.getChoiceIndex();
        if (choiceIndex != null) {
            stmt.bindLong(11, choiceIndex);
        }
 
        Long choiceGroupId = entity.getChoiceGroupId();
        if (choiceGroupId != null) {
            stmt.bindLong(12, choiceGroupId);
        }
        // Stored as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(13, entity.getIsDefault() ? 1L: 0L);
 
        java.util.Date dateAdded = entity.getDateAdded();
        if (dateAdded != null) {
            // Stored as milliseconds; readEntity rebuilds the Date from the same long.
            stmt.bindLong(14, dateAdded.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BasketItem entity) {
        // Wraps the platform statement so both overloads share one binding order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(BasketItem entity) {
        super.attachEntity(entity);
        // Gives the entity the session so that its getDisplayRecord, getCourse, getChildren,
        // delete and update work; without one they throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, the same position from which readEntity reads
        // the id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BasketItem readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so they come back as null rather than 0; fields
        // with no column, such as lineId, itemName or tariffPrice, are not read and keep their
        // defaults.
        BasketItem entity = new BasketItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // basketId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // parentId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // displayRecordUId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // portionChoiceGroupDisplayId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // portionTypeId
            cursor.getInt(offset + 6), // quantity
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // courseId
            cursor.getInt(offset + 8), // courseSortOrder
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // menuId
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // choiceIndex
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // choiceGroupId
            cursor.getShort(offset + 12) != 0, // isDefault
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)) // dateAdded
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BasketItem entity, int offset) {
        // Refills an existing instance in place, column for column like the other readEntity;
        // fields without a column, such as tariffPrice or lineId, keep whatever the instance
        // already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBasketId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDisplayRecordUId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPortionChoiceGroupDisplayId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPortionTypeId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setQuantity(cursor.getInt(offset + 6));
        entity.setCourseId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCourseSortOrder(cursor.getInt(offset + 8));
        entity.setMenuId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setChoiceIndex(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setChoiceGroupId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setIsDefault(cursor.getShort(offset + 12) != 0);
        entity.setDateAdded(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BasketItem entity, long rowId) {
        // Because _id is the row id alias, the row id returned by the insert is the new key, and
        // it is written back to the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BasketItem entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BasketItem entity) {
        // A null id means the line has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "items" to-many relationship of Basket. */
    public List<BasketItem> _queryBasket_Items(Long basketId) {
        // Synchronizing on the DAO stops two threads from building the query at once; the build
        // runs only on the first call.
        synchronized (this) {
            if (basket_ItemsQuery == null) {
                QueryBuilder<BasketItem> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real basket id is set on each call
                // below. Items come back by course sort order, then in _id order within a course.
                queryBuilder.where(Properties.BasketId.eq(null));
                queryBuilder.orderRaw("T.\"COURSE_SORT_ORDER\" ASC");
                queryBuilder.orderRaw("T.\"_id\" ASC");
                basket_ItemsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy, so setting the parameter does not race
        // with other threads that use the shared query.
        Query<BasketItem> query = basket_ItemsQuery.forCurrentThread();
        query.setParameter(0, basketId);
        return query.list();
    }
    
    /** Internal query to resolve the "children" to-many relationship of BasketItem. */
    public List<BasketItem> _queryBasketItem_Children(Long parentId) {
        synchronized (this) {
            if (basketItem_ChildrenQuery == null) {
                QueryBuilder<BasketItem> queryBuilder = queryBuilder();
                // Parameter 0 is filled with the parent line's id on each call; children are
                // returned in _id order, so choice lines keep the order in which they were
                // inserted.
                queryBuilder.where(Properties.ParentId.eq(null));
                queryBuilder.orderRaw("T.\"_id\" ASC");
                basketItem_ChildrenQuery = queryBuilder.build();
            }
        }
        Query<BasketItem> query = basketItem_ChildrenQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }

}
