package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "HOME_PAGE".
*/
public class HomePageDao extends IdEntityDao<HomePage> {

    public static final String TABLENAME = "HOME_PAGE";

    /** Properties of entity HomePage, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The only property; adding a column needs changes in IdEntityDao, whose bindValues is
         * final.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public HomePageDao(DaoConfig config) {
        super(config);
    }
    
    public HomePageDao(DaoConfig config, DaoSession daoSession) {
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
     * Called by readEntity for every row loaded, with the id read from "_id", which may be null.
     */
    @Override
    protected HomePage newEntity(Long id) {
        return new HomePage(id);
    }

}
