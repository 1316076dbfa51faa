/*
 * Opens VaultFragment from VenueActivity's rear menu against a local StubServer. The tests cover
 * the error and no-cards views, the card list, adding a card through IOrderCardDetailsActivity,
 * single and batch deletion, and closing on sign-out. setUp starts the server on a free port,
 * points the API base URL at it and registers an account; tearDown stops the server. Replies
 * arrive asynchronously, so tests poll with waitFor until the screen shows the expected state.
 * cards reads rows only while the list container is visible.
 */
package com.ixvonor.fragment.user;

import static com.ixvonor.activity.signup.AccountTestSupport.answer;
import static com.ixvonor.activity.signup.AccountTestSupport.find;
import static com.ixvonor.activity.signup.AccountTestSupport.idle;
import static com.ixvonor.activity.signup.AccountTestSupport.register;
import static com.ixvonor.activity.signup.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.braintreepayments.cardform.view.CardForm;
import com.ixvonor.api.TXDIOrderClient;
import com.ixvonor.api.callback.GetCardsCallback;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.views.IOrderCardDetailsActivity;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.VenueActivity;
import com.obtavo.txdvenues.prefs.StyleHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * Job A8: the saved payment methods screen, opened from the venue screen's rear menu, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class VaultFragmentTest {

    /**
     * The account registered in setUp. Cards saved on the server under this address are the ones
     * the screen lists.
     */
    private static final String EMAIL = "ann@example.com";

    private StubServer mServer;
    /**
     * Kept so tests can reach the activity after openVault, pause and resume it, and read its
     * toolbar menu.
     */
    private ActivityController<VenueActivity> mVenue;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer();
        // Port 0 lets the server take any free port, which baseUrl then reports to the client
        // settings.
        mServer.start(0);
        StyleHelper.getInstance().setApiBaseUrl(mServer.baseUrl());
        // Registers before any activity is built, so the vault opens for an account that already
        // exists.
        register(EMAIL, true);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void afterAServerErrorTheRetryShowsTheSavedCards() throws Exception {
        // Only the next getCards call fails with this code and these messages, so the retry below
        // succeeds.
        mServer.failNext("getCards", -500, "Server Error", "Please try again.");
        View lScreen = openVault();
        waitFor("error view", () -> lScreen.findViewById(R.id.rl_emptyView).isShown());
        // While the error view shows, the card list container is hidden.
        assertFalse(lScreen.findViewById(R.id.srl_vault).isShown());

        // These cards are saved after the failed load, so they can only appear through the retry
        // button.
        mServer.saveCard(EMAIL, "4111111111111111", 12, 2030);
        mServer.saveCard(EMAIL, "5555555555554444", 12, 2030);
        lScreen.findViewById(R.id.btn_emptyView).performClick();
        waitFor("cards", () -> cards(lScreen).size() == 2);
        // Each row shows the last four digits of a card, in the order the cards were saved.
        assertEquals("[\u2022\u2022\u2022\u2022 1111, \u2022\u2022\u2022\u2022 4444]", cards(lScreen).toString());
        assertFalse(lScreen.findViewById(R.id.rl_emptyView).isShown());
        assertTrue(lScreen.findViewById(R.id.srl_vault).isShown());
    }

    @Test
    public void noCardsShowsTheNoCardsViewAndACardAddedThroughTheCardScreenAppears() throws Exception {
        View lScreen = openVault();
        // The add button becoming enabled marks the end of the first load; the no-cards view shows
        // no retry button.
        waitFor("no-cards view", () -> lScreen.findViewById(R.id.btn_vault_card).isEnabled());
        assertTrue(lScreen.findViewById(R.id.rl_emptyView).isShown());
        assertFalse(lScreen.findViewById(R.id.btn_emptyView).isShown());

        lScreen.findViewById(R.id.btn_vault_card).performClick();
        // The click starts the card screen for a result, which is polled until the shadow records
        // it.
        waitFor("card screen", () -> shadowOf(mVenue.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult lStarted = shadowOf(mVenue.get()).getNextStartedActivityForResult();
        assertEquals(IOrderCardDetailsActivity.class.getName(), lStarted.intent.getComponent().getClassName());
        // The extra tells the card screen to vault the card only.
        assertTrue(lStarted.intent.getBooleanExtra("INTENTKEY_USER_VAULT_CARD_ONLY", false));
        // Builds the card screen from the intent the vault itself started, so it carries the same
        // extras.
        IOrderCardDetailsActivity lCardScreen = Robolectric.buildActivity(IOrderCardDetailsActivity.class, lStarted.intent).setup().get();
        CardForm lForm = lCardScreen.findViewById(R.id.card_form);
        lForm.getCardEditText().setText("4111111111111111");
        lForm.getExpirationDateEditText().setText("12/30");
        lForm.getCvvEditText().setText("123");
        lForm.getPostalCodeEditText().setText("TN23 1AA");
        lCardScreen.findViewById(R.id.btn_card_submit).performClick();
        // The screen finishing with RESULT_OK after submit shows the server accepted the card.
        waitFor("card stored", lCardScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lCardScreen).getResultCode());

        // Pausing and resuming the venue activity makes the vault load again, now with the one
        // stored card.
        mVenue.pause().resume();
        waitFor("card", () -> cards(lScreen).size() == 1);
        assertFalse(lScreen.findViewById(R.id.rl_emptyView).isShown());
    }

    @Test
    public void deletingOneCardAndSeveralInEditModeRemovesThemOnTheServer() throws Exception {
        mServer.saveCard(EMAIL, "4111111111111111", 12, 2030);
        mServer.saveCard(EMAIL, "5555555555554444", 12, 2030);
        mServer.saveCard(EMAIL, "378282246310005", 12, 2030);
        View lScreen = openVault();
        waitFor("cards", () -> cards(lScreen).size() == 3);

        View lFirst = cardRows(lScreen).get(0);
        lFirst.findViewById(R.id.btn_delete).performClick();
        // Confirms the single-card prompt with the Remove button.
        answer("Are you sure you wish to remove this payment method", "Remove");
        waitFor("two cards", () -> cards(lScreen).size() == 2);

        Menu lMenu = ((Toolbar) mVenue.get().findViewById(R.id.toolbar)).getMenu();
        // Idling lets the toolbar menu update for the vault before the edit action is checked and
        // triggered.
        idle();
        assertTrue(lMenu.findItem(R.id.action_editbasket).isVisible());
        lMenu.performIdentifierAction(R.id.action_editbasket, 0);
        idle();
        // Ticks every visible row in edit mode, here the two remaining cards.
        for (View lRow : cardRows(lScreen)) {
            ((CheckBox) lRow.findViewById(R.id.accb_card_selected)).setChecked(true);
        }
        lMenu.performIdentifierAction(R.id.action_delete, 0);
        // The confirmation text carries the count of ticked cards.
        answer("remove 2 payment methods", "Remove");
        waitFor("no-cards view", () -> lScreen.findViewById(R.id.rl_emptyView).isShown());

        // A one-element array lets the anonymous callback store the code that the polling lambda
        // reads.
        final int[] lCode = {0};
        TXDIOrderClient.getInstance().getCards(Accessor.getCurrent().getPreferences().getXAuthToken(),
                Accessor.getCurrent().getCurrentVenueId(), new GetCardsCallback() {
                    @Override
                    public void onRequestFailed(JSONObject pReply, ApiError pApiError) {
                        lCode[0] = pApiError.getHttpCode();
                    }
                });
        // Checks the server side through a direct client call rather than the screen, waiting for
        // that call to fail with -968.
        waitFor("server's answer", () -> lCode[0] == -968);
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void removingAllCardsInEditModeAlsoRemovesTheRowsNotOnScreen() throws Exception {
        // Five cards with the same number and expiry years 2030 to 2034.
        for (int lYear = 2030; lYear < 2035; lYear++) {
            mServer.saveCard(EMAIL, "4111111111111111", 12, lYear);
        }
        View lScreen = openVault();
        // Waits for any row, since not all five rows are laid out.
        waitFor("cards", () -> !cards(lScreen).isEmpty());

        Menu lMenu = ((Toolbar) mVenue.get().findViewById(R.id.toolbar)).getMenu();
        idle();
        lMenu.performIdentifierAction(R.id.action_editbasket, 0);
        idle();
        lMenu.performIdentifierAction(R.id.action_delete, 0);
        answer("remove all payment methods", "Remove All Items");
        waitFor("no-cards view", () -> lScreen.findViewById(R.id.rl_emptyView).isShown());
    }

    @Test
    public void signingOutClosesTheScreen() throws Exception {
        openVault();
        Accessor.getCurrent().signOut();
        // Idling lets the sign-out reach the activity, which must no longer show the vault in
        // content_frame.
        idle();
        assertFalse(mVenue.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VaultFragment);
    }

    private View openVault() {
        // setup() runs the activity through create, start and resume, and makes it visible.
        mVenue = Robolectric.buildActivity(VenueActivity.class).setup();
        mVenue.get().findViewById(R.id.txt_rearMenuPaymentMethods).performClick();
        idle();
        // The cast assumes the click committed a VaultFragment into content_frame.
        VaultFragment lVault = (VaultFragment) mVenue.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return lVault.getView();
    }

    private static List<View> cardRows(View pScreen) {
        List<View> lRows = new ArrayList<>();
        // Card rows are the views whose id is fl_base; every other view is skipped.
        for (View lView : find(pScreen, View.class)) {
            if (lView.getId() == R.id.fl_base) {
                lRows.add(lView);
            }
        }
        return lRows;
    }

    private static List<String> cards(View pScreen) {
        List<String> lCards = new ArrayList<>();
        // Returns an empty list while the list container is hidden, so error and no-cards states
        // count as no cards even if rows remain.
        if (pScreen.findViewById(R.id.srl_vault).isShown()) {
            for (View lRow : cardRows(pScreen)) {
                lCards.add(((TextView) lRow.findViewById(R.id.tv_obfuscated_card)).getText().toString());
            }
        }
        return lCards;
    }
}
