/*
 * Lists loyalty rewards as the view driven by RewardListPresenterImpl and as a listener of a
 * BasketSession. onCreate builds the toolbar and recycler view, shows a loading dialog and then
 * creates the presenter, which sets the adapter and starts loading. The presenter then calls back
 * into updateList, onDisplayEmptyView, showErrorDialog, openVerificationScreen or closeActivity.
 * The basket session is registered in onCreate, resumed in onStart, paused in onStop and
 * unregistered in onDestroy. Activity results go to the presenter so a verification outcome can
 * reload or close the list.
 */
package com.alnomex.reward.mvp.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvonor.adapter.HeterogeneousAdapter;
import com.ixvonor.data.RewardItem;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.alnomex.basketSession.BasketSession;
import com.alnomex.basketSession.BasketSessionListener;
import com.alnomex.logs.FirebaseAnalyticsLogs;
import com.alnomex.logs.LoyaltyRewardsLogsType;
import com.alnomex.loyalty.rewards.adapter.RewardsListAdapterBuilder;
import com.alnomex.reward.RewardHelper;
import com.alnomex.reward.RewardsListListener;
import com.alnomex.reward.mvp.presenter.RewardListPresenter;
import com.alnomex.reward.mvp.presenter.RewardListPresenterImpl;

import java.util.List;

public class RewardsListActivity extends BaseActivity implements RewardListView, BasketSessionListener {

    private RecyclerView mRewardsRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RewardsListAdapterBuilder mRewardsAdapterBuilder;
    private BasketSession basketSession;
    private AlertDialog errorAlertDialog;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mEmptyView;
    private RewardListPresenter mPresenter;

    /**
     * Created at construction so onCreate can register with it.
     */
    public RewardsListActivity() {
        basketSession = new BasketSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);
        basketSession.register(this);
        setToolbar();
        // Both steps must precede the presenter: its constructor calls setAdapter, which needs the
        // recycler view, and the loading dialog must exist before setLayout or onDisplayEmptyView
        // dismiss it.
        setViews();
        mProgressDialog = showProgressPrompt("Loading rewards...");
        mPresenter = new RewardListPresenterImpl(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        basketSession.unregister(this);
    }


    private void setViews() {
        mRewardsRecyclerView = (RecyclerView) findViewById(R.id.rv_rewards);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself.
        mRewardsRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRewardsRecyclerView.setLayoutManager(mLayoutManager);

        mRewardsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mEmptyView = (RelativeLayout) findViewById(R.id.rl_emptyView);
        StyleHelper.getInstance().setStyledViewBackground(findViewById(R.id.ll_activity_rewards));

    }

    private void setToolbar() {
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setBarTitle(RewardHelper.getAddRewardTitleText());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button logs the tap, reports RESULT_CANCELED, finishes and plays a
                // slide-down exit animation.
                FirebaseAnalyticsLogs.logEventRegister(this, LoyaltyRewardsLogsType.LOYALTY_REWARDS_X_BUTTON_TAPPED, 1L);
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setAdapter(List<RewardItem> pRewards, RewardsListListener rewardsListener) {
        mRewardsAdapterBuilder = new RewardsListAdapterBuilder(this, pRewards, rewardsListener);
        mRewardsRecyclerView.setAdapter(mRewardsAdapterBuilder.buildAdapter());
    }

    @Override
    public void updateList(List<RewardItem> pRewards) {
        // setLayout treats a null adapter from updateData as an empty list.
        setLayout(mRewardsAdapterBuilder.updateData(pRewards));
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void openVerificationScreen(int pRequestCode) {
        openLoyaltyCardVerificationScreen(true, pRequestCode);
    }

    private void setLayout(HeterogeneousAdapter pAdapter) {
        // Either outcome ends loading, so the dialog is dismissed first; a non-null adapter
        // replaces the one set earlier and the list is made visible.
        mProgressDialog.dismiss();

        if (pAdapter != null) {
            mRewardsRecyclerView.setAdapter(pAdapter);
            mRewardsRecyclerView.setVisibility(View.VISIBLE);
            FirebaseAnalyticsLogs.logEventRegister(this, LoyaltyRewardsLogsType.LOYALTY_REWARDS_LIST_NON_EMPTY_VIEW, 1L);

        } else {
            onDisplayEmptyView(StyleHelper.getInstance().getEmptyLoyaltyRewardsTitle(), StyleHelper.getInstance().getEmptyLoyaltyRewardsSubtitle(), R.drawable.empty_view_redeem);
            FirebaseAnalyticsLogs.logEventRegister(this, LoyaltyRewardsLogsType.LOYALTY_REWARDS_LIST_EMPTY_VIEW, 1L);
        }
    }

    @Override
    public void onDisplayEmptyView(String pTitle, String pMessage, int pDrawableId) {
        // Also reached straight from the presenter on an API error, so it dismisses the loading
        // dialog itself.
        mProgressDialog.dismiss();

        mRewardsRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        StyleHelper.getInstance().setStyledEmptyView(mEmptyView);
        StyleHelper.getInstance().showStyledEmptyView(mEmptyView, pTitle, pMessage, null, pDrawableId);
    }

    @Override
    public void onStop() {
        super.onStop();
        onPauseBasketsession();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the dialog kept by showErrorDialog when the screen pauses.
        if (errorAlertDialog != null && errorAlertDialog.isShowing()) {
            errorAlertDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onResumeBasketSession();
    }

    public void onPauseBasketsession(){
        if (basketSession != null) {
            basketSession.onPause();
        }
    }

    public void onResumeBasketSession(){
        if (basketSession != null) {
            basketSession.onResume();
        }
    }

    @Override
    public void sessionExpired() {
        // An expired session is acted on only when live basket is enabled; otherwise it is
        // ignored.
        if(StyleHelper.getInstance().isLiveBasketEnabled()){
            onSessionExpiredResult();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; the presenter reacts only to its verification request code.
        mPresenter.onActivityResult(requestCode, resultCode, this);
    }

    @Override
    public void showErrorDialog(String pTitle, String pMessage) {
        // Kept in a field so onPause can dismiss it.
        errorAlertDialog = alert(pTitle, pMessage, null, null);
    }
}
