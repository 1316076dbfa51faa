/*
 * Maps AztecProduct objects to rows of AZTEC_PRODUCT through greenDAO's AbstractDao. Column
 * ordinals in Properties tie createTable, bindValues and readEntity together. Rows are keyed by a
 * text id supplied by the entity rather than by the SQLite row id. The boxed fields minAge and
 * division, and the name, become nullable columns, while primitive fields are always written.
 * Loaded entities receive the DAO session so relations declared on AztecProduct can be resolved.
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
 * DAO for table "AZTEC_PRODUCT".
*/
public class AztecProductDao extends AbstractDao<AztecProduct, String> {

    public static final String TABLENAME = "AZTEC_PRODUCT";

    /** Properties of entity AztecProduct, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ProductId = new Property(1, long.class, "productId", false, "PRODUCT_ID");
        public final static Property EposName = new Property(2, String.class, "eposName", false, "EPOS_NAME");
        /**
         * MinAge and Division use boxed types, and they are the only non-text columns created
         * without NOT NULL.
         */
        public final static Property MinAge = new Property(3, Integer.class, "minAge", false, "MIN_AGE");
        public final static Property IsOutOfStock = new Property(4, boolean.class, "isOutOfStock", false, "IS_OUT_OF_STOCK");
        public final static Property ShowCourseDialog = new Property(5, boolean.class, "showCourseDialog", false, "SHOW_COURSE_DIALOG");
        public final static Property DefaultCourseId = new Property(6, long.class, "defaultCourseId", false, "DEFAULT_COURSE_ID");
        public final static Property Division = new Property(7, Long.class, "division", false, "DIVISION");
    }

    /**
     * Stays null when the config-only constructor is used, and attachEntity then hands each entity
     * a null session.
     */
    private DaoSession daoSession;

    public AztecProductDao(DaoConfig config) {
        super(config);
    }
    
    public AztecProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match Properties ordinals 0 to 7.
        db.execSQL("CREATE TABLE " + constraint + "\"AZTEC_PRODUCT\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PRODUCT_ID\" INTEGER NOT NULL ," + // 1: productId
                "\"EPOS_NAME\" TEXT," + // 2: eposName
                "\"MIN_AGE\" INTEGER," + // 3: minAge
                "\"IS_OUT_OF_STOCK\" INTEGER NOT NULL ," + // 4: isOutOfStock
                "\"SHOW_COURSE_DIALOG\" INTEGER NOT NULL ," + // 5: showCourseDialog
                "\"DEFAULT_COURSE_ID\" INTEGER NOT NULL ," + // 6: defaultCourseId
                "\"DIVISION\" INTEGER);"); // 7: division
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AZTEC_PRODUCT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AztecProduct entity) {
        // Reset so that a null eposName, minAge or division left unbound below is written as NULL
        // rather than as a stale earlier value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getProductId());
 
        String eposName = entity.getEposName();
        if (eposName != null) {
            stmt.bindString(3, eposName);
        }
 
        Integer minAge = entity.getMinAge();
        if (minAge != null) {
            // The Integer is unboxed and widened to long for binding; for example, 18 is stored as
            // 18.
            stmt.bindLong(4, minAge);
        }
        // Both flags are stored as 1 or 0 and read back as true for any non-zero value.
        stmt.bindLong(5, entity.getIsOutOfStock() ? 1L: 0L);
        stmt.bindLong(6, entity.getShowCourseDialog() ? 1L: 0L);
        // defaultCourseId is a primitive long, so it is always written and always read back as a
        // number, never as NULL.
        stmt.bindLong(7, entity.getDefaultCourseId());
 
        Long division = entity.getDivision();
        if (division != null) {
            stmt.bindLong(8, division);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AztecProduct entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(AztecProduct entity) {
        super.attachEntity(entity);
        // Needed by AztecProduct's relations, such as the portion list that AztecPortionDao's
        // product query serves.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public AztecProduct readEntity(Cursor cursor, int offset) {
        AztecProduct entity = new AztecProduct( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // productId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eposName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // minAge
            cursor.getShort(offset + 4) != 0, // isOutOfStock
            cursor.getShort(offset + 5) != 0, // showCourseDialog
            cursor.getLong(offset + 6), // defaultCourseId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // division
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AztecProduct entity, int offset) {
        // Updates an existing instance field by field, using the same offsets as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProductId(cursor.getLong(offset + 1));
        entity.setEposName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMinAge(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIsOutOfStock(cursor.getShort(offset + 4) != 0);
        entity.setShowCourseDialog(cursor.getShort(offset + 5) != 0);
        entity.setDefaultCourseId(cursor.getLong(offset + 6));
        entity.setDivision(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    @Override
    protected final String updateKeyAfterInsert(AztecProduct entity, long rowId) {
        // The key is the entity's own text id, and the generated row id plays no part.
        return entity.getId();
    }
    
    @Override
    public String getKey(AztecProduct entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AztecProduct entity) {
        // This is true only when the caller has set the text id, since none is generated.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class update existing rows of this entity in place.
        return true;
    }

}
