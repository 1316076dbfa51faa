package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MENU_DISPLAY_GROUP".
*/
public class MenuDisplayGroupDao extends IdEntityDao<MenuDisplayGroup> {

    /**
     * Shared by createTable and dropTable; changing it makes this DAO work on a different table.
     */
    public static final String TABLENAME = "MENU_DISPLAY_GROUP";

    /** Properties of entity MenuDisplayGroup, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public MenuDisplayGroupDao(DaoConfig config) {
        super(config);
    }
    
    public MenuDisplayGroupDao(DaoConfig config, DaoSession daoSession) {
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

    /**
     * Called by readEntity once per loaded row, with the id readKey read, null if "_id" is NULL.
     */
    @Override
    protected MenuDisplayGroup newEntity(Long id) {
        return new MenuDisplayGroup(id);
    }

}
