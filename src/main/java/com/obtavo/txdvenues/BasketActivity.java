/*
 * Runs the basket screen. It binds the basket views, fills a RecyclerView with basketables (items,
 * vouchers and rewards) and hands most user actions to a BasketPresenter, which changes the screen
 * back through the BasketView methods. getListData is the central step: on each call it works out
 * the visibility of the table, timeslot, reward, voucher, subtotal and wait-time rows and of the
 * two order buttons. It bases this on the order type, the live-basket style flag, the editing flag
 * and whether server basket response items are held, and then returns the list to show. Lifecycle
 * callbacks are forwarded to the presenter: onStart calls presenter.onResume, onStop calls
 * presenter.onPause, and onPause also resets the shared current basket, so onResume rebuilds the
 * screen through refreshData. Payment runs through a BottomSheetPaymentFragment built from a
 * BraintreeFragment and the basket's token, and a token is requested first when that sheet was
 * never built.
 */
package com.obtavo.txdvenues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.ixvonor.activity.FragmentWrapperActivity;
import com.ixvonor.activity.signup.NativeSignInActivity;
import com.ixvonor.activity.vouchering.VoucheringActivity;
import com.ixvonor.analytics.TXDAnalytics;
import com.ixvonor.api.TXDIOrderClient;
import com.ixvonor.api.callback.GetCardsCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.GetCardsResponse;
import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.DaoVoucher;
import com.ixvonor.data.IBasketableVisitor;
import com.ixvonor.data.RewardItem;
import com.ixvonor.events.EventBasketScreenChanged;
import com.ixvonor.fragment.venue.TimeslotsFragment;
import com.ixvonor.utilities.RootDialogHandler;
import com.obtavo.APIError;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.adapters.BasketableListAdapter;
import com.obtavo.txdvenues.fragments.venue.BottomSheetPaymentFragment;
import com.obtavo.txdvenues.fragments.venue.BottomSheetTippingFragment;
import com.obtavo.txdvenues.fragments.venue.MenuListFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.AlertErrorDialogHelper;
import com.obtavo.util.DividerItemDecoration;
import com.alnomex.basketscreen.dialogs.BasketDialog;
import com.alnomex.basketscreen.mvp.presenter.BasketPresenter;
import com.alnomex.basketscreen.mvp.presenter.BasketPresenterImpl;
import com.alnomex.basketscreen.mvp.view.BasketView;
import com.alnomex.carvery.CarveryHelper;
import com.alnomex.logs.FirebaseAnalyticsLogs;
import com.alnomex.logs.StepsLogHelper;
import com.alnomex.logs.TipLogsType;
import com.alnomex.logs.TipParameters;
import com.alnomex.reward.RewardHelper;
import com.alnomex.tip.TipHelper;
import com.alnomex.util.BaseDialogHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketActivity extends BaseActivity implements BasketView, BottomSheetPaymentFragment.BottomSheetFragmentListener {
    /**
     * Request code for TableNumbersActivity; the result listener registered just before that
     * launch acts only when this code comes back with RESULT_OK.
     */
    private final static int REQUEST_CHOOSE_TABLE = 3;
    /**
     * Request code used to launch VoucheringActivity from the voucher row; its result reaches the
     * presenter through onActivityResult.
     */
    private final static int REQUEST_CHECKOUT = 4;
    private RelativeLayout rl_contentContainer;
    private RelativeLayout rl_emptyView;
    private RecyclerView rv_basketItems;
    /**
     * btnSubmitBasket submits the local basket, while btnOrderResponsePlaceOrder goes on to
     * payment once server response items are shown; each getListData branch leaves at most one of
     * the two visible.
     */
    private Button btnSubmitBasket,
                   btnOrderResponsePlaceOrder;
    /**
     * Value and label views for the table, timeslot, subtotal, reward and tip rows; the tip views
     * are looked up in setTipStyles and the rest directly in onCreate.
     */
    private TextView txtBasketTableNumber,
            /// rlTimeSlotContainerLayout
                     txtTimeSlot,
                     txtTimeSlotLabel,
            /// rlAreaSubtotalLayout
                     txtSubTotal,
                     txtSubTotalLabel,
            /// rlAreaTableLayout
                     txtBasketTableNumberLabel,
                     txtReward,
                     txtRewardLabel,
                     txtTip,
                     txtTipLabel;
    /**
     * Row containers whose visibility getListData works out again on each call; rlAreaTipLayout is
     * the exception, found in setTipStyles and shown or hidden only through setTipVisibility.
     */
    private RelativeLayout rlAreaTableLayout,
                           rlAreaTipLayout,
                           rlTimeSlotContainerLayout,
                           rlRewardContainerLayout,
                           rlAreaSubtotalLayout,
            /// Vouchering Layout
                           rlAreaVoucheringLayout;
    private ImageView ivTipIcon;
    /**
     * True while the list is in edit mode; only toggleEditing flips it, and getListData,
     * onPrepareOptionsMenu and the presenter (through getIsEditing) read it.
     */
    private boolean isEditing = false;
    private BasketableListAdapter adaBasketItems;

    private BasketPresenter presenter;
    /**
     * Whether the device uses 24-hour time, read once in onCreate and passed to every timeslot
     * styling call in refreshData.
     */
    private boolean mTimeFormat;
    //Payment
    private BraintreeFragment mBraintreeFragment;
    /**
     * Stays null when building the BraintreeFragment in onCreate throws InvalidArgumentException;
     * proceedToPayment then requests a fresh token and builds both payment fragments itself.
     */
    private BottomSheetPaymentFragment mBottomSheetPaymentFragment;
    /**
     * May be null when reconcileWaitTimeLayout finds no layout, so each use checks it first,
     * directly or through setWaitTimeLayoutVisibility.
     */
    private RelativeLayout waitTimeLayout;
    /**
     * Rebuilds the whole screen through refreshData whenever a broadcast reaches it, whatever the
     * intent carries.
     */
    private BroadcastReceiver _UpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };
    private final RelativeLayout getWaitTimeLayout  ()
    {
        return waitTimeLayout;
    }
    public static final double PROXIMITY_PRE_API_METERS = 50;

    /**
     * Sets up the rows and buttons for the current state, then returns the list to show. The
     * server-response branch is taken only when response items are non-empty, the screen is not
     * editing and the local basket has items; it returns those items only if
     * presenter.isBasketLineCorrect holds, otherwise control falls through to
     * presenter.getListData. Every other case also returns the presenter's list. It must run after
     * all row views and the adapter are bound, because it touches each of them without null
     * checks.
     */
    public List<IBasketableVisitor.Basketable> getListData()
    {
        // Shown by default on each call; the live-basket editing branch below hides it again.
        rlAreaSubtotalLayout.setVisibility(View.VISIBLE);
        // Click-and-collect orders have no table row. Every other order type shows it here, and
        // this overrides the GONE that onCreate sets for order types other than ORDER_AND_PAY.
        if ( Accessor.getCurrent().getCurrentBasket().getOrderType() == Basket.EOrderingMode.CLICK_AND_COLLECT.getId() )
        {
            rlAreaTableLayout.setVisibility(View.GONE);
        }
        else
        {
            rlAreaTableLayout.setVisibility(View.VISIBLE);
        }

        // RewardHelper decides this again on every call, so a reward row hidden by an earlier pass
        // can come back.
        rlRewardContainerLayout.setVisibility(RewardHelper.getRewardButtonVisibility());
        // Only ever switches the voucher row on; with vouchering disabled the row keeps the GONE
        // set in onCreate.
        if (StyleHelper.getInstance().isVoucheringEnabled()) {
            rlAreaVoucheringLayout.setVisibility(View.VISIBLE);
        }
        // Wait time is shown only when the ordering mode supports it, the order is not
        // pay-my-bill, and the basket is not a carvery basket; any one failing hides it.
        if (Accessor.getCurrent().getOrderingMode().isWaitTimeSupported() &&
                Accessor.getCurrent().getCurrentBasket().getOrderType() != Basket.EOrderingMode.PAY_MY_BILL.getId() &&
                !CarveryHelper.isCarverybasket(false,true)) {
            setWaitTimeLayoutVisibility(View.VISIBLE);
        }else{
            setWaitTimeLayoutVisibility(View.GONE);
        }
        // The null check comes before size() so that a missing response list does not throw. For
        // example, with three response items, isEditing false and two local items, the server
        // branch runs; with isEditing true it never does.
        if (getAccessor().getCurrentBasketResponseItems() != null && getAccessor().getCurrentBasketResponseItems().size() != 0 && !isEditing && getAccessor().getCurrentBasket().getItems().size() != 0)
        {
            Log.d("TXD/API", "entered currentbasketresponse items case");
            // Without live basket, the voucher and reward rows are hidden while server response
            // items are shown, even if the checks above made them visible.
            if (!StyleHelper.getInstance().isLiveBasketEnabled())
            {
                rlAreaVoucheringLayout.setVisibility(View.GONE);
                rlRewardContainerLayout.setVisibility(View.GONE);
            }
            // The place-order button replaces the submit button while response items are shown.
            btnSubmitBasket.setVisibility(View.GONE);
            btnOrderResponsePlaceOrder.setVisibility(View.VISIBLE);
            // With live basket the timeslot row keeps its styled, clickable look; without it the
            // row is styled as inactive and stops taking clicks.
            StyleHelper.getInstance().setStyledListViewRow(rlTimeSlotContainerLayout, StyleHelper.getInstance().isLiveBasketEnabled());

            rlTimeSlotContainerLayout.setClickable(StyleHelper.getInstance().isLiveBasketEnabled());
            // This branch can make the timeslot row visible but never hides it.
            if (Accessor.getCurrent().getCurrentBasket().getOrderType() == Basket.EOrderingMode.CLICK_AND_COLLECT.getId()) {
                rlTimeSlotContainerLayout.setVisibility(View.VISIBLE);
            }
            // Response lines can be edited only with live basket.
            adaBasketItems.setIsEditable(StyleHelper.getInstance().isLiveBasketEnabled());
            // When the lines fail this check, execution skips to the final return and shows the
            // presenter's list instead.
            if (presenter.isBasketLineCorrect()) {
                return getAccessor().getCurrentBasketResponseItems();
            }
        }
        else
        {
            // Editable unless editing, and always editable with live basket. For example,
            // isEditing false gives true, and isEditing true without live basket gives false.
            adaBasketItems.setIsEditable(!isEditing || StyleHelper.getInstance().isLiveBasketEnabled());
            // Live basket in edit mode clears the screen down to the list: both buttons, the
            // subtotal, table, reward, timeslot, voucher and wait-time rows are all hidden.
            if (StyleHelper.getInstance().isLiveBasketEnabled() && isEditing)
            {
                btnSubmitBasket.setVisibility(View.GONE);
                btnOrderResponsePlaceOrder.setVisibility(View.GONE);
                rlAreaSubtotalLayout.setVisibility(View.GONE);
                rlAreaTableLayout.setVisibility(View.GONE);
                rlRewardContainerLayout.setVisibility(View.GONE);
                rlTimeSlotContainerLayout.setVisibility(View.GONE);
                rlAreaVoucheringLayout.setVisibility(View.GONE);
                setWaitTimeLayoutVisibility(View.GONE);
            }
            else
            {
                // Plain local basket: submit is shown, place-order hidden, and the timeslot row is
                // made clickable again after the server branch may have turned that off.
                btnSubmitBasket.setVisibility(View.VISIBLE);
                rlTimeSlotContainerLayout.setClickable(true);
                btnOrderResponsePlaceOrder.setVisibility(View.GONE);
                if (Accessor.getCurrent().getCurrentBasket().getOrderType() == Basket.EOrderingMode.CLICK_AND_COLLECT.getId()) {
                    rlTimeSlotContainerLayout.setVisibility(View.VISIBLE);
                }

                // The unavailability check runs only on this path, not while editing with live
                // basket or while response items are shown.
                presenter.checkIfShowUnavailiblity();
            }
        }
        // Reached from the local branches and from the server branch when its lines fail
        // presenter.isBasketLineCorrect.
        return presenter.getListData();
    }

    /**
     * Called from onCreate and onResume; in onResume the refreshData call right after it sets the
     * bar title again, to "My Basket" or "My Order".
     */
    protected void Bind() {
        setBarTitleWithVenueName("My Basket");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first because the adapter callbacks, getListData, setTipStyles and every lifecycle
        // forward use it.
        presenter = new BasketPresenterImpl(getAccessor(), this, this, this);
        StepsLogHelper.enterActivity(this, this);
        // Logs the voucher count as it stands before the current basket is reset on the next line.
        Log.d("TXD/API8", "vouchers on create "+ Accessor.getCurrent().getCurrentBasket().getVouchers().size());
        Accessor.getCurrent().resetCurrentBasket();

        setContentView(R.layout.activity_basket);
        // Screen name joins the venue name and id; a venue named "Central" with id 12 gives
        // "Basket - Central (12)".
        TXDAnalytics.getInstance().screenView(this, String.format("Basket - %s (%d)", getAccessor().getCurrentVenue().getName(), getAccessor().getCurrentVenue().getId()));
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        // Building the payment fragments can fail on a rejected token; the exception is only
        // printed, both fields stay null, and proceedToPayment covers that case later.
        try {
            //Payment
            mBraintreeFragment = BraintreeFragment.newInstance(this, Accessor.getCurrent().getCurrentBasket().braintreeToken);

            mBottomSheetPaymentFragment = BottomSheetPaymentFragment.newInstance(mBraintreeFragment);
            mBottomSheetPaymentFragment.setBottomSheetFragmentListener(this);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        rl_contentContainer = $(R.id.rl_contentContainer);
        StyleHelper.getInstance().setStyledViewBackground(rl_contentContainer);
        StyleHelper.getInstance().styleSeparators(rl_contentContainer, "setBackgroundColor=tableView.row.separatorColor");
        
        

        rl_emptyView = $(R.id.rl_emptyView);
        btnSubmitBasket = $(R.id.btnSubmitBasket);
        btnOrderResponsePlaceOrder = $(R.id.btnOrderResponsePlaceOrder);
        ((ImageView)rl_emptyView.findViewById(R.id.img_emptyView)).setImageResource(R.drawable.empty_cart_black);
        ((TextView)rl_emptyView.findViewById(R.id.title_emptyView)).setText(StyleHelper.getInstance().transformString("No items in your basket", StyleHelper.getInstance().getEmptyViewPrimaryTextTransformation()));
        ((TextView)rl_emptyView.findViewById(R.id.subtitle_emptyView)).setText(StyleHelper.getInstance().transformString("There are currently no items in your basket.", StyleHelper.getInstance().getEmptyViewDetailTextTransformation()));
        // Read once here; the setting is not read again if it changes while the activity is alive.
        mTimeFormat = DateFormat.is24HourFormat(this);
        // The empty view offers no action button on this screen.
        rl_emptyView.findViewById(R.id.btn_emptyView).setVisibility(View.GONE);
        StyleHelper.getInstance().setStyledEmptyView(rl_emptyView);
        Bind();
        rv_basketItems = $(R.id.rv_basketItems);
        rv_basketItems.setLayoutManager(new LinearLayoutManager(this));
        rv_basketItems.addItemDecoration(new DividerItemDecoration(BasketActivity.this, LinearLayoutManager.VERTICAL, 0));
        // Each row action on the adapter is forwarded to the presenter, so the list itself holds
        // no basket logic.
        adaBasketItems = new BasketableListAdapter(this,
                new BasketableListAdapter.OnBasketableClickListener()
                {
                    @Override
                    public void onEditButtonClick(View view, int iPosition, IBasketableVisitor.Basketable iBasketable)
                    {
                        presenter.onEditButtonClicked(iPosition, iBasketable);
                    }

                    @Override
                    public void onDeleteButtonClick(View view, int iPosition, IBasketableVisitor.Basketable iBasketable)
                    {
                        presenter.onDeleteButtonClicked(iPosition, iBasketable);
                    }
                },
                new BasketableListAdapter.OnBasketableCheckBoxToggleListener()
                {
                    @Override
                    public void onCheckBoxToggle(final int position, IBasketableVisitor.Basketable iBasketable, final boolean selected)
                    {
                        // Each of the three row types has its own onVisit overload here, so
                        // vouchers, items and rewards each reach their own presenter method.
                        iBasketable.onVisited(new IBasketableVisitor()
                        {
                            @Override
                            public void onVisit(DaoVoucher iVoucher)
                            {
                                presenter.onVoucherCheckBoxVisit(iVoucher, selected);
                            }

                            @Override
                            public void onVisit(BasketItem iBasketItem)
                            {
                                presenter.onBasketItemCheckBoxVisit(iBasketItem, selected);
                            }

                            @Override
                            public void onVisit(RewardItem iRewardItem)
                            {
                                // Rewards are tracked by list position, unlike vouchers and items,
                                // which are passed as objects.
                                presenter.onRewardCheckBoxVisit(iRewardItem, selected, position);
                                Log.d("TXD/API8", "reward item on checkbox visit");
                            }
                        });

                        // Rebuilds the menu so onPrepareOptionsMenu can update its items after the
                        // selection changes.
                        invalidateOptionsMenu();
                    }




                    @Override
                    public boolean isItemSelected(final int iPos, IBasketableVisitor.Basketable iBasketable)
                    {

                        // A one-element array lets the anonymous visitor write the answer, because
                        // a local captured by an inner class must be effectively final. If no
                        // overload runs, the result stays false.
                        final boolean[] lIsChecked = new boolean[1];
                        iBasketable.onVisited(new IBasketableVisitor()
                        {
                            @Override
                            public void onVisit(DaoVoucher iVoucher)
                            {
                                lIsChecked[0] = presenter.isVoucherToDelete(iVoucher);
                            }

                            @Override
                            public void onVisit(BasketItem iBasketItem)
                            {
                                lIsChecked[0] = presenter.isBasketItemToDelete(iBasketItem);
                            }

                            @Override
                            public void onVisit(RewardItem iRewardItem)
                            {
                                // Asks by position, matching how onRewardCheckBoxVisit records
                                // reward selections.
                                lIsChecked[0] = presenter.isRewardSelected(iPos);
                            }
                        });
                        return lIsChecked[0];
                    }
                },
                new BasketableListAdapter.OnBasketItemStepperListener()
                {
                    @Override
                    public final void onStepperChanged(BasketItem item, final int iAmount)
                    {
                        // A quantity change marks the basket as pending and recomputes the
                        // subtotal text; the new amount itself is not passed on from here.
                        presenter.setPendingBasket(true);
                        presenter.onUpdateSubTotal();
                    }
                }, false, true);
        rlAreaTableLayout = $(R.id.rlAreaTableLayout);
        StyleHelper.getInstance().setStyledListViewRow(rlAreaTableLayout, true);
        rlTimeSlotContainerLayout = $(R.id.rlTimeSlotContainerLayout);
        StyleHelper.getInstance().setStyledListViewRow(rlTimeSlotContainerLayout, true);
        // The reward row and its separator both take their visibility from RewardHelper.
        rlRewardContainerLayout = (RelativeLayout) findViewById(R.id.rewardArea);
        findViewById(R.id.rewardAreaSeparator).setVisibility(RewardHelper.getRewardSeparatorLineVisibility());
        StyleHelper.getInstance().setStyledListViewRow(rlRewardContainerLayout, true);
        rlRewardContainerLayout.setVisibility(RewardHelper.getRewardButtonVisibility());
        // Reward row taps go straight to the presenter, which decides what opens.
        rlRewardContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRewardRowClicked();
            }
        });

        // The timeslot picker is hosted by FragmentWrapperActivity and named by class in the
        // INTENTKEY_FRAGMENT extra.
        rlTimeSlotContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent lIntent = new Intent();
                lIntent.putExtra("INTENTKEY_FRAGMENT", TimeslotsFragment.class.getName());
                lIntent.setClass(BasketActivity.this, FragmentWrapperActivity.class);
                // REQUEST_TIMESLOT opens the timeslot picker. Its result goes to onActivityResult
                // and on to the presenter.
                startActivityForResult(lIntent, BasketPresenterImpl.REQUEST_TIMESLOT);
            }
        });

        // Style and clickability are set here only as a starting state; getListData and onResume
        // can change both afterwards.
        StyleHelper.getInstance().setStyledListViewRow(rlTimeSlotContainerLayout, true);
        rlTimeSlotContainerLayout.setClickable(true);
        rlAreaSubtotalLayout = $(R.id.rlAreaSubtotalLayout);
        StyleHelper.getInstance().setStyledListViewRow(rlAreaSubtotalLayout, false);
        rlAreaVoucheringLayout = $(R.id.rl_area_vouchering);
        StyleHelper.getInstance().setStyledListViewRow(rlAreaVoucheringLayout, true);
        // With vouchering disabled the row is hidden and gets no click listener or text.
        if (!StyleHelper.getInstance().isVoucheringEnabled()) {
            rlAreaVoucheringLayout.setVisibility(View.GONE);
        }
        else
        {
            ((TextView) findViewById(R.id.txt_add_voucher)).setText(StyleHelper.getInstance().getVoucheringCallToActionTitle());
            final BasketActivity currentActivity = this;
            rlAreaVoucheringLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // With any reward in the basket, the voucher screen is not opened and the
                    // presenter handles the tap instead.
                    if ( Accessor.getCurrent().getCurrentBasket().getRewards().size() > 0 )
                    {
                        presenter.onVoucherRowClickedWhenRewardsInBasket();
                    }
                    else
                    {
                        // The extra goes on this activity's own intent; onResume passes that
                        // intent to the presenter, which can then act on it after the voucher
                        // screen returns.
                        if (StyleHelper.getInstance().isLiveBasketEnabled())
                        {
                            getIntent().putExtra("INTENTKEY_DO_CHECKBASKETCALL", true);
                        }
                        // The table-prompt flag is set before the launch, and the basket is marked
                        // pending after it.
                        presenter.setTablePromptLeavingScreenFlag();
                        Intent intent = new Intent(currentActivity, VoucheringActivity.class);
                        startActivityForResult(intent, REQUEST_CHECKOUT);
                        presenter.setPendingBasket(true);
                    }
                }
            });
            final TextView textView = findViewById(R.id.txt_add_voucher_right);
            StyleHelper.getInstance().setStyledCTA(textView, true, true, false);
        }
        // Only order-and-pay baskets get a clickable table row; for any other type the row starts
        // hidden.
        if ( Accessor.getCurrent().getCurrentBasket().getOrderType() == Basket.EOrderingMode.ORDER_AND_PAY.getId() )
        {
            final BasketActivity currentActivity = this;
            rlAreaTableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // A sales area id of -1 means none is chosen, so a dialog is shown in place of
                    // the table list.
                    if (getAccessor().getPreferences().getSalesAreaId() == -1)
                    {
                        BasketDialog.showChooseFromMenuDialog(currentActivity);
                    }
                    else
                    {
                        // The listener is registered before the launch and acts only on RESULT_OK
                        // for REQUEST_CHOOSE_TABLE. It marks the table as chosen in this session,
                        // marks the basket pending and leaves a flag that onResume checks.
                        onAnticipateResult(REQUEST_CHOOSE_TABLE, new IActivityResultListener() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                if (resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_TABLE)
                                {
                                    presenter.setSelectedTableInCurrectActivitySession(true);
                                    presenter.setPendingBasket(true);
                                    getIntent().putExtra("INTENTKEY_BACK_FROM_TABLE_SCREEN", true);
                                }
                            }

                        });

                        Intent intent = new Intent(currentActivity, TableNumbersActivity.class);
                        // The table screen receives the current sales area id as an extra.
                        intent.putExtra(TableNumbersActivity.INTENTKEY_SALES_AREA_ID, getAccessor().getPreferences().getSalesAreaId());
                        startActivityForResult(intent, REQUEST_CHOOSE_TABLE);
                    }
                }
            });
            rlAreaTableLayout.setClickable(true);
        }
        else
        {
            rlAreaTableLayout.setVisibility(View.GONE);
        }

        txtBasketTableNumber = $(R.id.txtBasketTableNumber);

        txtBasketTableNumberLabel = $(R.id.txtBasketTableNumberLabel);

        txtTimeSlot = $(R.id.txtTimeSlot);
        txtTimeSlotLabel = $(R.id.txtTimeSlotLabel);
        txtSubTotal = $(R.id.txtSubTotal);
        txtSubTotalLabel = $(R.id.txtSubTotalLabel);

        txtReward = $(R.id.txtBasketReward);
        txtRewardLabel = $(R.id.txtBasketRewardLabel);
        txtRewardLabel.setText(RewardHelper.getAddRewardTitleText());



        // Looks up the wait-time layout inside the basket container; the result can be null, which
        // the checks below handle.
        waitTimeLayout = MenuListFragment.reconcileWaitTimeLayout(findViewById(R.id.ll_basket_container));

        // Wait-time contents are set up only when a sales area is known; visibility is still set
        // below either way.
        if (getWaitTimeLayout() != null && Accessor.getCurrent().getCurrentSalesArea() != null) {
            MenuListFragment.setupWaitTime(getWaitTimeLayout());
        }
        if (waitTimeLayout != null)
        {
            // Starting visibility; later getListData calls also hide it for pay-my-bill orders.
            waitTimeLayout.setVisibility(Accessor.getCurrent().getOrderingMode().isWaitTimeSupported() && !CarveryHelper.isCarverybasket(false,true) ? View.VISIBLE : View.GONE);
        }

        // The label builds on the style's table phrase; if getTablePhrase returns "Table", it
        // reads "Table Number".
        txtBasketTableNumberLabel.setText(String.format("%s Number", StyleHelper.getInstance().getTablePhrase()));
        StyleHelper.getInstance().setStyledCTA(txtBasketTableNumber, true, true, false);
        StyleHelper.getInstance().setStyledCTA(txtTimeSlot, true, true, false);
        StyleHelper.getInstance().setStyledListViewRowSecondaryText(txtSubTotal);
        StyleHelper.getInstance().setStyledCTA(txtReward, true, true, false);
        // Starts blank until a reward value is written elsewhere.
        txtReward.setText("");
        StyleHelper.getInstance().setStyledTableViewPrimaryText((TextView) $(R.id.txtSubTotalLabel));
        StyleHelper.getInstance().setStyledCTA((TextView) $(R.id.txt_add_voucher), false, true, true);
        StyleHelper.getInstance().setStyledCTA(txtTimeSlotLabel, false, true, true);
        StyleHelper.getInstance().setStyledCTA((TextView) $(R.id.txtBasketTableNumberLabel), false, true, true);
        StyleHelper.getInstance().setStyledCTA((TextView) $(R.id.txtBasketRewardLabel), false, true, true);
        StyleHelper.getInstance().setStyledButton(btnOrderResponsePlaceOrder);
        // Must run after the presenter exists, because setTipStyles asks the presenter for the tip
        // visibility and value.
        setTipStyles();
        btnOrderResponsePlaceOrder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public synchronized void onClick(final View v)
            {
                // Place-order taps are handled by the presenter, which can call back to
                // proceedToPayment.
                presenter.onbtnOrderResponsePlaceOrderClick();
            }
        });

        Log.d("TXD/API", "before basketables, current basket has "+Accessor.getCurrent().getCurrentBasket().getItems().size());
        // First fill of the list; it has to come after every row view and the adapter above are
        // assigned.
        List<IBasketableVisitor.Basketable> lBasketables = getListData();
        Log.d("TXD/API", "basketables length is "+ lBasketables.size());
        Log.d("TXD/API", "current basket id is "+ Accessor.getCurrent().getCurrentBasket().getId());
        adaBasketItems.setBasketables(lBasketables);
        // Overrides the editability that getListData just set, so the first layout is always
        // editable.
        adaBasketItems.setIsEditable(true);
        rv_basketItems.setAdapter(adaBasketItems);
        // An empty basket swaps the whole content container for the empty view.
        if( adaBasketItems.getItemCount() == 0 )
        {
            Log.d("TXD/API", "empty basket items");
            rl_contentContainer.setVisibility(View.GONE);
            rl_emptyView.setVisibility(View.VISIBLE);
        }
        else
        {

            rl_contentContainer.setVisibility(View.VISIBLE);
            rl_emptyView.setVisibility(View.GONE);
            if (StyleHelper.getInstance().isLiveBasketEnabled())
            {
                Log.d("TXD/API8", "ON BAKSET ACTIVITY CREATE Submit");
            }
        }
        // The submit label comes from the style, while the subtotal label starts as "Subtotal"
        // until refreshData may change it.
        btnSubmitBasket.setText(StyleHelper.getInstance().getConfirmOrderButtonTitlePhrase());
        txtSubTotalLabel.setText("Subtotal");
        StyleHelper.getInstance().setStyledTableViewPrimaryText(txtSubTotalLabel);
        StyleHelper.getInstance().setStyledButton(btnSubmitBasket);
        
        btnSubmitBasket.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                presenter.onSubmitButtonClicked();
            }
        });
        // Saved cards are fetched only for native login with a signed-in user and a token that
        // passes isValidEntity.
        if (StyleHelper.getInstance().isUseNativeLogin(this) && Accessor.getCurrent().isSignedIn()) {
            final String token = Accessor.getCurrent().getPreferences().getXAuthToken();
            if (iOrderClient.isValidEntity(token)) {
                try {
                    getTXDApplication().getIOrderClient().getCards(token, Accessor.getCurrent().getCurrentVenueId(), new GetCardsCallback() {
                        @Override
                        public final void onRequestResult(final iOrderClient pIOrderClient, final ApiResponse pApiResponse, final GetCardsResponse pGetCardsResponse) {
                            super.onRequestResult(pIOrderClient, pApiResponse, pGetCardsResponse);
                            // The card list is changed on the UI thread, the same thread on which
                            // onShowPaymentFragment reads it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    // Clearing before addAll replaces the buffer's contents, so a
                                    // repeat fetch does not duplicate cards.
                                    presenter.getVaultedCardsBuffer().clear();
                                    presenter.getVaultedCardsBuffer().addAll(pGetCardsResponse.getVaultedCards());
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    // A JSONException while building the request is only printed, and the buffer
                    // keeps its earlier contents.
                    e.printStackTrace();
                }
            }
        }


        // Called last, once all views, the adapter and the listeners exist, so the presenter can
        // use any BasketView method.
        presenter.onCreate();
    }

    /**
     * Builds an error alert from an ApiError through AlertErrorDialogHelper, with separate OK and
     * cancel listeners.
     */
    private void openErrorDialog(ApiError iApiError, DialogInterface.OnClickListener iOkClickListener, DialogInterface.OnCancelListener iCancelClickListener) {
        AlertErrorDialogHelper.createAlertErrorDialog(BasketActivity.this, iApiError, iOkClickListener, iCancelClickListener);
    }


    @Override
    public void onNavigateToSignInScreen(Bundle extras) {
        // Native login carries the extras plus this screen as the return target, with request code
        // REQUEST_LOGIN. The other path opens signup with only the open-basket flag, and the caller's
        // extras are dropped.
        if (StyleHelper.getInstance().isUseNativeLogin(this)) {
            // A null bundle is replaced so the return screen can still be added.
            if (extras == null) {
                extras = new Bundle();
            }
            NativeSignInActivity.addReturnScreenToBundle(extras, BasketActivity.class);
            onLaunchNativeSignUp(true, extras, false, BasketPresenterImpl.REQUEST_LOGIN);
        }
        else {
            Bundle lOpenSignup = new Bundle();
            lOpenSignup.putBoolean("INTENTKEY_OPENBASKET", true);
            openActivity(SignupActivity.class, true, lOpenSignup);
        }
    }

    @Override
    public void showAlert(String message, String title) {
        // Message comes first here, and alert receives it in that same order.
        alert(message, title);
    }

    @Override
    public void notifyAdapter() {
        adaBasketItems.notifyDataSetChanged();
    }

    @Override
    public boolean getIsEditing() {
        return this.isEditing;
    }

    /**
     * Full rebuild: reloads the list, switches between content and empty view, fills the table,
     * timeslot and subtotal rows, then sets the title and tip row. The label and title start as
     * "Subtotal" and "My Basket" and change to "Total Cost" and "My Order" only when the basket
     * has a basketTotal and live basket is off.
     */
    @Override
    public void refreshData() {
        adaBasketItems.setBasketables(getListData());
        String lOrSlTotalCost = "Subtotal";
        String lBarTitle = "My Basket";
        if( adaBasketItems.getItemCount() == 0 )
        {
            // Rebuilding the menu lets onPrepareOptionsMenu hide all three items for an empty
            // basket.
            invalidateOptionsMenu();
            rl_contentContainer.setVisibility(View.GONE);
            rl_emptyView.setVisibility(View.VISIBLE);
        }
        else
        {

            rl_contentContainer.setVisibility(View.VISIBLE);
            rl_emptyView.setVisibility(View.GONE);
            // The table text is written only when a number is set; otherwise the row keeps its
            // previous text.
            if( getAccessor().getCurrentBasket().getTableNumber() != null )
            {
                txtBasketTableNumber.setText(getAccessor().getCurrentBasket().getTableNumber());
                StyleHelper.getInstance().setStyledCTA(txtBasketTableNumber, true, true, false);
            }
            final String lServerTimeSlot = Accessor.getCurrent().getCurrentBasket().getTimeSlot();
            // Only timeslot strings that pass isValidEntity are parsed; others leave the row text
            // as it was.
            if (iOrderClient.isValidEntity(lServerTimeSlot))
            {
                Date lServerTimeSlotDate = null;
                try {
                    lServerTimeSlotDate = TimeslotsFragment.FORMAT_DATE_ISO_8601_TZ.parse(lServerTimeSlot);
                } catch (ParseException iParseException) {
                }
                // A string that passes isValidEntity but not the ISO 8601 pattern leaves the date
                // null; the time row then keeps its text.
                if (lServerTimeSlotDate != null) {
                    final String lSlotDayText = TimeslotsFragment.FORMAT_DATE_yyyy_MM_dd.format(lServerTimeSlotDate);
                    Date lSlotDay = null;
                    try {
                        lSlotDay = TimeslotsFragment.FORMAT_DATE_yyyy_MM_dd.parse(lSlotDayText);
                    } catch (ParseException iParseException) {
                    }

                    // Strips the time from the timeslot by formatting it as a yyyy-MM-dd string and
                    // parsing it back, so the difference from the coerced "today" is a whole number of
                    // days in milliseconds. A slot later today gives 0, and one tomorrow gives
                    // 86,400,000.
                    final long lDiffThen = lSlotDay.getTime() - TimeslotsFragment.getCoercedDate(new Date()).getTime();

                    final String lSummaryDay = TimeslotsFragment.getFriendlyDate(lServerTimeSlotDate, lDiffThen, true, true, true);

                    txtTimeSlot.setText(lSummaryDay);
                }
                // Click-and-collect timeslots get the clickable style.
                if ( Accessor.getCurrent().getOrderingMode() == Basket.EOrderingMode.CLICK_AND_COLLECT ) {
                    StyleHelper.getInstance().setStyledTimeslot(txtTimeSlot, true, true, false, mTimeFormat);
                }
            }
            presenter.onUpdateSubTotal();
            // The submit button text and the total-cost mode depend on a basketTotal being
            // present.
            if (getAccessor().getCurrentBasket().basketTotal != null)
            {
                presenter.updateSubmitButton();
                if( !StyleHelper.getInstance().isLiveBasketEnabled() )
                {
                    lOrSlTotalCost = "Total Cost";
                    lBarTitle = "My Order";
                    // Without live basket a priced basket also asks the presenter to confirm
                    // location.
                    presenter.setConfirmLocation(true);
                    if ( Accessor.getCurrent().getOrderingMode() == Basket.EOrderingMode.CLICK_AND_COLLECT ) {
                        // Without live basket, the click-and-collect timeslot value and label are
                        // restyled as not clickable, which replaces the styling applied a few
                        // steps earlier.
                        StyleHelper.getInstance().setStyledTimeslot(txtTimeSlot, false, false, false, mTimeFormat, false);
                        StyleHelper.getInstance().setStyledTimeslot(txtTimeSlotLabel,false, false, true, mTimeFormat);
                    }

                }
            }
        }
        txtSubTotalLabel.setText(lOrSlTotalCost);
        StyleHelper.getInstance().setStyledTableViewPrimaryText(txtSubTotalLabel);

        // Restores the timeslot row's normal style, replacing any TransitionDrawable set by
        // changeTimeSlotBackground.
        resetAnimationBackground();
        setBarTitleWithVenueName(lBarTitle);
        // Tip visibility is checked last, after the total and button text are updated.
        presenter.checkTipVisibility();
    }

    @Override
    public void startIntent(Intent iIntent, int iReqCode) {
        startActivityForResult(iIntent, iReqCode);
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void updateSubmitButton(String iOrSlTotalCost, String iBasketTotal, String iCount) {
        // Only the place-order button's text is set from the label, total and item count; the
        // submit button keeps its own text.
        StyleHelper.getInstance().setStyledPaymentButtonText(btnOrderResponsePlaceOrder, iOrSlTotalCost, iCount, iBasketTotal);
    }

    @Override
    public void updateOptionMenu()
   {
       invalidateOptionsMenu();
   }

    @Override
    public void updateSubTotalText(String iCostText)
   {
       txtSubTotal.setText(iCostText);
   }

    @Override
    public void openTablePicker(int iReqCode)
    {
        // The flag left on this intent makes onResume run presenter.checkIntentRedirection when
        // the picker returns.
        Log.d("TXD/API8", "back from table flag in activity");

        getIntent().putExtra("INTENTKEY_BACK_FROM_TABLE_SCREEN", true);
        onShowTableNumberPicker(this, iReqCode);
    }

    /**
     * The timeslot row style is applied as clickable regardless of the live-basket flag.
     */
    private final void resetAnimationBackground() {
        StyleHelper.getInstance().setStyledListViewRow(rlTimeSlotContainerLayout, true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The presenter gets the current intent first because checkIntentRedirection reads extras
        // that other screens' flows left on it.
        presenter.setIntent(getIntent());
        StyleHelper.getInstance().setStyledListViewRow(rlTimeSlotContainerLayout, StyleHelper.getInstance().isLiveBasketEnabled());
        presenter.checkLocation();

        // Redirection runs after a return from sign-in (backFromLog), after the table screen, or
        // with live basket when isMultiResume is false.
        if (getIntent().hasExtra("backFromLog") || getIntent().hasExtra("INTENTKEY_BACK_FROM_TABLE_SCREEN") || (StyleHelper.getInstance().isLiveBasketEnabled() && !isMultiResume())) {
            presenter.checkIntentRedirection();
        }
        Bind();
        refreshData();

    }



    /**
     * Leaving the screen drops the guest-checkout extra unless live basket is on, resets the
     * current basket and clears the DAO session, so onResume rebuilds from fresh state. The error
     * dialog is dismissed so it is not left attached to a paused window.
     */
    @Override
    public void onPause() {
        super.onPause();
        purgeGuest();
        Accessor.getCurrent().resetCurrentBasket();
        Accessor.getCurrent().getDaoSession().clear();
        presenter.setTablePromptSession();
        if (errorAlertDialog != null && errorAlertDialog.isShowing())
            errorAlertDialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop drive the presenter's onResume and onPause, not the activity's own
        // onResume and onPause.
        presenter.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The payment sheet is handed over so the presenter can deal with it when the screen
        // stops.
        presenter.onPause(mBottomSheetPaymentFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.basket, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * An empty basket hides all three items. Otherwise done and delete show only while editing,
     * and edit shows when not editing and there are no response items or live basket is on. Icons
     * are mutated before tinting so the tint does not reach the same drawable used elsewhere.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu iMenu)
    {
        MenuItem lDone = iMenu.findItem(R.id.action_done);
        MenuItem lDelete = iMenu.findItem(R.id.action_delete);
        MenuItem lEdit = iMenu.findItem(R.id.action_editbasket);
        if (adaBasketItems.getItemCount() == 0)
        {
            lDone.setVisible(false);
            lDelete.setVisible(false);
            lEdit.setVisible(false);
        }
        else
        {
            lDone.setVisible(isEditing);
            lDelete.setVisible(isEditing);

            lEdit.setVisible(!isEditing && (getAccessor().getCurrentBasketResponseItems() == null || getAccessor().getCurrentBasketResponseItems().size() == 0 || StyleHelper.getInstance().isLiveBasketEnabled()));

            Drawable lDoneIcon = lDone.getIcon();
            if (lDoneIcon != null)
            {
                lDoneIcon = lDoneIcon.mutate();
                StyleHelper.getInstance().setStyledToolbarItemDrawable(lDoneIcon);
            }

            // Only the delete icon is wrapped; an exception there is printed, and the edit icon is
            // still styled.
            try
            {
                Drawable lDeleteIcon = lDelete.getIcon();
                if (lDeleteIcon != null)
                {
                    lDeleteIcon = lDeleteIcon.mutate();
                    StyleHelper.getInstance().setStyledToolbarItemDrawable(lDeleteIcon);
                }
            }
            catch (final Exception iE)
            {
                iE.printStackTrace();
            }

            Drawable lEditIcon = lEdit.getIcon();
            if (lEditIcon != null)
            {
                lEditIcon = lEditIcon.mutate();
                StyleHelper.getInstance().setStyledToolbarItemDrawable(lEditIcon);
            }
        }

        return super.onPrepareOptionsMenu(iMenu);
   }

    /**
     * Removes the guest-checkout extra unless live basket is on, so a later resume does not see it
     * again.
     */
    private final void purgeGuest() {
        if (getIntent().hasExtra("INTENTKEY_BASKET_CHECKOUT_AS_GUEST") && !StyleHelper.getInstance().isLiveBasketEnabled()) {
            getIntent().removeExtra("INTENTKEY_BASKET_CHECKOUT_AS_GUEST");
        }
    }


    /**
     * Clearing the response items makes getListData take the local branch again, turning the
     * server view back into an editable basket before the presenter is told.
     */
    @Override
    public void backFromMyBasketToMyOrder()
    {
        getAccessor().setCurrentBasketResponseItems(null);
        adaBasketItems.setIsEditable(true);
        refreshData();
        invalidateOptionsMenu();
        presenter.setPendingBasket(true);
        presenter.onBackTOMyBasketScreen();
        return;
    }



    @Override
    public void updateWaitingTime() {
        // Refreshes the wait-time text only when a wait-time layout was found.
        if (waitTimeLayout != null) {
            setupWaitTime((TextView) waitTimeLayout.findViewById(R.id.txtWaitTimeIndicator), false);
        }
    }

    @Override
    public void dismissBraintreeFragment() {
        // The open flag is cleared before dismissing, so getTermsSupportFromBottomSheet reports
        // terms as supported again.
        if (mBottomSheetPaymentFragment != null && mBottomSheetPaymentFragment.isBottomSheetOpen()) {
            mBottomSheetPaymentFragment.setBottomSheetOpen(false);
            mBottomSheetPaymentFragment.dismiss();
        }
    }

    @Override
    public void googlePaymentScreenIsOpened() {
        // Guarded because the payment sheet can call this before the presenter is set.
        if (presenter != null)
            presenter.googlePaymentScreenIsOpened();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // The condition reduces to: live basket on, or no response items held. Both cases
            // clear the table session flag and finish; otherwise home goes back to the editable
            // basket and falls through to super.
            if ((!StyleHelper.getInstance().isLiveBasketEnabled() && (getAccessor().getCurrentBasketResponseItems() == null || getAccessor().getCurrentBasketResponseItems().isEmpty())) || StyleHelper.getInstance().isLiveBasketEnabled() )
            {
                presenter.setSelectedTableInCurrectActivitySession(false);
                finish();
                return true;
            }
            backFromMyBasketToMyOrder();
        }
        else if     ( id == R.id.action_delete )
        {
            presenter.onClickMenuDelete();
        }
        else if     ( id == R.id.action_editbasket || id == R.id.action_done )
        {
            // Done passes true and edit passes false; the presenter's answer decides whether
            // leaving edit mode also submits.
            toggleEditing(presenter.onEditDoneMenuClicked(id == R.id.action_done));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips edit mode. Leaving it tells the presenter first and, if asked, submits without checks,
     * and only then rebuilds the list, so the rebuilt list reflects those changes.
     */
    @Override
    public final void toggleEditing(final boolean shouldSubmit) {
        Log.d("TXD/API", "toggle editing");
        isEditing = !isEditing;    // swap;
        if (!isEditing)
        {
            Log.d("TXD/API", " no longer editing");
            presenter.onToggleEdit();
            if (shouldSubmit) {
                presenter.submitBasketNoChecks();
            }
        }
        getBasketableListAdapter().setIsEditing(isEditing);
        getBasketableListAdapter().setBasketables(getListData());
        getBasketableListAdapter().notifyDataSetChanged();
        invalidateOptionsMenu();

    }


    @Override
    public void showConfirmationDialog(String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        BaseDialogHelper.openDialog(this, title, message, buttonText, listener, true);
    }

    @Override
    public void refreshBasketList() {
        Log.d("TXD/API8", "refresh basket list");
        getBasketableListAdapter().setBasketables(getListData());
        getBasketableListAdapter().notifyDataSetChanged();
    }

    @Override
    public final android.app.AlertDialog onShowCountableDelete(final CoreActivity activity, String iDescription, final int pQuantity, final Runnable pEmptyRunnable, final Runnable pQuantityRunnable)
    {
        android.app.AlertDialog.Builder lBuilder = new android.app.AlertDialog.Builder(activity);
        final android.app.AlertDialog lDialog = lBuilder.create();
        // Wording depends on quantity: 1 gives "remove this drink", 0 gives "remove all drinks",
        // and 3 gives "remove 3 drinks" for a description of "Drink"; the plural is made by adding
        // "s".
        final String lTitle = pQuantity == 1 ? String.format("Are you sure you wish to remove this %s from your basket?", iDescription.toLowerCase()): pQuantity == 0 ? String.format("Are you sure you wish to remove all %s from your basket?", (iDescription + "s").toLowerCase()) : String.format("Are you sure you wish to remove %s %s from your basket?", pQuantity, (iDescription + "s").toLowerCase());

        lBuilder.setMessage(lTitle).setPositiveButton((pQuantity==0)?"Remove All Items":"Remove", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface iDialog, int iId)
            {
                // A quantity of 0 runs the empty-basket action; any other quantity runs the
                // quantity action.
                if (pQuantity == 0)
                {
                    pEmptyRunnable.run();
                }
                else
                {
                    pQuantityRunnable.run();
                }
                lDialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface iDialog, int iId)
            {
                lDialog.dismiss();
            }
        });
        // The shown dialog is registered with RootDialogHandler, which also returns it to the
        // caller.
        return RootDialogHandler.getSingleton().show(activity, lBuilder.show());
    }


    @Override
    public void setBasketables() {
        adaBasketItems.setBasketables(getListData());
    }

    @Override
    public void notifyBasketRemoveItems(int iPosition) {
        adaBasketItems.notifyItemRemoved(iPosition);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 99 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }


    /**
     * Returns early when a fragment with the payment tag is already attached, so repeated taps do
     * not stack sheets. The saved-card buffer is passed as arguments before the sheet is shown.
     */
    private void onShowPaymentFragment() {
        if (getSupportFragmentManager().findFragmentByTag(BasketPresenterImpl.TAG_FRAGMENT_BOTTOM_SHEET_PAYMENT) != null)
            return ;
        final Bundle bundle = new Bundle();

        bundle.putParcelableArrayList("BUNDLE_INDEX_VAULTED_CARDS", presenter.getVaultedCardsBuffer());

        getBottomSheetPaymentFragment().setArguments(bundle);
        if (!mBottomSheetPaymentFragment.isAdded()) {
            getBottomSheetPaymentFragment().show(getSupportFragmentManager(), BasketPresenterImpl.TAG_FRAGMENT_BOTTOM_SHEET_PAYMENT);
        }
    }

    public final BottomSheetPaymentFragment getBottomSheetPaymentFragment()
    {
        return mBottomSheetPaymentFragment;
    }

    @Override
    public int getbtnOrderResponseVisibility() {
        // Lets the presenter tell which button layout getListData chose.
        return btnOrderResponsePlaceOrder.getVisibility();
    }

    @Override
    public void changeTimeSlotBackground(TransitionDrawable iDrawable)
    {
        // A TransitionDrawable set here stays until refreshData restores the row style through
        // resetAnimationBackground.
        rlTimeSlotContainerLayout.setBackground(iDrawable);
    }

    private AlertDialog errorAlertDialog;

    @Override
    public void showErrorDialog(String iTitle, String iMessage, DialogInterface.OnClickListener iClickListener, DialogInterface.OnCancelListener iCancelClickListener) {
        // Both overloads keep the dialog so onPause and closeErrorDialog can dismiss it later.
        errorAlertDialog = alert(iTitle, iMessage, iClickListener, iCancelClickListener);
    }

    @Override
    public void showErrorDialog(String title, String message, String okButton, String cancel, DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
        errorAlertDialog = alert(title, message, okButton, cancel, okClickListener, cancelClickListener,
                false);
    }

    @Override
    public void closeErrorDialog() {
        errorAlertDialog.dismiss();
    }

    @Override
    public void hideBottomFragment() {
        // Dismisses only when visible, and unlike dismissBraintreeFragment it leaves the sheet's
        // open flag as it is.
        if (mBottomSheetPaymentFragment != null && mBottomSheetPaymentFragment.isVisible())
            mBottomSheetPaymentFragment.dismiss();
    }

    /**
     * With a payment sheet already built, it is shown at once. Otherwise the place-order button is
     * disabled while a token is requested and enabled again on any response. The token is saved on
     * the basket, the fragments are rebuilt and the sheet is shown; a bad token or missing field
     * ends in a "B500" alert.
     */
    @Override
    public void proceedToPayment() {
        if (mBottomSheetPaymentFragment != null) {
            onShowPaymentFragment();
        }
        else {
            btnOrderResponsePlaceOrder.setEnabled(false);

            TXDIOrderClient.getInstance().requestBrainTreeToken(Accessor.getCurrent().getCurrentVenueId(), new TXDIOrderClient.ResponseCallback() {
                @Override
                public void onAPIResponse(APIError iAPIError, JSONObject iResponseBody) {

                    btnOrderResponsePlaceOrder.setEnabled(true);

                    if (iAPIError == null) {
                        try {

                            // Stored on the basket so that later fragment builds use this token.
                            Accessor.getCurrent().getCurrentBasket().braintreeToken = iResponseBody.getString("braintreeToken");

                            mBraintreeFragment = BraintreeFragment.newInstance(BasketActivity.this, Accessor.getCurrent().getCurrentBasket().braintreeToken);

                            mBottomSheetPaymentFragment = BottomSheetPaymentFragment.newInstance(mBraintreeFragment);
                            mBottomSheetPaymentFragment.setBottomSheetFragmentListener(BasketActivity.this);
                            onShowPaymentFragment();
                        } catch (InvalidArgumentException pInvalidArgumentException) {
                            alert("Unable to process payment", "Unfortunately your payment cannot be processed at this time. Please try again. (B500)");
                        } catch (JSONException iJsonException) {
                            iJsonException.printStackTrace();
                            alert("Unable to process payment", "Unfortunately your payment cannot be processed at this time. Please try again. (B500)");
                        }
                    } else {
                        if (iAPIError.getTitle() != null) {
                            iAPIError.getTitle();
                        }
                        // Server errors are shown with the title and message exactly as returned.
                        alert(iAPIError.getTitle(), iAPIError.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void goToSignInScreen(String key, String intentKey) {
        // The key goes into the sign-in bundle, and intentKey goes onto this activity's intent so
        // it can be seen when the user returns.
        final Bundle bundle = new Bundle();
        bundle.putBoolean(key, true);

        getIntent().putExtra(intentKey, true);

        onNavigateToSignInScreen(bundle);
    }

    @Override
    protected final boolean isTermsSupported() {
        return getTermsSupportFromBottomSheet(getBottomSheetPaymentFragment());
    }

    /**
     * True unless a sheet exists and is open; for a null sheet it returns true, and for an open
     * sheet false.
     */
    public static final boolean getTermsSupportFromBottomSheet(final BottomSheetPaymentFragment iBottomSheetPaymentFragment) {
        return !(iBottomSheetPaymentFragment != null && iBottomSheetPaymentFragment.isBottomSheetOpen());
    }

    private final BasketableListAdapter getBasketableListAdapter() {
        return adaBasketItems;
    }

    /**
     * Delivered on the main thread; without live basket the event turns the server view back into
     * the editable basket.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleEvent(EventBasketScreenChanged event) {
        if (!StyleHelper.getInstance().isLiveBasketEnabled())
            backFromMyBasketToMyOrder();
    }

    @Override
    public void disableProceedToPaymentButton() {
        // Posting to the button runs the change on the UI thread, so the presenter can call this
        // from any thread.
        btnOrderResponsePlaceOrder.post(new Runnable()
        {
            @Override
            public void run()
            {
                btnOrderResponsePlaceOrder.setEnabled(false);
            }
        });
    }

    @Override
    public void enableProceedToPaymentButton() {
        btnOrderResponsePlaceOrder.post(new Runnable() {
            @Override
            public void run() {
                btnOrderResponsePlaceOrder.setEnabled(true);
            }
        });
    }

    /**
     * Null-safe wrapper, because the wait-time layout may not exist.
     */
    private void setWaitTimeLayoutVisibility(int iVisibility) {
        if (waitTimeLayout != null) {
            waitTimeLayout.setVisibility(iVisibility);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first, and the presenter then sees every request code,
        // including timeslot, voucher and login.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void openIOrderActivity() {
        presenter.onLeftToIOrderActivity();
    }

    @Override
    public void onBraintreeFragmentDismissed() {
        // Closing the payment sheet checks the tip row again.
        presenter.checkTipVisibility();
    }


    @Override
    public void onBackPressed() {
        // Going back clears the table-chosen-this-session flag before the activity closes.
        presenter.setSelectedTableInCurrectActivitySession(false);
        super.onBackPressed();
    }

    @Override
    public void setTipVisibility(int visibility) {
        // Skipped until setTipStyles has found the row; the row and its separator always change
        // together.
        if (rlAreaTipLayout != null)
        {
            rlAreaTipLayout.setVisibility(visibility);
            findViewById(R.id.separatorTip).setVisibility(visibility);
        }
    }

    /**
     * Looks up and styles the tip views, then wires the row tap to the presenter. It sets
     * visibility and value last, which needs the presenter and these views both ready.
     */
    private void setTipStyles() {
        rlAreaTipLayout = findViewById(R.id.rlAreaTipLayout);
        StyleHelper.getInstance().setStyledListViewRow(rlAreaTipLayout, true);

        txtTipLabel     = findViewById(R.id.txtTipLabel);
        txtTip          = findViewById(R.id.txtTipValue);
        txtTipLabel.setText(StyleHelper.getInstance().getLeaveTipText());
        ivTipIcon       = findViewById(R.id.imageViewTipInfoIcon);


        StyleHelper.getInstance().setStyledCTA(txtTipLabel, false, true, true);
        StyleHelper.getInstance().setStyledCTA(txtTip, true, true, false);

        rlAreaTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onTipRowClicked();
            }
        });
        presenter.checkTipVisibility();
        presenter.updateTipValue();
    }

    @Override
    public void updateTipValue(  String tipValue,
                                        boolean isTipSelected,
                                        boolean isTipAmountChangeable,
                                        int colorTxt,
                                        int iVisibility) {
        // The amount style is clickable only when isTipAmountChangeable is true.
        txtTip.setText(tipValue);
        StyleHelper.getInstance().setStyledCTA(txtTip, isTipAmountChangeable, true, false);

        // The tip is struck through only while isTipSelected is set.
        txtTip.setPaintFlags(isTipSelected ? txtTip.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : txtTip.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        txtTip.setTextColor(colorTxt);
        // The info icon's visibility is set separately from the tip row's own visibility.
        ivTipIcon.setVisibility(iVisibility);
    }

    @Override
    public void openTipSheet() {

        // When a tip is returned, it is stored on the basket first, then the tip text, subtotal
        // and submit button are refreshed, and the chosen method is recorded.
        final TipHelper.TipListener tipListener = new TipHelper.TipListener() {
            @Override
            public void onTipReturned(double total, String method) {
                Accessor.getCurrent().getCurrentBasket().tip = total;
                presenter.updateTipValue();
                presenter.onUpdateSubTotal();
                presenter.updateSubmitButton();
                presenter.setAdditionTipMethod(method);
            }
        };
        FirebaseAnalyticsLogs.logEventRegister(this, TipLogsType.OPEN_TIP_SCREEN, TipParameters.getInstance(""));
        // The sheet is given the current basketTotal to work from, and it is tagged
        // "tippingfragment" in the fragment manager.
        BottomSheetTippingFragment bottomSheet = new BottomSheetTippingFragment(tipListener, Accessor.getCurrent().getCurrentBasket().basketTotal);
        bottomSheet.show(getSupportFragmentManager(), "tippingfragment");

    }
}
