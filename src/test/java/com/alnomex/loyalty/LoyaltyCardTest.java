/*
 * Drives the loyalty card screen inside VenueActivity and the card selection screen through
 * Robolectric, with a TestSupport instance created before and stopped after each test. A user is
 * signed in through TestSupport with or without a card, the card screen is opened from the rear
 * menu, and each started screen is checked by popping the next started intent and, where needed,
 * building that activity from it. The card's QR code is decoded back with ZXing to prove it
 * encodes the card number, and card selection analytics are read from FirebaseAnalytics, which
 * setUp clears so logged events do not carry over between tests.
 */
package com.alnomex.loyalty;

import static com.obtavo.txdvenues.TestSupport.CARD;
import static com.obtavo.txdvenues.TestSupport.await;
import static com.obtavo.txdvenues.TestSupport.laidOut;
import static com.obtavo.txdvenues.TestSupport.row;
import static com.obtavo.txdvenues.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnomex.loyalty.cardassociation.mvp.view.LoyaltyCardSelectionActivity;
import com.alnomex.reward.mvp.view.RewardsListActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvonor.activity.signup.NativeRegistrationActivity;
import com.obtavo.txdvenues.LoyaltyActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.TestSupport;
import com.obtavo.txdvenues.VenueActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Jobs L1 and L2: "my loyalty card" from the venue screen's rear menu, and the card selection
 * after sign-up, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardTest {

    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).clearLoggedEvents();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /**
     * Runs the full activity lifecycle, clicks the rear-menu entry and idles the main looper so
     * work posted by the click runs before callers inspect the views.
     */
    private static ActivityController<VenueActivity> openCardScreen() {
        ActivityController<VenueActivity> lController = Robolectric.buildActivity(VenueActivity.class).setup();
        lController.get().findViewById(R.id.txt_rearMenuLoyaltyCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return lController;
    }

    /**
     * Consumes the next started intent, so two calls return two successive intents; the test fails
     * with an assertion error on the wrong class, or a null pointer if nothing was started.
     */
    private static Intent next(Activity pActivity, Class<?> pExpected) {
        Intent lIntent = shadowOf(pActivity).getNextStartedActivity();
        assertEquals(pExpected.getName(), lIntent.getComponent().getClassName());
        return lIntent;
    }

    @Test
    public void aUserWithACardSeesItsNameNumberAndQrCode() throws Exception {
        TestSupport.signIn("ada@example.com", CARD, true);
        VenueActivity lActivity = openCardScreen().get();

        assertTrue(lActivity.findViewById(R.id.ll_loyaltyContainer).isShown());
        assertFalse(lActivity.findViewById(R.id.rl_emptyView).isShown());
        assertEquals("Ada Byron", text(lActivity, R.id.txtLoyaltyQRCardName));
        assertEquals(CARD, text(lActivity, R.id.txtLoyaltyQRCode));
        // Assumes the image view holds a BitmapDrawable; the cast fails otherwise.
        Bitmap lQr = ((BitmapDrawable) ((ImageView) lActivity.findViewById(R.id.imgLoyaltyQRCode)).getDrawable()).getBitmap();
        int[] lPixels = new int[lQr.getWidth() * lQr.getHeight()];
        // Copies pixels row by row with a stride of the bitmap width, the layout
        // RGBLuminanceSource expects.
        lQr.getPixels(lPixels, 0, lQr.getWidth(), 0, 0, lQr.getWidth(), lQr.getHeight());
        BinaryBitmap lImage = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(lQr.getWidth(), lQr.getHeight(), lPixels)));
        // Decoding must give back the card number itself, not merely find a QR code.
        assertEquals(CARD, new QRCodeReader().decode(lImage).getText());
        assertTrue(lActivity.findViewById(R.id.btnCheckBalance).isShown());
    }

    @Test
    public void checkBalanceShowsTheBalanceOfEachReward() throws Exception {
        TestSupport.signIn("ada@example.com", CARD, true);
        VenueActivity lActivity = openCardScreen().get();
        lActivity.findViewById(R.id.btnCheckBalance).performClick();
        // The rewards screen is built from the intent the balance button started, so it receives
        // the same extras.
        RewardsListActivity lRewards = Robolectric.buildActivity(RewardsListActivity.class, next(lActivity, RewardsListActivity.class)).setup().get();
        // The rewards arrive asynchronously; waiting for an adapter avoids reading the list before
        // the reply.
        await("the rewards", () -> ((RecyclerView) lRewards.findViewById(R.id.rv_rewards)).getAdapter() != null);
        // RecyclerView children exist only after layout, hence laidOut; row then finds the row
        // holding the reward's name.
        RecyclerView lList = laidOut(lRewards.findViewById(R.id.rv_rewards));
        assertEquals("3", text(row(lList, "Free Lemonade"), R.id.holder_reward_amount));
        assertEquals("1", text(row(lList, "5 Pounds Off"), R.id.holder_reward_amount));
    }

    @Test
    public void viewAccountOpensTheAccountOfTheSignedInUser() throws Exception {
        TestSupport.signIn("ada@example.com", CARD, true);
        VenueActivity lActivity = openCardScreen().get();
        lActivity.findViewById(R.id.btnViewAccount).performClick();
        Intent lAccount = next(lActivity, NativeRegistrationActivity.class);
        // Building the started screen and reading its action bar title checks which mode the
        // registration screen opened in.
        assertEquals("My Account", Robolectric.buildActivity(NativeRegistrationActivity.class, lAccount).setup().get().getSupportActionBar().getTitle());
    }

    @Test
    public void withoutACardEachOfTheThreeEmptyViewsShows() throws Exception {
        // No card number is given, so the screen falls back to its empty view.
        TestSupport.signIn("ada@example.com", null, false);
        ActivityController<VenueActivity> lController = openCardScreen();
        VenueActivity lActivity = lController.get();

        // A card can be associated: the button opens the card verification.
        assertFalse(lActivity.findViewById(R.id.ll_loyaltyContainer).isShown());
        assertEquals("Add your Loyalty Card", text(lActivity, R.id.title_emptyView));
        lActivity.findViewById(R.id.btn_emptyView).performClick();
        // The link-loyalty extra asks the registration screen to verify a card; false is read when
        // the extra is absent.
        assertTrue(next(lActivity, NativeRegistrationActivity.class).getBooleanExtra(NativeRegistrationActivity.KEY_EXTRAS_IS_LINK_LOYALTY, false));

        // None can be associated: no button.
        support.setting("canAssociateLoyaltyCard", false);
        lController.pause().resume();
        assertEquals("No Loyalty Card", text(lActivity, R.id.title_emptyView));
        assertEquals(View.GONE, lActivity.findViewById(R.id.btn_emptyView).getVisibility());

        // No loyalty at all: the settings item opens the loyalty set-up, which hands over to the
        // card verification.
        support.setting("supportsLoyalty", false);
        lController.pause().resume();
        assertEquals("Unsupported", text(lActivity, R.id.title_emptyView));
        // clickMenuItem fires the options item directly, without opening the menu.
        shadowOf(lActivity).clickMenuItem(R.id.action_loyaltyset);
        LoyaltyActivity lSetUp = Robolectric.buildActivity(LoyaltyActivity.class, next(lActivity, LoyaltyActivity.class)).setup().get();
        assertTrue(next(lSetUp, NativeRegistrationActivity.class).getBooleanExtra(NativeRegistrationActivity.KEY_EXTRAS_IS_LINK_LOYALTY, false));
        // The set-up screen hands over and finishes at once, so it is already finishing right
        // after setup.
        assertTrue(lSetUp.isFinishing());
    }

    /** The card selection events logged so far, oldest first. */
    private static List<String> selectionEvents() {
        List<String> lNames = new ArrayList<>();
        for (FirebaseAnalytics.Event lEvent : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            // Other events are dropped by name prefix, so only the card selection choices are
            // compared.
            if (lEvent.name.startsWith("loyalty_card_selection")) {
                lNames.add(lEvent.name);
            }
        }
        return lNames;
    }

    @Test
    public void cardSelectionYesOpensVerificationNoFinishesAndEachChoiceIsLogged() {
        // Each new selection screen logs the no option once on setup, which is why every expected
        // sequence starts with it.
        LoyaltyCardSelectionActivity lYes = Robolectric.buildActivity(LoyaltyCardSelectionActivity.class).setup().get();
        lYes.findViewById(R.id.radioButtonYes).performClick();
        lYes.findViewById(R.id.buttonContinue).performClick();
        ShadowActivity.IntentForResult lVerification = shadowOf(lYes).getNextStartedActivityForResult();
        assertEquals(NativeRegistrationActivity.class.getName(), lVerification.intent.getComponent().getClassName());
        assertEquals(234, lVerification.requestCode);
        // A cancelled verification leaves the choice open; a verified card closes it.
        shadowOf(lYes).receiveResult(lVerification.intent, Activity.RESULT_CANCELED, null);
        assertFalse(lYes.isFinishing());
        shadowOf(lYes).receiveResult(lVerification.intent, Activity.RESULT_OK, null);
        assertTrue(lYes.isFinishing());
        assertEquals(Arrays.asList("loyalty_card_selection_no_option", "loyalty_card_selection_yes_option",
                "loyalty_card_selection_continue"), selectionEvents());

        // Clearing the events makes the next expected list cover only the No and closed screens.
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).clearLoggedEvents();
        // Drains intents still queued, so the null check on the No screen cannot pick up something
        // the Yes screen started.
        while (shadowOf(lYes).getNextStartedActivity() != null) {
            // forget what the first screen started
        }
        LoyaltyCardSelectionActivity lNo = Robolectric.buildActivity(LoyaltyCardSelectionActivity.class).setup().get();
        // Continuing with the default choice finishes with an OK result and starts nothing.
        lNo.findViewById(R.id.buttonContinue).performClick();
        assertTrue(lNo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lNo).getResultCode());
        assertNull(shadowOf(lNo).getNextStartedActivity());

        LoyaltyCardSelectionActivity lClosed = Robolectric.buildActivity(LoyaltyCardSelectionActivity.class).setup().get();
        // Backing out logs a close event where continuing logged continue.
        lClosed.onBackPressed();
        assertTrue(lClosed.isFinishing());
        assertEquals(Arrays.asList("loyalty_card_selection_no_option", "loyalty_card_selection_continue",
                "loyalty_card_selection_no_option", "loyalty_card_selection_close"), selectionEvents());
    }
}
