/*
 * Maps JoinChoiceToChoiceGroupDisplayRecord entities to the
 * JOIN_CHOICE_TO_CHOICE_GROUP_DISPLAY_RECORD table using the id-only logic of IdEntityDao. It
 * fixes only the table name, which it passes to the shared static create and drop helpers. It also
 * builds the entity from the key in newEntity.
 */
package com.ixvonor.data;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "JOIN_CHOICE_TO_CHOICE_GROUP_DISPLAY_RECORD".
*/
public class JoinChoiceToChoiceGroupDisplayRecordDao extends IdEntityDao<JoinChoiceToChoiceGroupDisplayRecord> {

    public static final String TABLENAME = "JOIN_CHOICE_TO_CHOICE_GROUP_DISPLAY_RECORD";

    /** Properties of entity JoinChoiceToChoiceGroupDisplayRecord, for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Index 0 and column name _id must match the single column that IdEntityDao.createTable
         * declares and readKey reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public JoinChoiceToChoiceGroupDisplayRecordDao(DaoConfig config) {
        super(config);
    }
    
    public JoinChoiceToChoiceGroupDisplayRecordDao(DaoConfig config, DaoSession daoSession) {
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
    protected JoinChoiceToChoiceGroupDisplayRecord newEntity(Long id) {
        return new JoinChoiceToChoiceGroupDisplayRecord(id);
    }

}
