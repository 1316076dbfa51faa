package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "REAR_MENU".
*/
public class RearMenuDao extends IdEntityDao<RearMenu> {

    public static final String TABLENAME = "REAR_MENU";

    /** Properties of entity RearMenu, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 is the key column's position in the cursor; the key is a Long stored under
         * "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public RearMenuDao(DaoConfig config) {
        super(config);
    }
    
    public RearMenuDao(DaoConfig config, DaoSession daoSession) {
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
    protected RearMenu newEntity(Long id) {
        // Gives IdEntityDao the concrete type to build for a loaded key.
        return new RearMenu(id);
    }

}
