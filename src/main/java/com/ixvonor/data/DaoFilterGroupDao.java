package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DAO_FILTER_GROUP".
*/
public class DaoFilterGroupDao extends IdEntityDao<DaoFilterGroup> {

    public static final String TABLENAME = "DAO_FILTER_GROUP";

    /** Properties of entity DaoFilterGroup, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0, primary key, column "_id"; this is the table's only column, so the base DAO
         * needs nothing else.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public DaoFilterGroupDao(DaoConfig config) {
        super(config);
    }
    
    public DaoFilterGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Only the table name is passed; the shared base builds the statement itself.
        createTable(db, TABLENAME, ifNotExists);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, TABLENAME, ifExists);
    }

    /**
     * The base DAO builds rows of this concrete type only through this factory, given the id it
     * read.
     */
    @Override
    protected DaoFilterGroup newEntity(Long id) {
        return new DaoFilterGroup(id);
    }

}
