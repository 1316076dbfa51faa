package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "JOIN_VENUE_SERVICE_MODE".
*/
public class JoinVenueServiceModeDao extends IdEntityDao<JoinVenueServiceMode> {

    /**
     * createTable with ifNotExists false throws if a table of this name already exists.
     */
    public static final String TABLENAME = "JOIN_VENUE_SERVICE_MODE";

    /** Properties of entity JoinVenueServiceMode, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public JoinVenueServiceModeDao(DaoConfig config) {
        super(config);
    }
    
    public JoinVenueServiceModeDao(DaoConfig config, DaoSession daoSession) {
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
     * readEntity calls this per row; a new instance, keyed by the possibly null id read from
     * "_id".
     */
    @Override
    protected JoinVenueServiceMode newEntity(Long id) {
        return new JoinVenueServiceMode(id);
    }

}
