/*
 * Checks the database layer under Robolectric in four ways. UpgradeHelper must build a fresh
 * database at SCHEMA_VERSION with a table for each of the 57 DAOs. A basket saved through the
 * session's DAOs must reload with its nested items, vouchers and rewards, and emptyBasket must
 * delete all of those rows. A basket built from an order JSON must survive a Parcel round trip.
 * DaoLapse must skip a prompt while its stored time is recent. Every test except the schema test
 * uses the DaoSession that Accessor holds for the started application.
 */
package com.ixvonor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.ixvonor.data.migrations.UpgradeHelper;
import com.ixvonor.lapsed.constants.LocationWarningRunnable;
import com.obtavo.model.Accessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D1: the schema, and a basket with its items, choices, vouchers and rewards (venue from assets/venue.json). */
@RunWith(RobolectricTestRunner.class)
public class BasketDataTest {

    /**
     * Taken from Accessor in setUp. The basket and lapse tests write through it, and the basket
     * test clears its identity scope to force a reload.
     */
    private DaoSession session;

    @Before
    public void setUp() {
        // The application opens the database and loads the venue data, as at every start.
        RuntimeEnvironment.getApplication();
        // Read only after the application exists, so the session belongs to the database that the
        // application has just opened.
        session = Accessor.getCurrent().getDaoSession();
    }

    /** The table names of a database. */
    static Set<String> tables(Database db) {
        Set<String> tables = new HashSet<>();
        // The type is bound as a query parameter, and try-with-resources closes the cursor even if
        // a row read throws. The set holds names, so each table appears once.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" })) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        return tables;
    }

    @Test
    public void freshDatabaseHasEveryTableOfDaoMaster() {
        // Uses its own database name, so the check runs on a newly created file rather than the
        // one setUp loaded. getWritableDb creates the file at SCHEMA_VERSION.
        Database db = new UpgradeHelper(RuntimeEnvironment.getApplication(), "fresh-db", DaoMaster.SCHEMA_VERSION).getWritableDb();

        Set<String> tables = tables(db);
        DaoSession fresh = new DaoMaster(db).newSession();
        // Pins the number of DAOs in DaoMaster, so an entity added or removed there changes this
        // count.
        assertEquals(57, fresh.getAllDaos().size());
        for (AbstractDao<?, ?> dao : fresh.getAllDaos()) {
            // The table name is the failure message, so a failure shows which table is missing.
            assertTrue(dao.getTablename(), tables.contains(dao.getTablename()));
        }
        // Casts the raw handle to the Android SQLiteDatabase to read user_version, which must
        // equal the version given to UpgradeHelper.
        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) db.getRawDatabase()).getVersion());
    }

    @Test
    public void basketKeepsItsItemsChoicesVouchersAndRewardsUntilEmptied() {
        Basket basket = Accessor.getCurrent().getCurrentBasket();
        // The parent line is tied to the basket. Its id stays null until insert assigns one, and
        // the two children below read that id through fish.getId().
        BasketItem fish = new BasketItem(null, basket.getId(), null, "102/2", null, 1, 2, 11L, 2, null, null, null, false, new Date());
        session.getBasketItemDao().insert(fish);
        // Children carry a null basket id and point at the parent instead, so they are reached
        // only through getChildren. That is why the reloaded basket lists a single item.
        session.getBasketItemDao().insert(new BasketItem(null, null, fish.getId(), "301/11", null, null, 1, null, 0, null, 0, 201L, true, new Date()));
        session.getBasketItemDao().insert(new BasketItem(null, null, fish.getId(), "304/14", null, null, 1, null, 0, null, 1, 202L, false, new Date()));
        session.getDaoVoucherDao().insert(new DaoVoucher(null, basket.getId(), "SAVE5", "Five off", "discount", 5, 1));
        RewardItem reward = new RewardItem();
        // The reward's id is set by hand, unlike the items, whose ids come from insert.
        reward.setId(7);
        reward.setRewardName("Free coffee");
        reward.setTransactionId("t7");
        reward.setBasketId(basket.getId());
        session.getRewardItemDao().insert(reward);

        // Load everything back from the database.
        Accessor.getCurrent().clearCurrentBasket();
        // Clearing both the cached basket and greenDAO's identity scope makes the next
        // getCurrentBasket read rows from the database instead of returning the objects just
        // inserted.
        session.clear();
        Basket loaded = Accessor.getCurrent().getCurrentBasket();
        // The same id shows the existing basket was reloaded and no new one was created.
        assertEquals(basket.getId(), loaded.getId());

        assertEquals(1, loaded.getItems().size());
        BasketItem item = loaded.getItems().get(0);
        // The name, group id 11 and "Mains" come from the venue data, looked up through the uid
        // "102/2".
        assertEquals("Fish and Chips", item.getDisplayRecord().getDisplayName());
        assertEquals(11, item.getBasketGroupId());
        assertEquals("Mains", item.getBasketGroupName());
        assertEquals(2, item.getChildren().size());
        assertEquals("Mushy Peas", item.getChildren().get(0).getDisplayRecord().getDisplayName());
        // Regular portion 12.50 plus the curry sauce's 0.75 supplement, twice.
        assertEquals(13.25, item.getItemCost(), 0.001);
        // The basket total is the item cost times the parent's quantity: 13.25 × 2 = 26.50.
        assertEquals(26.50, loaded.getBasketCost(), 0.001);
        assertEquals("SAVE5", loaded.getVouchers().get(0).getVoucherCode());
        assertEquals("Free coffee", loaded.getRewards().get(0).getRewardName());

        // The three counts below go through the DAOs, so they prove that emptying deletes the
        // rows, not just the in-memory list.
        loaded.emptyBasket();

        assertEquals(0, session.getBasketItemDao().count());
        assertEquals(0, session.getDaoVoucherDao().count());
        assertEquals(0, session.getRewardItemDao().count());
        assertTrue(loaded.getItems().isEmpty());
    }

    @Test
    public void pastOrderKeepsItsChoiceLinesThroughAParcel() throws Exception {
        // The keys are unquoted and the strings single-quoted, which org.json's lenient parser
        // accepts. basketTotal equals the single item's tariffPrice.
        JSONObject order = new JSONObject("{basketId: 'b1', basketTotal: 13.25, salesAreaId: 1,"
                + " orderTimestamp: '2024-05-01T12:30:00', moaOrderIdentifier: 'M1', accountNumber: 42, venueId: 1,"
                + " basket: [{id: 5, ingredientId: 102, displayRecordId: 2, portionTypeId: 1, quantity: 1, courseId: 11,"
                + " tariffPrice: 13.25, eposName: 'FISH CHIPS', choiceLines: ["
                + "{ingredientId: 301, displayRecordId: 11, choiceId: 201, choiceIndex: 0, quantity: 1},"
                + "{ingredientId: 304, displayRecordId: 14, choiceId: 202, choiceIndex: 1, quantity: 1}]}],"
                + " voucherLines: [{voucher: {voucherCode: 'SAVE5', name: 'Five off', type: 'discount'}, Amount: 5}]}");
        // Builds a basket in memory from the order; each basket entry becomes an item whose
        // choiceLines become its children.
        Basket basket = Basket.createOrderBasket(order);

        Parcel parcel = Parcel.obtain();
        // Writing and then reading exercises Basket's Parcelable code. setDataPosition(0) rewinds
        // so the read starts at the written object, and recycle comes only after the copy has been
        // taken.
        parcel.writeParcelable(basket, 0);
        parcel.setDataPosition(0);
        Basket copy = parcel.readParcelable(Basket.class.getClassLoader());
        parcel.recycle();

        BasketItem item = copy.getItems().get(0);
        assertEquals(2, item.getChildren().size());
        // Mushy peas is the default choice of its group.
        assertTrue(item.getChildren().get(0).getIsDefault());
        // The second child keeps the uid made from its ingredientId 304 and displayRecordId 14,
        // and its order among the children.
        assertEquals("304/14", item.getChildren().get(1).getDisplayRecordUId());
        // This price comes from the tariffPrice in the order JSON, with no database lookup.
        assertEquals(13.25, item.getItemCostFromBasketApiResponse(), 0.001);
        assertEquals("SAVE5", copy.getVouchers().get(0).getVoucherCode());
        // The parcelled copy has no DAO session. Attaching one lets getItemCost price the item
        // from venue data, which must agree with the response's 13.25.
        item.__setDaoSession(session);
        assertEquals(13.25, item.getItemCost(), 0.001);
    }

    @Test
    public void locationPromptIsSkippedWhileAConfirmationLasts() {
        final List<String> calls = new ArrayList<>();
        // The anonymous subclass records which path each handle call takes. The null constructor
        // argument means there is no activity.
        LocationWarningRunnable prompt = new LocationWarningRunnable(null) {
            @Override
            public void onPositiveButton() {
                calls.add("go on");
            }

            @Override
            public void onDialogFailed() {
                // Without an activity, run() lands here instead of showing the prompt.
                calls.add("prompt");
            }

            @Override
            public String getNegativeString() {
                return "Cancel";
            }

            @Override
            public String getNeutralString() {
                return "";
            }

            @Override
            public String getPositiveString() {
                return "Proceed";
            }
        };

        // With no renewal stored yet, the first call reaches the prompt.
        DaoLapse.handle(session, prompt);
        // renew stores the current time for LOCATION_WARNING, so the next handle skips the prompt
        // and calls onPositiveButton directly.
        DaoLapse.renew(session, DaoLapse.LOCATION_WARNING);
        DaoLapse.handle(session, prompt);
        // Overwrites the renewed row with a time one millisecond older than LOCATION_WARNING_LAPSE
        // allows, so the third call prompts again.
        session.getDaoLapseDao().insertOrReplace(new DaoLapse(DaoLapse.LOCATION_WARNING, System.currentTimeMillis() - DaoLapse.LOCATION_WARNING_LAPSE - 1));
        DaoLapse.handle(session, prompt);

        assertEquals(Arrays.asList("prompt", "go on", "prompt"), calls);
    }
}
