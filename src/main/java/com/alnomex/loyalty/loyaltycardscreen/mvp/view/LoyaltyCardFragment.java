/*
 * Shows the signed-in user's loyalty card and, when there is no card to show, an empty view
 * instead. The presenter is built in onCreateView with this fragment as its view, and it calls
 * back into the view methods below to switch layouts, set the card text and QR image, and show or
 * hide the balance button. Each resume registers the fragment as a profile observer and asks the
 * presenter to refresh, so profile changes refresh it again. Between onStart and onStop it listens
 * for sign-in changes and closes the content frame on sign-out.
 */
package com.alnomex.loyalty.loyaltycardscreen.mvp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvonor.events.EventUserSignInStateChanged;
import com.ixvonor.utilities.ActivityBuffer;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.LoyaltyActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.VenueActivity;
import com.obtavo.txdvenues.fragments.BaseFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.alnomex.logs.FirebaseAnalyticsLogs;
import com.alnomex.logs.ILogType;
import com.alnomex.loyalty.loyaltycardscreen.mvp.presenter.LoyaltyCardPresenter;
import com.alnomex.loyalty.loyaltycardscreen.mvp.presenter.LoyaltyCardPresenterImpl;
import com.alnomex.profile.ProfileManager;
import com.alnomex.profile.observable.UserProfileObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoyaltyCardFragment extends BaseFragment implements UserProfileObserver,
		LoyaltyCardView {

	// Data
	private LoyaltyCardPresenter presenter;

	// UI
	private Button btnCheckBalance;
	private TextView txtLoyaltyQRCardName;
	private TextView txtLoyaltyQRCode;
	private ImageView imgLoyaltyQRCode;
	private Button btnViewAccount;
	private LinearLayout ll_qrcontainer;
	/**
	 * The loyalty container and the empty view are kept at opposite visibility by showEmptyView
	 * and showUserCardLayout.
	 */
	private LinearLayout ll_loyaltyContainer;
	private RelativeLayout rl_emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the options menu callbacks below are never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registration is paired with unregister in onStop; EventBus throws if the same subscriber
		// is registered twice, so the two calls must stay balanced.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_loyaltycard, container, false);

		setViews(view);

		setBarTitle();

		// Created only after setViews, and anew on every view creation; onResume and the View
		// Account click both use it, so it must exist before either runs.
		presenter = new LoyaltyCardPresenterImpl(this, getBaseActivity());

		return view;
	}

	private void setBarTitle() {
		String loyaltyCardPhrase = StyleHelper.getInstance().getRearMenuLoyaltyCardPhrase();
		setBarTitle(loyaltyCardPhrase);
	}

	private void setViews(View view) {

		// Views
		ll_loyaltyContainer = (LinearLayout) view.findViewById(R.id.ll_loyaltyContainer);
		ll_qrcontainer = (LinearLayout) view.findViewById(R.id.ll_qrcontainer);
		imgLoyaltyQRCode = (ImageView) view.findViewById(R.id.imgLoyaltyQRCode);

		ImageView dividerRowqrcontainer = (ImageView) view.findViewById(R.id.iv_mask_op);
		StyleHelper.getInstance().setStyledMenuBorderRow(dividerRowqrcontainer);

		btnViewAccount = (Button) view.findViewById(R.id.btnViewAccount);
		String viewAccountText = StyleHelper.getInstance().getLoyaltyCardViewAccountButtonTitle();
		btnViewAccount.setText(viewAccountText);
		StyleHelper.getInstance().setStyledButton(btnViewAccount);

		btnCheckBalance = (Button) view.findViewById(R.id.btnCheckBalance);
		String checkBalanceText = StyleHelper.getInstance().getLoyaltyCardViewBalanceButtonTitle();
		btnCheckBalance.setText(checkBalanceText);
		StyleHelper.getInstance().setStyledButton(btnCheckBalance);

		imgLoyaltyQRCode = (ImageView) view.findViewById(R.id.imgLoyaltyQRCode);

		txtLoyaltyQRCardName = (TextView) view.findViewById(R.id.txtLoyaltyQRCardName);
		StyleHelper.getInstance().setStyledLoyaltyCardNameText(txtLoyaltyQRCardName);
		txtLoyaltyQRCode = (TextView) view.findViewById(R.id.txtLoyaltyQRCode);

		// Events
		btnCheckBalance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The buffer hands over an Activity to run against; the cast assumes the host is a
				// BaseActivity.
				getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
					@Override
					public void run(Activity activity) {
						BaseActivity.onOpenLoyaltyBalance((BaseActivity) activity, false);
					}
				});
			}
		});

		btnViewAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the balance button, this passes the current activity straight to the
				// presenter, cast to BaseActivity.
				presenter.buttonViewAccountClicked((BaseActivity) getActivity());
			}
		});

		rl_emptyView = (RelativeLayout) view.findViewById(R.id.rl_emptyView);
		StyleHelper.getInstance().setStyledEmptyView(rl_emptyView);

		Button btnEmptyView = (Button) rl_emptyView.findViewById(R.id.btn_emptyView);
		// Opens the loyalty activity from the empty view's button.
		btnEmptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent loyaltyIntent = new Intent(getActivity(), LoyaltyActivity.class);
				getActivity().startActivity(loyaltyIntent);
			}
		});

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void onEvent(final EventUserSignInStateChanged event) {
		// Only sign-out is acted on; a sign-in event does nothing here.
		if (!event.isSignedIn()) {
			getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
				@Override
				public void run(final Activity activity) {
					VenueActivity.finishContentFrame(activity);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register observer:
		ProfileManager.getInstance().registerObserver(this);
		// Refreshing on each resume picks up profile changes made while the fragment was paused,
		// since the observer is only registered between resume and pause.
		presenter.updateLayout();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregister observer:
		ProfileManager.getInstance().unregisterObserver(this);
	}

	// ---------------
	// Option Menu
	// ---------------

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is inflated only when getSupportsLoyalty returns false.
		if (!Accessor.getCurrent().getPreferences().getSupportsLoyalty()) {
			inflater.inflate(R.menu.loyalty, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Same condition as in onCreateOptionsMenu, so the settings item looked up here is the one
		// inflated there.
		if (!Accessor.getCurrent().getPreferences().getSupportsLoyalty()) {
			MenuItem mi_settings = menu.findItem(R.id.action_loyaltyset);

			Drawable d = mi_settings.getIcon();
			StyleHelper.getInstance().setStyledToolbarItemDrawable(d);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Returning true marks the click as handled, so the superclass does not also handle it.
		if (itemId == R.id.action_loyaltyset) {//Settings icon in the navigation bar
			startActivity(new Intent(getActivity(), LoyaltyActivity.class));

			return true;
		} else if (itemId == android.R.id.home) {
			// The home item is consumed with no action.
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	// ------------------------
	// User Profile Observer
	// ------------------------

	@Override
	public void updateUserProfile() {
		// User Profile Changed so update layout:
		presenter.updateLayout();
	}

	@Override
	public void showEmptyView() {
		// Hides the card layout so only the empty view shows.
		ll_loyaltyContainer.setVisibility(View.GONE);
		rl_emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setEmptyView(String txt_title, String txt_desc, String txt_button, View.OnClickListener btnOnClickListener, Uri uri, boolean isStyleSet) {
		StyleHelper.getInstance().showStyledEmptyView(rl_emptyView, txt_title, txt_desc, txt_button, R.drawable.empty_loyalty_black, btnOnClickListener, uri, isStyleSet);
	}

	@Override
	public void setFirebaseAnalytics(ILogType logType){
		// Logs the given event type with a count of 1.
		FirebaseAnalyticsLogs.logEventRegister(getBaseActivity(), logType, 1L);
	}

	@Override
	public void openCardVerification(){
		getBaseActivity().openLoyaltyCardVerificationScreen(true);
	}

	@Override
	public void showUserCardLayout(String cardName, String cardNumber) {
		ll_loyaltyContainer.setVisibility(View.VISIBLE);
		rl_emptyView.setVisibility(View.GONE);

		txtLoyaltyQRCardName.setText(cardName);
		// Styling is applied again after each text change.
		StyleHelper.getInstance().setStyledLoyaltyCardNameText(txtLoyaltyQRCardName);
		txtLoyaltyQRCode.setText(cardNumber);
		StyleHelper.getInstance().setStyledLoyaltyCardNumberText(txtLoyaltyQRCode);
	}

	@Override
	public void showQRBitmap(Bitmap bitmap) {
		imgLoyaltyQRCode.setImageBitmap(bitmap);
	}

	@Override
	public void hideMyBalanceButton() {
		// Removes the balance button from layout entirely rather than just hiding it.
		btnCheckBalance.setVisibility(View.GONE);
	}

	@Override
	public void showMyBalanceButton() {
		btnCheckBalance.setVisibility(View.VISIBLE);
	}
}
