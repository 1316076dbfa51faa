/*
 * Most tests sign a user in against the StubServer held through TestSupport, then drive the real
 * rewards and basket screens under Robolectric by clicking views found by their displayed names.
 * openRewards, list, names and row locate cards. redeem raises the stepper and presses the card's
 * button until the list activity finishes. inBasket and balance read the outcome back from the
 * local basket and from a fresh GetRewardsRequest. The support field holds the running server:
 * setUp creates it, tearDown stops it, and serveLoyalty swaps it mid-test for one that serves an
 * edited copy of the JSON data. A few tests check single units: the expiry comparator, JSON
 * parsing and the stepper view.
 */
package com.alnomex.reward;

import static com.obtavo.txdvenues.TestSupport.CARD;
import static com.obtavo.txdvenues.TestSupport.await;
import static com.obtavo.txdvenues.TestSupport.client;
import static com.obtavo.txdvenues.TestSupport.confirmDialog;
import static com.obtavo.txdvenues.TestSupport.laidOut;
import static com.obtavo.txdvenues.TestSupport.row;
import static com.obtavo.txdvenues.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnomex.loyalty.rewards.mvp.view.RewardsSorter;
import com.alnomex.reward.mvp.view.RewardsListActivity;
import com.ixvonor.activity.signup.NativeRegistrationActivity;
import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.callback.CheckBasketCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.request.GetRewardsRequest;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.CheckBasketResponse;
import com.ixvonor.api.response.GetRewardslResponse;
import com.ixvonor.data.Basket;
import com.ixvonor.data.IBasketableVisitor;
import com.ixvonor.data.RewardItem;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BasketActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.TestSupport;
import com.obtavo.txdvenues.views.StepperView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * Jobs R1-R3: the rewards list, redeeming a reward into the basket and giving it back, through
 * the real screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class RewardsTest {

    /**
     * Gives serveLoyalty a directory that JUnit deletes after each test, so edited loyalty data
     * never touches the files under stubs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Not final because serveLoyalty stops this instance and replaces it, and tearDown must then
     * stop the replacement.
     */
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /**
     * The rewards arrive asynchronously, so this polls until either an adapter is attached or the
     * empty view is shown. Returning earlier would hand callers an empty list. Accepting either
     * outcome lets the empty-list test use it too.
     */
    private static RewardsListActivity openRewards() throws Exception {
        final RewardsListActivity lActivity = Robolectric.buildActivity(RewardsListActivity.class).setup().get();
        await("the rewards", () -> list(lActivity).getAdapter() != null || lActivity.findViewById(R.id.rl_emptyView).isShown());
        return lActivity;
    }

    /**
     * Static and taking any Activity, so lambdas and the verification test can read the list of an
     * activity they hold.
     */
    private static RecyclerView list(Activity pActivity) {
        return pActivity.findViewById(R.id.rv_rewards);
    }

    /** The names on the reward cards, top to bottom. */
    private static List<String> names(RecyclerView pList) {
        // Only children currently attached to the RecyclerView are read, so callers lay the list
        // out first and the tall window qualifier keeps all four cards attached. Children without
        // the name view are skipped.
        List<String> lNames = new ArrayList<>();
        for (int i = 0; i < pList.getChildCount(); i++) {
            View lName = pList.getChildAt(i).findViewById(R.id.holder_reward_name);
            if (lName != null) {
                lNames.add(text(pList.getChildAt(i), R.id.holder_reward_name));
            }
        }
        return lNames;
    }

    /** Redeems the reward through the list, with the stepper at the amount. */
    private static void redeem(String pName, int pAmount) throws Exception {
        // Each call opens a new list activity, so consecutive redemptions each start from the
        // server's current rewards.
        RewardsListActivity lActivity = openRewards();
        View lCard = row(laidOut(list(lActivity)), pName);
        // Makes pAmount - 1 clicks on plus: for 2 that is one click, and the test expecting two in
        // the basket relies on the card's starting amount. For 1 or less there are no clicks.
        for (int i = 1; i < pAmount; i++) {
            lCard.findViewById(R.id.btnStepperPlus).performClick();
        }
        lCard.findViewById(R.id.holder_reward_cta).performClick();
        // Redemption counts as done when the list activity starts finishing.
        await("the redemption", lActivity::isFinishing);
    }

    private static int inBasket(String pName) {
        int lCount = 0;
        // Sums quantities over every basket reward row with that name, so a reward split over
        // several rows is counted in full. The result is 0 when the reward is absent.
        for (RewardItem lReward : Accessor.getCurrent().getCurrentBasket().getRewards()) {
            lCount += pName.equals(lReward.getRewardName()) ? lReward.getQuantity() : 0;
        }
        return lCount;
    }

    /** The balance of the reward that the server reports now. */
    private static double balance(String pName) throws Exception {
        // Filled by the callback on the client's answer. Waiting for it to be non-empty means an
        // answer with no rewards at all ends in await's timeout rather than a return.
        final List<RewardItem> lRewards = new ArrayList<>();
        client().execute(new GetRewardsRequest(Accessor.getCurrent().getCurrentVenueId()), new ApiCallback<GetRewardslResponse>() {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, GetRewardslResponse pResult) {
                lRewards.addAll(pResult.getRewards());
            }
        });
        await("the balances", () -> !lRewards.isEmpty());
        for (RewardItem lReward : lRewards) {
            if (pName.equals(lReward.getRewardName())) {
                return lReward.getBalance();
            }
        }
        // The server listed rewards but none with this name, so the test fails with the name as
        // its message.
        throw new AssertionError(pName);
    }

    @Test
    public void listShowsTheRewardsSortedAsBookmarkCards() throws Exception {
        // The last argument true lets the list load straight away; the unverified test passes
        // false and gets the verification screen first.
        TestSupport.signIn("ada@example.com", CARD, true);
        RecyclerView lList = laidOut(list(openRewards()));

        // Disabled (no balance left) last, then by expiry date, the undated after the dated.
        assertEquals(Arrays.asList("5 Pounds Off", "Free Lemonade", "Members' Tap Water", "Birthday Pudding"), names(lList));
        // Birthday Pudding is the disabled card, last in the order: it carries the bookmark and
        // its call-to-action is hidden. Lemonade shows the quantity row, 5 Pounds Off does not,
        // and the tap water card reads Unlimited.
        View lPudding = row(lList, "Birthday Pudding");
        assertNotNull(lPudding.findViewById(R.id.fl_reward_bookmark));
        assertEquals(View.GONE, lPudding.findViewById(R.id.holder_reward_cta).getVisibility());
        assertEquals(View.VISIBLE, row(lList, "Free Lemonade").findViewById(R.id.quantityRow).getVisibility());
        assertEquals(View.GONE, row(lList, "5 Pounds Off").findViewById(R.id.quantityRow).getVisibility());
        assertEquals("Unlimited", text(row(lList, "Members' Tap Water"), R.id.holder_reward_amount));
    }

    /** Restarts the stand-in with its loyalty data changed by the regular expression. */
    private void serveLoyalty(String pRegex, String pReplacement) throws Exception {
        // The running server is stopped first, so the one built below over the edited copy is the
        // only one serving.
        support.stop();
        File lData = folder.newFolder();
        // Every .json file is copied so the new server has the full data set, with only
        // loyalty.json changed afterwards.
        for (File lFile : new File("stubs/server/stubserver").listFiles((d, n) -> n.endsWith(".json"))) {
            Files.copy(lFile.toPath(), new File(lData, lFile.getName()).toPath());
        }
        // replaceAll runs over the whole file as one string, so a caller's "(?s)" flag lets a
        // pattern span lines.
        Files.writeString(new File(lData, "loyalty.json").toPath(),
                new String(Files.readAllBytes(new File(lData, "loyalty.json").toPath())).replaceAll(pRegex, pReplacement));
        // The venue file and the copied folder are handed to a new StubServer, and TestSupport is
        // rebuilt around it.
        support = new TestSupport(new StubServer("src/main/assets/venue.json", lData.getPath()));
    }

    @Test
    public void aRecycledCardShowsItsDescriptionAndAHiddenStepperRedeemsOne() throws Exception {
        // Blanking that text leaves Members' Tap Water with no description, which the GONE check
        // below relies on.
        serveLoyalty("Always free\\.", "");
        TestSupport.signIn("ada@example.com", CARD, true);
        RewardsListActivity lActivity = openRewards();
        RecyclerView lList = laidOut(list(lActivity));
        // Adapter positions are read before any rebinding, because the rebinds below reuse the
        // water card's holder for another row.
        int lLemonade = lList.getChildAdapterPosition(row(lList, "Free Lemonade"));
        int lWater = lList.getChildAdapterPosition(row(lList, "Members' Tap Water"));
        RecyclerView.ViewHolder lHolder = lList.getChildViewHolder(row(lList, "Members' Tap Water"));
        assertEquals(View.GONE, lHolder.itemView.findViewById(R.id.holder_reward_description).getVisibility());

        // Binding the water holder to the lemonade position mimics recycling. The description must
        // turn visible again, so bind has to reset the GONE left from the water card. The plus
        // click then raises the stepper on that same holder.
        lList.getAdapter().bindViewHolder(lHolder, lLemonade);
        assertEquals(View.VISIBLE, lHolder.itemView.findViewById(R.id.holder_reward_description).getVisibility());
        lHolder.itemView.findViewById(R.id.btnStepperPlus).performClick();

        // Back on the unlimited reward, whose stepper is hidden, the card redeems one.
        lList.getAdapter().bindViewHolder(lHolder, lWater);
        // After the holder is bound back to the water reward, the amount raised for lemonade must
        // not carry over: exactly one lands in the basket.
        lHolder.itemView.findViewById(R.id.holder_reward_cta).performClick();
        await("the redemption", lActivity::isFinishing);
        assertEquals(1, inBasket("Members' Tap Water"));
    }

    @Test
    public void anUnreadableExpirySortsAfterADateEitherWayRound() {
        // One expiry is unparsable and the other a real date. The comparator must return exactly 1
        // and -1, and checking both argument orders shows the unreadable one sorts last whichever
        // side it is on.
        RewardItem lUnreadable = new RewardItem();
        lUnreadable.setAvailableToDate("next week");
        RewardItem lDated = new RewardItem();
        lDated.setAvailableToDate("2030-06-30T23:59:59");
        Comparator<RewardItem> lByExpiry = new RewardsSorter.RewardExpiryDateComparator();
        assertEquals(1, lByExpiry.compare(lUnreadable, lDated));
        assertEquals(-1, lByExpiry.compare(lDated, lUnreadable));
    }

    @Test
    public void wholeNumberPriceCostAndPercentAreRead() throws Exception {
        // The JSON goes straight to interpret with integer price, cost and percent. The getters
        // return them as doubles, 3 as 3.0, 5 as 5.0 and 10 as 10.0, checked with zero tolerance.
        RewardItem lReward = new GetRewardsRequest(1).interpret(client(), new JSONObject("{\"rewards\": [{\"id\": 9, "
                + "\"displayName\": \"Ten Off\", \"costType\": \"points\", \"price\": 3, \"cost\": 5, \"percent\": 10}]}")).getRewards().get(0);
        assertEquals(3.0, lReward.getItemPrice(), 0);
        assertEquals(5.0, lReward.getCost(), 0);
        assertEquals(10.0, lReward.getItemDiscountPercent(), 0);
    }

    @Test
    public void aStepperWithoutATextColourInflates() {
        // A plain Activity and an empty attribute set supply no text colour attribute.
        // Construction must not throw, and one plus click gives amount 1, so the stepper starts at
        // 0.
        Activity lActivity = Robolectric.buildActivity(Activity.class).setup().get();
        StepperView lStepper = new StepperView(lActivity, Robolectric.buildAttributeSet().build());
        lStepper.findViewById(R.id.btnStepperPlus).performClick();
        assertEquals(1, lStepper.getAmount());
    }

    @Test
    public void noRewardsOrAFailedFetchShowTheEmptyView() throws Exception {
        // (?s) lets . match line breaks, and the greedy .* runs to the last ] in the file, so the
        // whole rewards array becomes empty.
        serveLoyalty("(?s)\"rewards\": \\[.*\\]", "\"rewards\": []");
        TestSupport.signIn("ada@example.com", CARD, true);

        RewardsListActivity lActivity = openRewards();
        // With no rewards the empty view is shown under its default title.
        assertTrue(lActivity.findViewById(R.id.rl_emptyView).isShown());
        assertEquals("No Rewards", text(lActivity, R.id.title_emptyView));

        // The next userGetRewards call fails, so the second openRewards shows the server's title
        // and message in the empty view.
        support.server.failNext("userGetRewards", -500, "Rewards unavailable", "Please try again later.");
        lActivity = openRewards();
        assertEquals("Rewards unavailable", text(lActivity, R.id.title_emptyView));
        assertEquals("Please try again later.", text(lActivity, R.id.subtitle_emptyView));
    }

    @Test
    public void unverifiedLoyaltyOpensVerificationWhoseSuccessLoadsTheList() throws Exception {
        TestSupport.signIn("ada@example.com", CARD, false);
        // openRewards is not used because the list does not load yet; the activity first starts
        // verification for a result.
        final RewardsListActivity lActivity = Robolectric.buildActivity(RewardsListActivity.class).setup().get();
        await("verification", () -> shadowOf(lActivity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult lVerification = shadowOf(lActivity).getNextStartedActivityForResult();
        assertEquals(NativeRegistrationActivity.class.getName(), lVerification.intent.getComponent().getClassName());
        assertTrue(lVerification.intent.getBooleanExtra(NativeRegistrationActivity.KEY_EXTRAS_IS_LINK_LOYALTY, false));

        // The card is verified on the server before RESULT_OK is delivered, and the list then
        // loads the same four rewards as the sorted test.
        TestSupport.verifyCard(CARD);
        shadowOf(lActivity).receiveResult(lVerification.intent, Activity.RESULT_OK, null);
        await("the list", () -> list(lActivity).getAdapter() != null);
        assertEquals(4, names(laidOut(list(lActivity))).size());
    }

    @Test
    public void redeemingTwoPutsTwoInTheBasketAndARowThePriceCheckSends() throws Exception {
        // The inline indicator style makes cards show the amount already in the basket, checked at
        // the end of the test.
        support.setting("loyaltyRewardBasketIndicatorStyle", "inline");
        TestSupport.signIn("ada@example.com", CARD, true);
        redeem("Free Lemonade", 2);

        Basket lBasket = Accessor.getCurrent().getCurrentBasket();
        assertEquals(2, inBasket("Free Lemonade"));
        // The redemption's stored row is read back by id 1. It must hold quantity 2, point at the
        // current basket and carry a transaction id.
        RewardItem lRow = Accessor.getCurrent().getDaoSession().getRewardItemDao().load(1L);
        assertEquals(2, lRow.getQuantity());
        assertEquals(lBasket.getId().longValue(), lRow.getBasketId());
        assertNotNull(lRow.getTransactionId());

        // The price check sends the row's transaction, and its answer finds the row again.
        final List<IBasketableVisitor.Basketable> lPriced = new ArrayList<>();
        // The price check's basketables are collected by the callback. The first one is cast to
        // RewardItem, so this basket must hold only the reward.
        client().getBaskets(Accessor.getCurrent().getCurrentVenueId(), lBasket, new CheckBasketCallback() {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, CheckBasketResponse pResult) {
                lPriced.addAll(pResult.getBasketables());
            }
        });
        await("the price check", () -> !lPriced.isEmpty());
        RewardItem lPricedReward = (RewardItem) lPriced.get(0);
        assertEquals(lRow.getTransactionId(), lPricedReward.getTransactionId());
        assertEquals(2, lPricedReward.getQuantity());

        // Inline cards show the amount in the basket; the server has 1 of 3 left.
        View lCard = row(laidOut(list(openRewards())), "Free Lemonade");
        assertEquals(View.VISIBLE, lCard.findViewById(R.id.ll_amount_in_basket).getVisibility());
        assertEquals("2", text(lCard, R.id.holder_reward_added_amount));
        // 3 on the server minus the 2 redeemed leaves 1.
        assertEquals("1", text(lCard, R.id.holder_reward_amount));
    }

    /** Deletes the reward's row on the basket screen and confirms. */
    private static void removeFromBasket(String pName) throws Exception {
        // The condition lays the basket list out again on every poll, so the row is found as soon
        // as the basket has loaded.
        BasketActivity lBasket = Robolectric.buildActivity(BasketActivity.class).setup().get();
        await("the basket", () -> row(laidOut(lBasket.findViewById(R.id.rv_basketItems)), pName) != null);
        row(lBasket.findViewById(R.id.rv_basketItems), pName).findViewById(R.id.btn_delete).performClick();
        // Confirming starts the removal, which completes asynchronously, so callers wait on
        // inBasket afterwards.
        confirmDialog();
    }

    @Test
    public void removingARewardFromTheBasketCreditsItBack() throws Exception {
        TestSupport.signIn("ada@example.com", CARD, true);
        redeem("Free Lemonade", 1);
        // Redeeming one of three leaves a balance of 2.0. Removal must bring it back to 3.0 and
        // delete the stored row 1.
        assertEquals(2.0, balance("Free Lemonade"), 0);

        removeFromBasket("Free Lemonade");
        await("the credit", () -> inBasket("Free Lemonade") == 0);
        assertNull(Accessor.getCurrent().getDaoSession().getRewardItemDao().load(1L));
        assertEquals(3.0, balance("Free Lemonade"), 0);
    }

    @Test
    public void creditAnswer421CountsAsSuccessAnd422RemovesAllRewards() throws Exception {
        TestSupport.signIn("ada@example.com", CARD, true);
        // Three rewards are redeemed, each through a fresh list activity, so the basket holds one
        // of each.
        redeem("Free Lemonade", 1);
        redeem("5 Pounds Off", 1);
        redeem("Members' Tap Water", 1);

        // The next credit call answers -421. The reward must still leave the basket, and the other
        // rewards stay.
        support.server.failNext("creditLoyaltySiteReward", -421, "Rewards", "This reward has already been given back.");
        removeFromBasket("Free Lemonade");
        await("the removal", () -> inBasket("Free Lemonade") == 0);
        assertEquals(1, inBasket("5 Pounds Off"));

        // A -422 answer brings up a warning. Confirming it empties every reward from the basket
        // and the database, including the tap water that was never removed directly.
        support.server.failNext("creditLoyaltySiteReward", -422, "Rewards", "Redemption of rewards is unavailable.");
        removeFromBasket("5 Pounds Off");
        await("the warning", () -> TestSupport.dialogMessage().contains("All rewards will be removed"));
        confirmDialog();
        assertEquals(0, Accessor.getCurrent().getCurrentBasket().getRewards().size());
        assertEquals(0, Accessor.getCurrent().getDaoSession().getRewardItemDao().count());
    }
}
