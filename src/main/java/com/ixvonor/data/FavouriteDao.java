package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "FAVOURITE".
*/
public class FavouriteDao extends IdEntityDao<Favourite> {

    /**
     * Quoted verbatim into the CREATE and DROP statements; it must not contain a double quote.
     */
    public static final String TABLENAME = "FAVOURITE";

    /** Properties of entity Favourite, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Must stay ordinal 0 on "_id": readKey reads the cursor at offset + 0 and bindValues
         * binds parameter 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public FavouriteDao(DaoConfig config) {
        super(config);
    }
    
    public FavouriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db, TABLENAME, ifNotExists);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, TABLENAME, ifExists);
    }

    @Override
    protected Favourite newEntity(Long id) {
        return new Favourite(id);
    }

}
