/*
 * Maps AztecPortion objects to rows of the AZTEC_PORTION table for greenDAO's AbstractDao, which
 * drives inserts, updates and loads through the overrides here. Each column's ordinal in
 * Properties is also its position in createTable, its bind index in bindValues (ordinal plus one)
 * and its cursor position in readEntity (offset plus ordinal), so all four must change together.
 * Rows are keyed by a text id the entity already carries, not by the SQLite row id. Loaded
 * entities are handed the DAO session so their lazy relation getters can query. The DAO also
 * caches one parameterised query that lists the portions belonging to a given product id.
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
 * DAO for table "AZTEC_PORTION".
*/
public class AztecPortionDao extends AbstractDao<AztecPortion, String> {

    public static final String TABLENAME = "AZTEC_PORTION";

    /** Properties of entity AztecPortion, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinals 0 to 6 here fix the column order that createTable, bindValues and readEntity
         * all rely on.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property AztecProductId = new Property(1, String.class, "aztecProductId", false, "AZTEC_PRODUCT_ID");
        public final static Property PortionId = new Property(2, int.class, "portionId", false, "PORTION_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property DisplayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Price = new Property(5, double.class, "price", false, "PRICE");
        public final static Property IsOutOfStock = new Property(6, boolean.class, "isOutOfStock", false, "IS_OUT_OF_STOCK");
    }

    /**
     * Passed to every loaded entity in attachEntity; it stays null when the config-only
     * constructor is used, so entities loaded that way have no session.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and then reused; creation is guarded by synchronizing on this DAO.
     */
    private Query<AztecPortion> aztecProduct_AztecPortionListQuery;

    public AztecPortionDao(DaoConfig config) {
        super(config);
    }
    
    public AztecPortionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT NOT NULL with no generated value, so an entity must already hold its id
        // before insert. Primitive fields map to NOT NULL columns and object fields to nullable
        // ones.
        db.execSQL("CREATE TABLE " + constraint + "\"AZTEC_PORTION\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"AZTEC_PRODUCT_ID\" TEXT," + // 1: aztecProductId
                "\"PORTION_ID\" INTEGER NOT NULL ," + // 2: portionId
                "\"NAME\" TEXT," + // 3: name
                "\"DISPLAY_NAME\" TEXT," + // 4: displayName
                "\"PRICE\" REAL NOT NULL ," + // 5: price
                "\"IS_OUT_OF_STOCK\" INTEGER NOT NULL );"); // 6: isOutOfStock
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AZTEC_PORTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AztecPortion entity) {
        // Clearing first means any null field skipped below is written as NULL, not as a value
        // left over from the previous entity bound to the same reused statement.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String aztecProductId = entity.getAztecProductId();
        if (aztecProductId != null) {
            stmt.bindString(2, aztecProductId);
        }
        // Primitive fields are bound unconditionally; only String fields can be skipped as null.
        stmt.bindLong(3, entity.getPortionId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }
        stmt.bindDouble(6, entity.getPrice());
        // Booleans are stored as 1 or 0; readEntity maps any non-zero value back to true.
        stmt.bindLong(7, entity.getIsOutOfStock() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AztecPortion entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(AztecPortion entity) {
        super.attachEntity(entity);
        // Without the session, getPortionChoiceGroupDisplayList on a loaded portion throws "Entity
        // is detached from DAO context".
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public AztecPortion readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so the entity can sit after other columns in a
        // joined cursor. For example, with offset 3, id comes from column 3 and price from column
        // 8.
        AztecPortion entity = new AztecPortion( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // aztecProductId
            cursor.getInt(offset + 2), // portionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayName
            cursor.getDouble(offset + 5), // price
            cursor.getShort(offset + 6) != 0 // isOutOfStock
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AztecPortion entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAztecProductId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPortionId(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrice(cursor.getDouble(offset + 5));
        entity.setIsOutOfStock(cursor.getShort(offset + 6) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(AztecPortion entity, long rowId) {
        // The row id SQLite assigns is ignored, and the key stays the text id the entity already
        // holds.
        return entity.getId();
    }
    
    @Override
    public String getKey(AztecPortion entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AztecPortion entity) {
        // Text ids are never generated here, so this is true only when the caller has set one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "aztecPortionList" to-many relationship of AztecProduct. */
    public List<AztecPortion> _queryAztecProduct_AztecPortionList(String aztecProductId) {
        synchronized (this) {
            if (aztecProduct_AztecPortionListQuery == null) {
                QueryBuilder<AztecPortion> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real product id is supplied on each
                // call below.
                queryBuilder.where(Properties.AztecProductId.eq(null));
                aztecProduct_AztecPortionListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting the
        // parameter does not clash with other threads sharing the cached query.
        Query<AztecPortion> query = aztecProduct_AztecPortionListQuery.forCurrentThread();
        query.setParameter(0, aztecProductId);
        return query.list();
    }

}
