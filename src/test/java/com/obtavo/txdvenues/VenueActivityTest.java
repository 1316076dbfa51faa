/*
 * Robolectric tests drive the app's start, venue list and venue screens against a StubServer that
 * is started before each test and stopped after it. The funnel log is reset each time, so a test
 * can check events by their position. open builds a VenueActivity from an intent and takes it
 * through setup. content drains the main looper before reading the fragment in the content frame,
 * so pending fragment transactions are committed first. The tests cover routing by the stored
 * start choice, the tap from the list to home and menu, each rear menu entry when signed out and
 * signed in, and the intent extras that pick the first fragment, the auto-launched screens and the
 * prompts.
 */
package com.obtavo.txdvenues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alnomex.loyalty.loyaltycardscreen.mvp.view.LoyaltyCardFragment;
import com.alnomex.paymybill.tablescreen.mvp.view.SelectTableActivity;
import com.ixvonor.activity.signup.NativeRegistrationActivity;
import com.ixvonor.activity.signup.NativeSignInActivity;
import com.ixvonor.data.Basket;
import com.ixvonor.data.DaoAppSetting;
import com.ixvonor.fragment.app.SettingsFragment;
import com.ixvonor.fragment.user.VaultFragment;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.fragments.user.UserOrdersFragment;
import com.obtavo.txdvenues.fragments.venue.HomeFragment;
import com.obtavo.txdvenues.fragments.venue.MenuListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

/**
 * S1, S2: the start and the venue screen with its rear menu; S3, S4: the start's choice, the
 * venue list and the venue's home.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(new StubServer());
        // Clears the recorded events so that checks such as events.get(0) see only what this test
        // logged.
        TestSupport.resetFunnel();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test's startServer begins with this server
        // stopped.
        server.stop();
    }

    private static VenueActivity open(Intent intent) {
        return Robolectric.buildActivity(VenueActivity.class, intent).setup().get();
    }

    private static Fragment content(VenueActivity venue) {
        // Without this idle, findFragmentById can still return the fragment from before the last
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        return venue.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void startFollowsTheStoredChoiceAndLogsStepOne() {
        // The single global settings row is loaded once, then changed and saved again for each
        // choice in the loop.
        DaoAppSetting setting = Accessor.getCurrent().getDaoSession().getDaoAppSettingDao().load(DaoAppSetting.GLOBAL_SETTING_ID);
        // None stored: the settings file's default, browse_all.
        String[] choices = {null, "nearby", "browse_all", "favourites", "nearest"};
        // Paired with choices by index: no choice and browse_all both lead to the venue list,
        // nearby leads to its own list, and favourites and nearest open the venue screen directly.
        Class<?>[] screens = {VenueListActivity.class, NearbyVenueListActivity.class, VenueListActivity.class, VenueActivity.class, VenueActivity.class};
        Intent next = null;
        // Each pass builds a new StartActivity, which must finish itself after starting the next
        // screen; the choice is the assertion message, so a failure names the choice that broke.
        for (int i = 0; i < choices.length; i++) {
            setting.setOpenAppWith(choices[i]);
            Accessor.getCurrent().getDaoSession().getDaoAppSettingDao().update(setting);
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            assertTrue(start.isFinishing());
            next = shadowOf(start).getNextStartedActivity();
            assertEquals(choices[i], screens[i].getName(), next.getComponent().getClassName());
        }

        // After the loop, next holds the intent from the last choice, nearest, so this is the
        // venue screen that StartActivity itself launched.
        VenueActivity venue = open(next);
        assertEquals("The Copper Kettle", venue.getSupportActionBar().getTitle());
        assertTrue(content(venue) instanceof HomeFragment);
        assertFalse(venue.isRearMenuOpen());
        // Step 1 must be the first event since the reset in setUp; step 5 only has to appear
        // somewhere in the log.
        List<String> events = TestSupport.events();
        assertEquals("step_1_open_app", events.get(0));
        assertTrue(events.contains("step_5_menu"));
    }

    @Test
    public void aVenueListTapOpensThatVenuesHomeWhoseOrderAndPayShowsTheMenu() {
        // Cleared before the tap so that the id 1 checked afterwards can only have been set by the
        // click.
        Accessor.getCurrent().getPreferences().setSalesAreaId(-1);
        VenueListActivity list = Robolectric.buildActivity(VenueListActivity.class).setup().get();
        ListView venues = list.findViewById(R.id.lv_venues);
        assertEquals(1, venues.getAdapter().getCount());
        // Each list entry is one string: the venue name and its address joined by a newline.
        assertEquals("The Copper Kettle\n12 Mill Lane", venues.getAdapter().getItem(0));
        shadowOf(venues).performItemClick(0);
        assertEquals(1L, Accessor.getCurrent().getCurrentSalesArea().getId().longValue());
        Intent next = shadowOf(list).getNextStartedActivity();
        // With no fragment extra, the venue screen falls back to its home fragment, as checked
        // below.
        assertFalse(next.hasExtra("fragment"));
        assertEquals("step_2_venue_list", TestSupport.events().get(1));

        VenueActivity venue = open(next);
        assertTrue(content(venue) instanceof HomeFragment);
        assertEquals("The Copper Kettle", ((TextView) venue.findViewById(R.id.txt_homeVenueName)).getText().toString());
        // The mode is set to click and collect first, so the check after the click shows that
        // Order and Pay switched it rather than leaving a default.
        Accessor.getCurrent().setOrderingMode(Basket.EOrderingMode.CLICK_AND_COLLECT);
        venue.findViewById(R.id.btn_homeOrderAndPay).performClick();
        assertTrue(content(venue) instanceof MenuListFragment);
        assertEquals(Basket.EOrderingMode.ORDER_AND_PAY, Accessor.getCurrent().getOrderingMode());
        ListView menu = venue.findViewById(R.id.lv_menu);
        // The menu list starts with a course header row and then that course's items.
        assertEquals("STARTERS", menu.getAdapter().getItem(0));
        assertEquals("Soup of the Day", menu.getAdapter().getItem(1));
        assertEquals("15 mins", ((TextView) venue.findViewById(R.id.txtWaitTimeIndicator)).getText().toString());
        assertEquals(View.VISIBLE, venue.findViewById(R.id.rl_waitTime).getVisibility());
    }

    /** Clicks a rear menu entry and returns the screen it started, or null. */
    private static Intent click(VenueActivity venue, int entry) {
        // Each entry must close the menu again, which the assert below checks.
        // getNextStartedActivity removes the intent it returns, so each call sees only what its
        // own click started. Entries that swap the content fragment return null.
        venue.openRearMenu();
        venue.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(venue.isRearMenuOpen());
        return shadowOf(venue).getNextStartedActivity();
    }

    @Test
    public void eachRearMenuEntryOpensItsScreen() {
        VenueActivity venue = open(new Intent(RuntimeEnvironment.getApplication(), VenueActivity.class));
        // No token is set in this test, so the menu is in its signed-out state: payment methods
        // hidden and the account entry reads Sign In.
        assertEquals(View.GONE, venue.findViewById(R.id.txt_rearMenuPaymentMethods).getVisibility());
        assertEquals("Sign In", ((TextView) venue.findViewById(R.id.txt_rearMenuAccount)).getText().toString());
        assertEquals(NativeSignInActivity.class.getName(), click(venue, R.id.txt_rearMenuAccount).getComponent().getClassName());

        assertEquals(BasketActivity.class.getName(), click(venue, R.id.txt_rearMenuBasket).getComponent().getClassName());
        assertEquals(SelectTableActivity.class.getName(), click(venue, R.id.txt_rearMenuPayMyBill).getComponent().getClassName());
        // Orders and the loyalty card replace the content frame instead of starting a screen, so
        // the result is read with content.
        click(venue, R.id.txt_rearMenuOrders);
        assertTrue(content(venue) instanceof UserOrdersFragment);
        assertEquals("My Orders", venue.getSupportActionBar().getTitle());
        click(venue, R.id.txt_rearMenuLoyaltyCard);
        assertTrue(content(venue) instanceof LoyaltyCardFragment);

        // Signed in: payment methods, and the account in update mode.
        Accessor.getCurrent().getPreferences().setXAuthToken("a-token");
        // A new venue screen is built after the token is set, so its rear menu is created in the
        // signed-in state.
        venue = Robolectric.buildActivity(VenueActivity.class).setup().get();
        assertEquals("My Account", ((TextView) venue.findViewById(R.id.txt_rearMenuAccount)).getText().toString());
        assertTrue(click(venue, R.id.txt_rearMenuAccount).getBooleanExtra(NativeRegistrationActivity.KEY_EXTRAS_IS_UPDATE_DETAILS, false));
        click(venue, R.id.txt_rearMenuPaymentMethods);
        assertTrue(content(venue) instanceof VaultFragment);
        // Signing out closes the payment methods (VaultFragment calls finishContentFrame).
        click(venue, R.id.txt_rearMenuSignOut);
        assertFalse(Accessor.getCurrent().isSignedIn());
        assertTrue(content(venue) instanceof MenuListFragment);
        assertEquals("The Copper Kettle", venue.getSupportActionBar().getTitle());
        // Once signed out, the payment methods entry is hidden again on the same screen.
        assertEquals(View.GONE, venue.findViewById(R.id.txt_rearMenuPaymentMethods).getVisibility());
        click(venue, R.id.txt_rearMenuSettings);
        assertTrue(content(venue) instanceof SettingsFragment);
    }

    @Test
    public void extrasOpenOrdersBasketRearMenuAndShare() {
        // All five extras go in one intent, to check that they work together on a single launch.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VenueActivity.class)
                .putExtra("fragment", "myOrders")
                .putExtra("autolaunch", "BasketActivity")
                .putExtra(VenueActivity.INTENTKEY_OPEN_REAR_MENU_ON_LOAD, true)
                .putExtra(UserOrdersFragment.OPEN_RATING_INTENT, true)
                .putExtra(UserOrdersFragment.OPEN_SHARE_INTENT, true);
        VenueActivity venue = open(intent);
        assertTrue(content(venue) instanceof UserOrdersFragment);
        assertTrue(venue.isRearMenuOpen());
        // The latest first: the share sheet, then the basket.
        Intent share = shadowOf(venue).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), shadowOf(venue).getNextStartedActivity().getComponent().getClassName());
        // The chooser wraps the send intent, whose text is read from EXTRA_INTENT below.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("I just ordered at The Copper Kettle with the app.",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Only the rating flag (what the payment sheet's OK sends): the rating prompt.
        venue = open(new Intent(RuntimeEnvironment.getApplication(), VenueActivity.class)
                .putExtra("fragment", "home").putExtra(UserOrdersFragment.OPEN_RATING_INTENT, true));
        assertTrue(content(venue) instanceof HomeFragment);
        // The rating prompt is the latest dialog; its positive button starts a view intent for the
        // app's store page.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please take a moment to rate the app.", ((TextView) rating.findViewById(android.R.id.message)).getText().toString());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.obtavo.txdvenues",
                shadowOf(venue).getNextStartedActivity().getDataString());
    }
}
