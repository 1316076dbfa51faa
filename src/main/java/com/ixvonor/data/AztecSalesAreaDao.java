/*
 * Maps AztecSalesArea objects to the AZTEC_SALES_AREA table via greenDAO's AbstractDao. The key is
 * the _id INTEGER PRIMARY KEY column, so SQLite supplies it when an entity is inserted without
 * one, and updateKeyAfterInsert copies it back onto the entity. Neither the constructors nor
 * attachEntity pass a session to the entities.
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
 * DAO for table "AZTEC_SALES_AREA".
*/
public class AztecSalesAreaDao extends AbstractDao<AztecSalesArea, Long> {

    public static final String TABLENAME = "AZTEC_SALES_AREA";

    /** Properties of entity AztecSalesArea, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VenueId = new Property(1, long.class, "venueId", false, "VENUE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    }

    public AztecSalesAreaDao(DaoConfig config) {
        super(config);
    }
    
    public AztecSalesAreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AZTEC_SALES_AREA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VENUE_ID\" INTEGER NOT NULL ," + // 1: venueId
                "\"NAME\" TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AZTEC_SALES_AREA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AztecSalesArea entity) {
        // Reset first so that an unbound id or name is written as NULL and not as a value from an
        // earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, and that is what lets the database generate one.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // venueId is primitive and its column NOT NULL, so it is always bound.
        stmt.bindLong(2, entity.getVenueId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AztecSalesArea entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AztecSalesArea readEntity(Cursor cursor, int offset) {
        // Reads columns at offset plus ordinal, so offset 0 yields id, venueId and name from
        // columns 0, 1 and 2.
        AztecSalesArea entity = new AztecSalesArea( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // venueId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AztecSalesArea entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVenueId(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AztecSalesArea entity, long rowId) {
        // Writes the generated id onto the entity so later updates and deletes can find the row.
        // For example, inserting with a null id into an empty table gives row id 1, and getId then
        // returns 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AztecSalesArea entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AztecSalesArea entity) {
        // False for a new entity whose id has neither been set nor generated yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
