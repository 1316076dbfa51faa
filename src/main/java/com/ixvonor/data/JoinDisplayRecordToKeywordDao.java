package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "JOIN_DISPLAY_RECORD_TO_KEYWORD".
*/
public class JoinDisplayRecordToKeywordDao extends IdEntityDao<JoinDisplayRecordToKeyword> {

    /**
     * dropTable with ifExists false fails on a database that lacks this table.
     */
    public static final String TABLENAME = "JOIN_DISPLAY_RECORD_TO_KEYWORD";

    /** Properties of entity JoinDisplayRecordToKeyword, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Primary key property on column "_id", the table's only column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public JoinDisplayRecordToKeywordDao(DaoConfig config) {
        super(config);
    }
    
    public JoinDisplayRecordToKeywordDao(DaoConfig config, DaoSession daoSession) {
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
     * Returns a new instance per row read; the entity has no field besides the id to fill.
     */
    @Override
    protected JoinDisplayRecordToKeyword newEntity(Long id) {
        return new JoinDisplayRecordToKeyword(id);
    }

}
