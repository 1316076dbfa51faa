package com.ixvonor.data.migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketDao;
import com.ixvonor.data.DaoMaster;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.RewardItem;
import com.ixvonor.data.RewardItemDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** D2: databases of older schema versions are upgraded to DaoMaster.SCHEMA_VERSION step by step. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    /** REWARD_ITEM as it was at version 22, before the 22 to 23 and 23 to 24 steps added their columns. */
    private static final String REWARD_ITEM_V22 = "CREATE TABLE \"REWARD_ITEM\" (\"_id\" INTEGER PRIMARY KEY NOT NULL,"
            + " \"AZTEC_ID\" TEXT, \"REWARD_NAME\" TEXT, \"ITEM_PRICE\" REAL NOT NULL, \"ITEM_DISCOUNT_PERCENT\" REAL NOT NULL,"
            + " \"SELECTED\" INTEGER NOT NULL, \"BASKET_ID\" INTEGER NOT NULL)";

    /**
     * The Robolectric application. Both the hand-built old database and the upgraded one are
     * opened through it by file name.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private SQLiteDatabase createDatabase(String name) {
        // Plain Android API with no helper, so no onCreate or onUpgrade runs and the file holds
        // only what the test writes.
        return context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    private static Database upgrade(Context context, String name) {
        // getWritableDb makes the helper compare the stored user_version with SCHEMA_VERSION and
        // run its upgrade steps.
        return new UpgradeHelper(context, name, DaoMaster.SCHEMA_VERSION).getWritableDb();
    }

    /** Every table of the schema exists, each with every column that its DAO reads and writes. */
    private static void assertCurrentSchema(Database db, DaoSession session) {
        for (AbstractDao<?, ?> dao : session.getAllDaos()) {
            // LIMIT 0 fetches no rows but still reports the column set. The name is quoted as the
            // DAO DDL quotes it, and a missing table makes rawQuery throw.
            try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + dao.getTablename() + "\" LIMIT 0", null)) {
                for (Property property : dao.getProperties()) {
                    // getColumnIndex gives -1 for an absent column. The message names the table
                    // and column that failed.
                    assertTrue(dao.getTablename() + "." + property.columnName, cursor.getColumnIndex(property.columnName) != -1);
                }
            }
        }
        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) db.getRawDatabase()).getVersion());
    }

    @Test
    public void version22RewardsKeepTheirRowsAndGainTheNewColumns() {
        SQLiteDatabase old = createDatabase("v22-db");
        old.execSQL(REWARD_ITEM_V22);
        // Values follow the seven version 22 columns in order: id 3, aztec id, name, price 2.5,
        // discount 0, selected 1, basket id 9.
        old.execSQL("INSERT INTO REWARD_ITEM VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { 3, "a3", "Free coffee", 2.5, 0, 1, 9 });
        // user_version 22 makes 22 to 23 the first step. Closing the database releases the file
        // before the helper reopens it.
        old.setVersion(22);
        old.close();

        Database db = upgrade(context, "v22-db");
        DaoSession session = new DaoMaster(db).newSession();
        assertCurrentSchema(db, session);

        List<RewardItem> rewards = session.getRewardItemDao().loadAll();
        assertEquals(1, rewards.size());
        RewardItem reward = rewards.get(0);
        assertEquals("Free coffee", reward.getRewardName());
        assertEquals(2.5, reward.getItemPrice(), 0.001);
        assertEquals(9, reward.getBasketId());
        // A column added by a step holds null for a row that existed before the upgrade.
        assertNull(reward.getRewardDescription());

        // Quantity and transaction id live in columns the steps added. Updating them, clearing the
        // session and querying by TransactionId proves those columns are written and searchable on
        // disk.
        reward.setQuantity(2);
        reward.setTransactionId("t3");
        session.getRewardItemDao().update(reward);
        session.clear();
        RewardItem stored = session.getRewardItemDao().queryBuilder().where(RewardItemDao.Properties.TransactionId.eq("t3")).unique();
        assertEquals(2, stored.getQuantity());
    }

    @Test
    public void olderDatabaseIsWalkedThroughEveryStep() {
        SQLiteDatabase old = createDatabase("v18-db");
        // Creates only BASKET, with today's DDL and ifNotExists false, so REWARD_ITEM is absent
        // before the upgrade.
        BasketDao.createTable(new StandardDatabase(old), false);
        // Only these five columns are set; the rest take their defaults.
        old.execSQL("INSERT INTO BASKET (_id, TABLE_NUMBER, SALES_AREA_ID, ORDER_TYPE, TIME_SLOT) VALUES (?, ?, ?, ?, ?)", new Object[] { 4, "12", 1, 1, "" });
        old.setVersion(18);
        old.close();
        // Clears the captured log so that only messages from the upgrade are checked.
        ShadowLog.clear();

        Database db = upgrade(context, "v18-db");
        DaoSession session = new DaoMaster(db).newSession();
        // REWARD_ITEM was missing, so the first step creates it whole and the later steps add no column twice.
        assertCurrentSchema(db, session);

        // Key 4 is the row inserted before the upgrade.
        Basket basket = session.getBasketDao().load(4L);
        assertEquals("12", basket.getTableNumber());
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TXD/API")) {
            messages.add(item.msg);
        }
        // Expects one message for each version from 19 to 22. The joined list of messages is the
        // failure text, so a failure shows what was logged.
        for (int version = 19; version <= 22; version++) {
            assertTrue(messages.toString(), messages.contains("Updating database schema version to " + version + "..."));
        }
    }
}
