package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MENU_DISPLAY_GROUP_ITEM".
*/
public class MenuDisplayGroupItemDao extends IdEntityDao<MenuDisplayGroupItem> {

    /**
     * Inserted inside double quotes into the table SQL, so it must not contain a double quote.
     */
    public static final String TABLENAME = "MENU_DISPLAY_GROUP_ITEM";

    /** Properties of entity MenuDisplayGroupItem, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 on "_id" matches bindValues, which binds parameter 1, and readKey, which reads
         * offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public MenuDisplayGroupItemDao(DaoConfig config) {
        super(config);
    }
    
    public MenuDisplayGroupItemDao(DaoConfig config, DaoSession daoSession) {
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
    protected MenuDisplayGroupItem newEntity(Long id) {
        return new MenuDisplayGroupItem(id);
    }

}
