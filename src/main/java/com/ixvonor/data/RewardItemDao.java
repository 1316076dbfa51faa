/*
 * Maps RewardItem objects to rows of the REWARD_ITEM table through greenDAO's AbstractDao
 * callbacks. Each column's position is fixed by the Properties ordinals: createTable declares the
 * columns in that order, bindValues writes them to SQL parameters at ordinal plus one, and both
 * readEntity variants read them from a cursor at offset plus ordinal, so all four must change
 * together. Booleans are stored as 0 or 1 integers and TEXT columns may hold NULL, while the
 * numeric columns are NOT NULL. _queryBasket_Rewards builds one parameterized query on first use,
 * caches it, and lists the rows whose BASKET_ID matches a given basket.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "REWARD_ITEM".
*/
public class RewardItemDao extends AbstractDao<RewardItem, Long> {

    public static final String TABLENAME = "REWARD_ITEM";

    /**
     * Properties of entity RewardItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in column _id and mapped to a primitive long, so an
         * entity always carries some id value; each ordinal here is also the column's index in a
         * cursor and, plus one, its bind position.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property RewardId = new Property(1, String.class, "rewardId", false, "REWARD_ID");
        public final static Property AztecId = new Property(2, String.class, "aztecId", false, "AZTEC_ID");
        public final static Property RewardName = new Property(3, String.class, "rewardName", false, "REWARD_NAME");
        public final static Property ItemPrice = new Property(4, double.class, "itemPrice", false, "ITEM_PRICE");
        public final static Property ItemDiscountPercent = new Property(5, double.class, "itemDiscountPercent", false, "ITEM_DISCOUNT_PERCENT");
        public final static Property Selected = new Property(6, boolean.class, "selected", false, "SELECTED");
        public final static Property IsUnlimited = new Property(7, boolean.class, "isUnlimited", false, "IS_UNLIMITED");
        /**
         * Holds the id of the owning basket; _queryBasket_Rewards filters on this column.
         */
        public final static Property BasketId = new Property(8, long.class, "basketId", false, "BASKET_ID");
        public final static Property RewardDescription = new Property(9, String.class, "rewardDescription", false, "REWARD_DESCRIPTION");
        public final static Property AvailableToDate = new Property(10, String.class, "availableToDate", false, "AVAILABLE_TO_DATE");
        public final static Property Quantity = new Property(11, int.class, "quantity", false, "QUANTITY");
        public final static Property Balance = new Property(12, double.class, "balance", false, "BALANCE");
        public final static Property DisplayReward = new Property(13, boolean.class, "displayReward", false, "DISPLAY_REWARD");
        public final static Property Cost = new Property(14, double.class, "cost", false, "COST");
        public final static Property TransactionId = new Property(15, String.class, "transactionId", false, "TRANSACTION_ID");
        public final static Property CostType = new Property(16, String.class, "costType", false, "COST_TYPE");
        public final static Property Type = new Property(17, String.class, "type", false, "TYPE");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Built once, on the first call to _queryBasket_Rewards, while holding the lock on this DAO,
     * then reused with a new parameter value on each call.
     */
    private Query<RewardItem> basket_RewardsQuery;

    public RewardItemDao(DaoConfig config) {
        super(config);
    }
    
    public RewardItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, so
        // running it on an existing database doesn't fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"REWARD_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"REWARD_ID\" TEXT," + // 1: rewardId
                "\"AZTEC_ID\" TEXT," + // 2: aztecId
                "\"REWARD_NAME\" TEXT," + // 3: rewardName
                "\"ITEM_PRICE\" REAL NOT NULL ," + // 4: itemPrice
                "\"ITEM_DISCOUNT_PERCENT\" REAL NOT NULL ," + // 5: itemDiscountPercent
                "\"SELECTED\" INTEGER NOT NULL ," + // 6: selected
                "\"IS_UNLIMITED\" INTEGER NOT NULL ," + // 7: isUnlimited
                "\"BASKET_ID\" INTEGER NOT NULL ," + // 8: basketId
                "\"REWARD_DESCRIPTION\" TEXT," + // 9: rewardDescription
                "\"AVAILABLE_TO_DATE\" TEXT," + // 10: availableToDate
                "\"QUANTITY\" INTEGER NOT NULL ," + // 11: quantity
                "\"BALANCE\" REAL NOT NULL ," + // 12: balance
                "\"DISPLAY_REWARD\" INTEGER NOT NULL ," + // 13: displayReward
                "\"COST\" REAL NOT NULL ," + // 14: cost
                "\"TRANSACTION_ID\" TEXT," + // 15: transactionId
                "\"COST_TYPE\" TEXT," + // 16: costType
                "\"TYPE\" TEXT);"); // 17: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that isn't there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REWARD_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RewardItem entity) {
        // Clearing first matters because null strings are skipped rather than bound: on a reused
        // statement a skipped parameter would otherwise keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();
        // Parameter positions are the Properties ordinal plus one because SQL parameters are
        // 1-based; id (ordinal 0) goes to position 1 and type (ordinal 17) to position 18.
        stmt.bindLong(1, entity.getId());
 
        String rewardId = entity.getRewardId();
        if (rewardId != null) {
            stmt.bindString(2, rewardId);
        }
 
        String aztecId = entity.getAztecId();
        if (aztecId != null) {
            stmt.bindString(3, aztecId);
        }
 
        String rewardName = entity.getRewardName();
        if (rewardName != null) {
            stmt.bindString(4, rewardName);
        }
        stmt.bindDouble(5, entity.getItemPrice());
        stmt.bindDouble(6, entity.getItemDiscountPercent());
        // Booleans are written as 1 or 0 to match the INTEGER NOT NULL columns; readEntity turns
        // any nonzero value back into true.
        stmt.bindLong(7, entity.getSelected() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsUnlimited() ? 1L: 0L);
        stmt.bindLong(9, entity.getBasketId());
 
        String rewardDescription = entity.getRewardDescription();
        if (rewardDescription != null) {
            stmt.bindString(10, rewardDescription);
        }
 
        String availableToDate = entity.getAvailableToDate();
        if (availableToDate != null) {
            stmt.bindString(11, availableToDate);
        }
        stmt.bindLong(12, entity.getQuantity());
        stmt.bindDouble(13, entity.getBalance());
        stmt.bindLong(14, entity.getDisplayReward() ? 1L: 0L);
        stmt.bindDouble(15, entity.getCost());
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(16, transactionId);
        }
 
        String costType = entity.getCostType();
        if (costType != null) {
            stmt.bindString(17, costType);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(18, type);
        }
    }

    /**
     * Same mapping as the DatabaseStatement variant above, for Android's own statement type; the
     * two must stay identical whenever a column changes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RewardItem entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String rewardId = entity.getRewardId();
        if (rewardId != null) {
            stmt.bindString(2, rewardId);
        }
 
        String aztecId = entity.getAztecId();
        if (aztecId != null) {
            stmt.bindString(3, aztecId);
        }
 
        String rewardName = entity.getRewardName();
        if (rewardName != null) {
            stmt.bindString(4, rewardName);
        }
        stmt.bindDouble(5, entity.getItemPrice());
        stmt.bindDouble(6, entity.getItemDiscountPercent());
        stmt.bindLong(7, entity.getSelected() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsUnlimited() ? 1L: 0L);
        stmt.bindLong(9, entity.getBasketId());
 
        String rewardDescription = entity.getRewardDescription();
        if (rewardDescription != null) {
            stmt.bindString(10, rewardDescription);
        }
 
        String availableToDate = entity.getAvailableToDate();
        if (availableToDate != null) {
            stmt.bindString(11, availableToDate);
        }
        stmt.bindLong(12, entity.getQuantity());
        stmt.bindDouble(13, entity.getBalance());
        stmt.bindLong(14, entity.getDisplayReward() ? 1L: 0L);
        stmt.bindDouble(15, entity.getCost());
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(16, transactionId);
        }
 
        String costType = entity.getCostType();
        if (costType != null) {
            stmt.bindString(17, costType);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(18, type);
        }
    }

    @Override
    protected final void attachEntity(RewardItem entity) {
        super.attachEntity(entity);
        // The base class attaches the entity first, then the entity is given the session this DAO
        // was built with.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column, the first of this entity's columns; offset is where those
        // columns begin in the cursor row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RewardItem readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns read at offset plus ordinal; TEXT columns check isNull
        // so SQL NULL becomes a Java null, while numeric and boolean columns are read directly
        // because the schema makes them NOT NULL. For example, with offset 3 the quantity (ordinal
        // 11) comes from cursor column 14.
        RewardItem entity = new RewardItem( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // rewardId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // aztecId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // rewardName
            cursor.getDouble(offset + 4), // itemPrice
            cursor.getDouble(offset + 5), // itemDiscountPercent
            cursor.getShort(offset + 6) != 0, // selected
            cursor.getShort(offset + 7) != 0, // isUnlimited
            cursor.getLong(offset + 8), // basketId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // rewardDescription
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // availableToDate
            cursor.getInt(offset + 11), // quantity
            cursor.getDouble(offset + 12), // balance
            cursor.getShort(offset + 13) != 0, // displayReward
            cursor.getDouble(offset + 14), // cost
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // transactionId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // costType
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RewardItem entity, int offset) {
        // Refills an existing entity in place, using the same column order and null handling as
        // the readEntity that builds a new entity.
        entity.setId(cursor.getLong(offset + 0));
        entity.setRewardId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAztecId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRewardName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setItemPrice(cursor.getDouble(offset + 4));
        entity.setItemDiscountPercent(cursor.getDouble(offset + 5));
        entity.setSelected(cursor.getShort(offset + 6) != 0);
        entity.setIsUnlimited(cursor.getShort(offset + 7) != 0);
        entity.setBasketId(cursor.getLong(offset + 8));
        entity.setRewardDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAvailableToDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setQuantity(cursor.getInt(offset + 11));
        entity.setBalance(cursor.getDouble(offset + 12));
        entity.setDisplayReward(cursor.getShort(offset + 13) != 0);
        entity.setCost(cursor.getDouble(offset + 14));
        entity.setTransactionId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCostType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setType(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RewardItem entity, long rowId) {
        // Copies SQLite's row id into the entity after an insert; because _id is an INTEGER
        // PRIMARY KEY, that row id is the value of _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RewardItem entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(RewardItem entity) {
        // Always throws: the id is a primitive long, so it has no null state that could show
        // whether a key has been assigned.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }
    
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that existing rows of this entity may be updated.
        return true;
    }
    
    /** Internal query to resolve the rewards belonging to a basket. */
    public List<RewardItem> _queryBasket_Rewards(long basketId) {
        // The lock lets only one thread build and store the shared query; once it is set, later
        // calls skip the build.
        synchronized (this) {
            if (basket_RewardsQuery == null) {
                QueryBuilder<RewardItem> queryBuilder = queryBuilder();
                // eq(null) only creates a placeholder parameter at index 0; the real basket id is
                // set on each call below.
                queryBuilder.where(Properties.BasketId.eq(null));
                basket_RewardsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // here can't change the value another thread is running with. For example, basketId 7
        // returns every row whose BASKET_ID is 7, or an empty list if none match.
        Query<RewardItem> query = basket_RewardsQuery.forCurrentThread();
        query.setParameter(0, basketId);
        return query.list();
    }

}
