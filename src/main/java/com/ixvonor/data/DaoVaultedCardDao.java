/*
 * Maps DaoVaultedCard objects to rows of the DAO_VAULTED_CARD SQLite table for greenDAO's
 * AbstractDao, keyed by the Long id in the _id column. Each Properties ordinal gives a field's
 * cursor column as offset plus ordinal. bindValues uses the same order shifted up by one, because
 * statement parameters start at 1. createTable and dropTable manage the schema. readEntity turns a
 * cursor row into an entity, bindValues does the reverse, and updateKeyAfterInsert writes the new
 * row id back into the entity after an insert.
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
 * DAO for table "DAO_VAULTED_CARD".
*/
public class DaoVaultedCardDao extends AbstractDao<DaoVaultedCard, Long> {

    public static final String TABLENAME = "DAO_VAULTED_CARD";

    /** Properties of entity DaoVaultedCard, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property CardType = new Property(2, String.class, "cardType", false, "CARD_TYPE");
        public final static Property LastFourDigits = new Property(3, String.class, "lastFourDigits", false, "LAST_FOUR_DIGITS");
        public final static Property IsExpired = new Property(4, boolean.class, "isExpired", false, "IS_EXPIRED");
    }

    public DaoVaultedCardDao(DaoConfig config) {
        super(config);
    }
    
    public DaoVaultedCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of the statement failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DAO_VAULTED_CARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TOKEN\" TEXT," + // 1: token
                "\"CARD_TYPE\" TEXT," + // 2: cardType
                "\"LAST_FOUR_DIGITS\" TEXT," + // 3: lastFourDigits
                "\"IS_EXPIRED\" INTEGER NOT NULL );"); // 4: isExpired
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAO_VAULTED_CARD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DaoVaultedCard entity) {
        // Null fields are skipped below rather than bound. If the statement was bound before, they
        // would keep the old values, so clearing first makes them bind as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
 
        String cardType = entity.getCardType();
        if (cardType != null) {
            stmt.bindString(3, cardType);
        }
 
        String lastFourDigits = entity.getLastFourDigits();
        if (lastFourDigits != null) {
            stmt.bindString(4, lastFourDigits);
        }
        // IS_EXPIRED is NOT NULL, so it is always bound, as 1 or 0.
        stmt.bindLong(5, entity.getIsExpired() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DaoVaultedCard entity) {
        // Wraps the raw Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor; a NULL _id gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DaoVaultedCard readEntity(Cursor cursor, int offset) {
        // Reads by offset so the entity's columns can sit anywhere in a wider cursor. For example,
        // with offset 3 the token is read from column 4 and IS_EXPIRED from column 7, where any
        // non-zero value means expired.
        DaoVaultedCard entity = new DaoVaultedCard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // token
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cardType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastFourDigits
            cursor.getShort(offset + 4) != 0 // isExpired
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DaoVaultedCard entity, int offset) {
        // Fills an existing object instead of creating one, using the same column mapping as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCardType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastFourDigits(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsExpired(cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DaoVaultedCard entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY, so SQLite makes it the row id. The value returned
        // by the insert is therefore this entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DaoVaultedCard entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DaoVaultedCard entity) {
        // An entity counts as stored only when its id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the DAO issue UPDATE statements for this table.
        return true;
    }

}
