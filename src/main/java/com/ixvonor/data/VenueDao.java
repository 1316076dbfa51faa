/*
 * Maps Venue to an eight-column table whose integer key SQLite can assign. bindValues writes the
 * fields to slots 1–8, and the two readEntity methods read cursor columns offset to offset+7 in
 * the same Properties order. updateKeyAfterInsert then writes the generated rowid back into the
 * entity. createTable, Properties, bindValues and readEntity must change together because they
 * share this column order.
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
 * DAO for table "VENUE".
*/
public class VenueDao extends AbstractDao<Venue, Long> {

    public static final String TABLENAME = "VENUE";

    /** Properties of entity Venue, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0–7 is also the cursor column offset used by readKey and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property City = new Property(3, String.class, "city", false, "CITY");
        public final static Property Postcode = new Property(4, String.class, "postcode", false, "POSTCODE");
        public final static Property CurrencyCode = new Property(5, String.class, "currencyCode", false, "CURRENCY_CODE");
        public final static Property Locale = new Property(6, String.class, "locale", false, "LOCALE");
        public final static Property CanOrder = new Property(7, boolean.class, "canOrder", false, "CAN_ORDER");
    }

    public VenueDao(DaoConfig config) {
        super(config);
    }
    
    public VenueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" makes the column SQLite's rowid, so an insert with a NULL id
        // gets a new id assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"VENUE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ADDRESS\" TEXT," + // 2: address
                "\"CITY\" TEXT," + // 3: city
                "\"POSTCODE\" TEXT," + // 4: postcode
                "\"CURRENCY_CODE\" TEXT," + // 5: currencyCode
                "\"LOCALE\" TEXT," + // 6: locale
                "\"CAN_ORDER\" INTEGER NOT NULL );"); // 7: canOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VENUE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Venue entity) {
        // Statements are reused across rows; without clearing, a null field would keep the
        // previous row's bound value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so on insert SQLite picks the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(4, city);
        }
 
        String postcode = entity.getPostcode();
        if (postcode != null) {
            stmt.bindString(5, postcode);
        }
 
        String currencyCode = entity.getCurrencyCode();
        if (currencyCode != null) {
            stmt.bindString(6, currencyCode);
        }
 
        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(7, locale);
        }
        // The boolean goes in as 1 or 0, since SQLite has no boolean type and the column is NOT
        // NULL.
        stmt.bindLong(8, entity.getCanOrder() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Venue entity) {
        // Adapts the raw Android statement so both paths share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column 0 at the row's offset, the same position readEntity uses for id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Venue readEntity(Cursor cursor, int offset) {
        Venue entity = new Venue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // city
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // postcode
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // currencyCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // locale
            cursor.getShort(offset + 7) != 0 // canOrder
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Venue entity, int offset) {
        // Refreshes an existing instance in place, in the same column order as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCity(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPostcode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCurrencyCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocale(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCanOrder(cursor.getShort(offset + 7) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Venue entity, long rowId) {
        // Example: inserting a venue with a null id that SQLite stores as row 12 sets its id to
        // 12, so later updates and deletes target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Venue entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Venue entity) {
        // A venue with no id has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets update calls write changed fields back to existing rows.
        return true;
    }

}
