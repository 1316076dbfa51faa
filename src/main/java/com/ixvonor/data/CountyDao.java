package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "COUNTY".
*/
public class CountyDao extends IdEntityDao<County> {

    /**
     * Given to both the create and drop helpers, so the table created is the same one dropped.
     */
    public static final String TABLENAME = "COUNTY";

    /** Properties of entity County, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public CountyDao(DaoConfig config) {
        super(config);
    }
    
    public CountyDao(DaoConfig config, DaoSession daoSession) {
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
    protected County newEntity(Long id) {
        // Factory used by the base DAO so loaded rows come back as County, not a bare IdEntity.
        return new County(id);
    }

}
