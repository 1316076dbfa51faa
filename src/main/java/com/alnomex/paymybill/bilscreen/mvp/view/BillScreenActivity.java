/*
 * Displays a table's bill: a list of bill items, a subtotal, an optional tip row, the outstanding
 * balance and a proceed-to-payment button. onCreate builds the views, styles and listeners, then
 * creates a BillPresenterImpl as its last step. Each onResume re-applies the styles and passes the
 * activity's intent to that presenter. The presenter drives the screen back through the BillView
 * methods, and many of them post their view changes to the main thread so they run there whatever
 * thread calls them. Taps on the tip row and the pay button, and swipe-to-refresh, are forwarded
 * to the presenter. Sign-in navigation packs the account, tip, total and table number into a
 * bundle.
 */
package com.alnomex.paymybill.bilscreen.mvp.view;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvonor.activity.signup.NativeSignInActivity;
import com.ixvonor.data.BillItem;
import com.ixvonor.data.DaoVaultedCard;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.SignupActivity;
import com.obtavo.txdvenues.fragments.venue.BottomSheetPaymentFragment;
import com.obtavo.txdvenues.fragments.venue.BottomSheetTippingFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.DividerItemDecoration;
import com.alnomex.basketscreen.mvp.presenter.BasketPresenterImpl;
import com.alnomex.logs.FirebaseAnalyticsLogs;
import com.alnomex.logs.PayMyBillLogsType;
import com.alnomex.paymybill.bilscreen.adapter.BillAdapter;
import com.alnomex.paymybill.bilscreen.mvp.presenter.BillPresenter;
import com.alnomex.paymybill.bilscreen.mvp.presenter.BillPresenterImpl;
import com.alnomex.paymybill.tablescreen.mvp.presenter.SelectTablePresenterImpl;
import com.alnomex.tip.TipHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillScreenActivity extends BaseActivity implements BillView {

    private RecyclerView recyclerViewBillItem;
    private RelativeLayout rlSubtotalArea, rlTipArea, rlOutstandingBalance, rl_contentContainer;
    private BillAdapter billAdapter;
    private TextView txtTipAmount, txtSubTotalLabel, txtSubTotal, txtTipLabel;
    private TextView txtOutstandingBalanceLabel, txtOutstandingBalance;
    private Button btnOrderResponsePlaceOrder;
    private ImageView ivTipIcon;
    private BillPresenter presenter;
    private ProgressDialog mProgressDialog;
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread;
     * updateTipValue builds its own main-thread Handler instead of using this one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared current basket held by Accessor is reset each time this screen is created,
        // before any view is built.
        Accessor.getCurrent().resetCurrentBasket();
        setContentView(R.layout.activity_bill);

        recyclerViewBillItem = (RecyclerView) $(R.id.rv_basketItems);

        LinearLayoutManager lLayoutManager = new LinearLayoutManager(this);
        recyclerViewBillItem.setLayoutManager(lLayoutManager);

        // Vertical divider orientation
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0);
        recyclerViewBillItem.addItemDecoration(dividerItemDecoration);


        swipeRefreshLayout = (SwipeRefreshLayout) $(R.id.swiperefresh);

        // The adapter starts with an empty list and is filled later when the presenter calls
        // updateData.
        billAdapter = new BillAdapter(new ArrayList<>());
        recyclerViewBillItem.setAdapter(billAdapter);

        txtTipAmount = (TextView) $(R.id.txtTipAmount);

        txtSubTotal = (TextView) $(R.id.txtSubTotal);
        txtSubTotalLabel = (TextView) $(R.id.txtSubTotalLabel);
        txtSubTotalLabel.setText(StyleHelper.getInstance().getPayMyBillTotalText());

        rlSubtotalArea = (RelativeLayout) $(R.id.rlAreaSubtotalLayout);
        rl_contentContainer = (RelativeLayout) $(R.id.rl_contentContainer);


        btnOrderResponsePlaceOrder = (Button) $(R.id.btnOrderResponsePlaceOrder);
        txtTipLabel = (TextView) $(R.id.txtTipLabel);
        txtTipLabel.setText(StyleHelper.getInstance().getLeaveTipText());

        txtSubTotalLabel.setText(StyleHelper.getInstance().getPayMyBillTotalText());
        rlTipArea = (RelativeLayout) $(R.id.rlAreaTipLayout);
        txtOutstandingBalance = (TextView) $(R.id.txtBalance);
        txtOutstandingBalanceLabel = (TextView) $(R.id.txtBalanceLabel);
        txtOutstandingBalanceLabel.setText(StyleHelper.getInstance().getPayMyBillBalanceText());
        rlOutstandingBalance = (RelativeLayout) $(R.id.rlAreaBalanceLayout);
        ivTipIcon = findViewById(R.id.imageViewTipInfoIcon);

        final Toolbar lToolbar = (Toolbar) $(R.id.toolbar);
        setSupportActionBar(lToolbar);
        // The back arrow set here reaches onOptionsItemSelected as android.R.id.home, which closes
        // the screen.
        if (lToolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        // The listeners read the presenter field only when they fire, so they can be attached
        // before the presenter is assigned at the end of onCreate.
        setListeners();
        setStyles();
        /**
         * Screen loading process will star from here
         */
        presenter = new BillPresenterImpl(this, this);
    }

    /**
     * Populating data to list at onResume method
     */
    @Override
    public void onResume() {
        // Styles are applied again here as well as in onCreate, and setIntent runs on every
        // resume, not only the first, so the presenter gets the intent again each time the user
        // comes back to this screen.
        super.onResume();
        setStyles();
        if (presenter != null)
            presenter.setIntent(getIntent(), this);

    }

    /**
     * Sends the user to sign-in, using the native sign-in screen when StyleHelper enables it and
     * SignupActivity otherwise; the same bundle goes to either one.
     */
    public void onNavigateToSignInScreen(Bundle pExtras) {
        // Extras may be null, and the return screen still has to be stored so that sign-in, native
        // or not, comes back to this activity with the account, tip and table.
        if (pExtras == null) pExtras = new Bundle();
        NativeSignInActivity.addReturnScreenToBundle(pExtras, BillScreenActivity.class);
        // Open the sign in activity.
        if (StyleHelper.getInstance().isUseNativeLogin(this)) {
            onLaunchNativeSignUp(pExtras, false);
        } else {
            openActivity(SignupActivity.class, true, pExtras);
        }
    }

    @Override
    public void goToSignInScreen(Long accountId, double tip, double total, int tabelNumber) {
        Bundle lBundle = new Bundle();
        lBundle.putBoolean("INTENTKEY_OPEN_PAYMENTSHEET", true);
        lBundle.putLong(SelectTablePresenterImpl.OPEN_ACCOUNT_ID, accountId);
        lBundle.putDouble(BillPresenterImpl.INTENT_TIP, tip);
        lBundle.putDouble(BillPresenterImpl.INTENT_TOTAL, total);
        lBundle.putInt(SelectTablePresenterImpl.TABEL_NUMBER, tabelNumber);
        onNavigateToSignInScreen(lBundle);
    }

    @Override
    public void hideRefreshing() {
        // Posted through the main handler, so the refresh spinner is cleared on the UI thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        };
        handler.post(runnable);
    }

    @Override
    public void disableProceedToPaymentButton() {
        // View.post queues the change on the UI thread, so the presenter can disable the button
        // from any thread.
        btnOrderResponsePlaceOrder.post(new Runnable() {
            @Override
            public void run() {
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
     * Each listener forwards to the presenter; the pay button logs its analytics event before
     * calling the presenter.
     */
    private void setListeners() {

        rlTipArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onTipAreaClicked();
            }
        });

        btnOrderResponsePlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalyticsLogs.logEventRegister(BillScreenActivity.this,
                        PayMyBillLogsType.PAY_MY_BILL_PROCEED_TO_PAYMENT, 1L);
                presenter.onProceedToPaymentClicked(BillScreenActivity.this);
            }
        });
        // The spinner started by a pull is cleared by hideRefreshing, or by updateData when new
        // items arrive.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        presenter.refresh(BillScreenActivity.this);
                    }
                }
        );
    }

    /**
     * Applies the StyleHelper theme to labels, rows, background, separators and the pay button.
     */
    private void setStyles() {
        StyleHelper.getInstance().setStyledCTA(txtTipLabel, false, true, true);
        StyleHelper.getInstance().setStyledCTA(txtTipAmount, true, true, false);
        StyleHelper.getInstance().setStyledListViewRowSecondaryText(txtSubTotal);
        StyleHelper.getInstance().setStyledTableViewPrimaryText(txtSubTotalLabel);
        StyleHelper.getInstance().setStyledListViewRow(rlSubtotalArea, true);
        StyleHelper.getInstance().setStyledViewBackground(rl_contentContainer);
        StyleHelper.getInstance().setStyledButton(btnOrderResponsePlaceOrder);
        StyleHelper.getInstance().setStyledTableViewPrimaryText(txtSubTotalLabel);
        StyleHelper.getInstance().styleSeparators(rl_contentContainer, "setBackgroundColor=tableView.row.separatorColor");
        StyleHelper.getInstance().setStyledListViewRow(rlTipArea, true);
        StyleHelper.getInstance().setStyledListViewRowSecondaryText(txtOutstandingBalance);
        StyleHelper.getInstance().setStyledTableViewPrimaryText(txtOutstandingBalanceLabel);
        StyleHelper.getInstance().setStyledListViewRow(rlOutstandingBalance, true);
        // When tips are not supported the tip row is hidden, so its click listener cannot reach
        // onTipAreaClicked.
        rlTipArea.setVisibility(StyleHelper.getInstance().supportTip() ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike the other text updates this is not posted, so it must be called on the main thread.
     */
    @Override
    public void setTipAmount(String pTipAmount) {
        txtTipAmount.setText(pTipAmount);
    }

    /**
     * Repaints the whole tip cell in one posted step: text, chevron styling, strike-through,
     * colour and info-icon visibility.
     */
    @Override
    public void updateTipValue(final String tipValue, final boolean strikethrough,
                               final boolean showChevron, final int textcolor, final int iconVisibility) {
        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {
                txtTipAmount.setText(tipValue);
                StyleHelper.getInstance().setStyledCTA(txtTipAmount, showChevron, true, false);
                // The tip is struck through only while strikethrough is set.
                if (strikethrough) {
                    // OR sets only the strike-through bit and keeps any other paint flags already
                    // on the view.
                    txtTipAmount.setPaintFlags(txtTipAmount.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // AND with the complement clears only the strike-through bit; it has no effect
                    // if the bit was not set.
                    txtTipAmount.setPaintFlags(txtTipAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // textcolor is a resolved colour value, not a resource id, because
                // setTextColor(int) takes a colour.
                txtTipAmount.setTextColor(textcolor);
                // iconVisibility goes straight to setVisibility, so it must be View.VISIBLE,
                // View.INVISIBLE or View.GONE.
                ivTipIcon.setVisibility(iconVisibility);
            }
        };
        Handler myHandler = new Handler(Looper.getMainLooper());
        myHandler.post(myRunnable);
    }

    @Override
    public void updateSubTotalText(final String subtotal) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                txtSubTotal.setText(subtotal);
            }
        };
        handler.post(runnable);
    }

    @Override
    public void updateOutstandingBalanceText(final String balance) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                txtOutstandingBalance.setText(balance);
            }
        };
        handler.post(runnable);
    }

    @Override
    public void updateSubmitButton(final String lPrev, final String lEnd, final String basketTotal) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                StyleHelper.getInstance().setStyledPaymentButtonText(btnOrderResponsePlaceOrder, lPrev, basketTotal, lEnd);
            }
        };
        handler.post(runnable);
    }

    @Override
    public void showTipDialog(TipHelper.TipListener pTipListener, double pTotalAmount) {
        // Open the bottom sheet
        BottomSheetTippingFragment loBottomSheetTippingFragment = new BottomSheetTippingFragment(pTipListener, pTotalAmount);
        // A new tipping sheet is created and shown on each call; the analytics event is logged
        // after the sheet is shown.
        loBottomSheetTippingFragment.show(this.getSupportFragmentManager(), "tippingfragment");
        FirebaseAnalyticsLogs.logEventRegister(this, PayMyBillLogsType.PAY_MY_BILL_OPEN_TIP_SCREEN, 1L);

    }

    @Override
    public void updateData(final List<BillItem> myDataset, final Map<Integer, Integer> courseMap) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                billAdapter.updateData(myDataset, courseMap);
            }
        };
        handler.post(runnable);
    }

    @Override
    public void setToolBarName(String pTitle, String pVenueName) {
        // The title and venue name are passed through to BaseActivity's setBarTitle.
        setBarTitle(pTitle, pVenueName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow counts as abandoning the bill: it logs the abortion event and finishes the
        // activity; other menu items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            FirebaseAnalyticsLogs.logEventRegister(this, PayMyBillLogsType.PAY_MY_BILL_ABORTION, 1L);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShowPaymentFragment(BottomSheetPaymentFragment pFragment, ArrayList<DaoVaultedCard> pVaultedCard) {
        FragmentManager lFragmentManager = getSupportFragmentManager();

        // This prevents the payment sheet being opened several times in some circumstances.
        if (lFragmentManager.findFragmentByTag(BasketPresenterImpl.TAG_FRAGMENT_BOTTOM_SHEET_PAYMENT) != null)
        {
            return;
        }

        Bundle lBundle = new Bundle();
        // The cards travel as a parcelable list under this key, and setArguments replaces any
        // arguments the fragment already had.
        lBundle.putParcelableArrayList("BUNDLE_INDEX_VAULTED_CARDS", pVaultedCard);
        pFragment.setArguments(lBundle);
        // It is shown under the same tag constant the lookup above checks for, which is what stops
        // a second copy from opening.
        pFragment.show(lFragmentManager, BasketPresenterImpl.TAG_FRAGMENT_BOTTOM_SHEET_PAYMENT);
    }

    @Override
    public void showProgressDialog(String pMessage) {
        // A new dialog is created on each call and replaces the field; it is not cancelable, so
        // only hideProgressDialog closes it. The call is not posted, so it must run on the main
        // thread.
        mProgressDialog = new ProgressDialog(this);
        StyleHelper.getInstance().setStyledProgressDialog(BillScreenActivity.this, mProgressDialog);
        mProgressDialog.setTitle(pMessage);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // The null check covers the case where no dialog was ever shown, and isShowing avoids
        // dismissing one that is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showAlert(final String title, final String msg) {
        // Posted to the main handler so that BaseActivity's alert is always built on the UI
        // thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                alert(title, msg);
            }
        };
        handler.post(runnable);

    }
}
