package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "UPSELL_GROUP".
*/
public class UpsellGroupDao extends IdEntityDao<UpsellGroup> {

    public static final String TABLENAME = "UPSELL_GROUP";

    /** Properties of entity UpsellGroup, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 is the key column's position in the cursor; the key is a Long stored under
         * "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public UpsellGroupDao(DaoConfig config) {
        super(config);
    }
    
    public UpsellGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Only the table name is passed, so the layout matches every other table built by
        // IdEntityDao's helper.
        createTable(db, TABLENAME, ifNotExists);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, TABLENAME, ifExists);
    }

    @Override
    protected UpsellGroup newEntity(Long id) {
        // Gives IdEntityDao the concrete type to build for a loaded key.
        return new UpsellGroup(id);
    }

}
