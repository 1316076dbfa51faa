/*
 * Tests the Accessor singleton against its database: the current venue, venue id and sales area
 * after start, and that a later loadVenueData leaves existing rows alone. It also tests that the
 * current basket is stored for sales area 1, survives resetCurrentBasket as the same object, and
 * after clearCurrentBasket comes back under the same id with no items. count() reads row totals
 * with raw SQL through the DAO session's database.
 */
package com.obtavo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;

import com.ixvonor.data.Basket;
import com.ixvonor.data.Venue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * S1: on start the venue data file is loaded into the database once, and its venue is current.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessorTest {

    private long count(String table) {
        // The table name is joined straight into the SQL, so only the fixed table names in this
        // class are passed; try-with-resources closes the cursor.
        try (Cursor cursor = Accessor.getCurrent().getDaoSession().getDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            // COUNT(*) always yields exactly one row, so the first row and column 0 hold the
            // total.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Test
    public void venueDataIsLoadedOnceAndCurrent() {
        Accessor accessor = Accessor.getCurrent();
        Venue venue = accessor.getCurrentVenue();
        assertNotNull(venue);
        assertEquals("The Copper Kettle", venue.getName());
        assertEquals(1L, accessor.getCurrentVenueId());
        assertEquals(Long.valueOf(1), accessor.getCurrentSalesArea().getId());
        // These totals serve as the baseline for the second load; only the product count is
        // checked against a fixed number.
        long products = count("AZTEC_PRODUCT");
        long choices = count("AZTEC_CHOICE");
        assertEquals(13, products);

        // A second start does not load the file again: a changed row stays as it is.
        accessor.getDaoSession().getDatabase().execSQL("UPDATE VENUE SET NAME = ? WHERE _id = ?", new Object[]{"Renamed", 1});
        // The raw UPDATE bypasses the session, so its cache is cleared so that getCurrentVenue
        // reads the changed row instead of an entity loaded before the update.
        accessor.getDaoSession().clear();
        accessor.loadVenueData();
        assertEquals("Renamed", accessor.getCurrentVenue().getName());
        // Equal totals show that the second load added no duplicate products or choices.
        assertEquals(products, count("AZTEC_PRODUCT"));
        assertEquals(choices, count("AZTEC_CHOICE"));
    }

    @Test
    public void currentBasketIsStoredForTheSalesAreaAndKeptAcrossReset() {
        Accessor accessor = Accessor.getCurrent();
        Basket basket = accessor.getCurrentBasket();
        // A non-null id means the basket has a database row.
        assertNotNull(basket.getId());
        assertEquals(Long.valueOf(1), basket.getSalesAreaId());
        // Set only on the object in memory, to see whether the next steps keep this object or
        // build a new one.
        basket.basketResponseId = "priced";

        accessor.resetCurrentBasket();
        // Reset hands back the very same instance, so the in-memory field survives it.
        assertSame(basket, accessor.getCurrentBasket());
        assertEquals("priced", accessor.getCurrentBasket().basketResponseId);

        accessor.clearCurrentBasket();
        Basket reloaded = accessor.getCurrentBasket();
        // Clearing keeps the basket's row and id but leaves it with no items.
        assertEquals(basket.getId(), reloaded.getId());
        assertEquals(0, reloaded.getItems().size());
    }
}
