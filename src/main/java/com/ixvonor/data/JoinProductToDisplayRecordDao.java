package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "JOIN_PRODUCT_TO_DISPLAY_RECORD".
*/
public class JoinProductToDisplayRecordDao extends IdEntityDao<JoinProductToDisplayRecord> {

    /**
     * Pasted inside double quotes into CREATE and DROP SQL; it must stay a plain identifier.
     */
    public static final String TABLENAME = "JOIN_PRODUCT_TO_DISPLAY_RECORD";

    /** Properties of entity JoinProductToDisplayRecord, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public JoinProductToDisplayRecordDao(DaoConfig config) {
        super(config);
    }
    
    public JoinProductToDisplayRecordDao(DaoConfig config, DaoSession daoSession) {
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
     * Called once per loaded row with the id readKey returned, which is null for a NULL "_id".
     */
    @Override
    protected JoinProductToDisplayRecord newEntity(Long id) {
        return new JoinProductToDisplayRecord(id);
    }

}
