package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CURRENCY".
*/
public class CurrencyDao extends IdEntityDao<Currency> {

    /**
     * Given to both the create and drop helpers, so the table created is the same one dropped.
     */
    public static final String TABLENAME = "CURRENCY";

    /** Properties of entity Currency, for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public CurrencyDao(DaoConfig config) {
        super(config);
    }
    
    public CurrencyDao(DaoConfig config, DaoSession daoSession) {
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
    protected Currency newEntity(Long id) {
        // Factory used by the base DAO so loaded rows come back as Currency, not a bare IdEntity.
        return new Currency(id);
    }

}
