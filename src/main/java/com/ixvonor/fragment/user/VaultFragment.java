/*
 * Shows the signed-in user's stored payment cards, lets them add a card through a
 * Braintree-configured card entry screen, and lets them delete cards one at a time or in bulk.
 * Each resume reloads the cards with getCards. A successful load replaces mDaoVaultedCards and
 * rebuilds the RecyclerView adapter through onConfigureLayout. A failed load swaps the list for an
 * empty or error view instead. Each card's delete action is a Runnable stored in mDeleteActions
 * under its token when the adapter is built. Both a row's delete button and the toolbar's bulk
 * delete look these actions up, and the bulk delete uses the checkbox marks kept in mShouldDelete.
 * An AlertDialog kept in mAlertBuffer stops onResume from reloading while that dialog is showing.
 */
package com.ixvonor.fragment.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braintreepayments.api.models.Configuration;
import com.ixvonor.adapter.HeterogeneousAdapter;
import com.ixvonor.analytics.TXDAnalytics;
import com.ixvonor.api.TXDIOrderClient;
import com.ixvonor.api.callback.GetCardsCallback;
import com.ixvonor.api.callback.RemoveCardCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.GetCardsResponse;
import com.ixvonor.data.DaoVaultedCard;
import com.ixvonor.events.EventUserSignInStateChanged;
import com.ixvonor.utilities.ActivityBuffer;
import com.ixvonor.utilities.RootDialogHandler;
import com.ixvonor.views.IOrderCardDetailsActivity;
import com.obtavo.APIError;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BasketActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.VenueActivity;
import com.obtavo.txdvenues.fragments.BaseFragment;
import com.obtavo.txdvenues.fragments.venue.BottomSheetPaymentFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.AlertErrorDialogHelper;
import com.obtavo.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All data fields are reset in onViewCreated, so each new view starts with no cards, no marks, no
 * delete actions and editing off.
 */
public class VaultFragment extends BaseFragment {

    // Text
    private static final String TEXT_VAULTED_CARDS_TITLE = "My Stored Cards";
    /**
     * Entity label passed to the delete confirmation dialog by both the row delete button and the
     * toolbar bulk delete.
     */
    private static final String TEXT_ENTITY_TYPE_PAYMENT_METHOD = "Payment Method";
    /**
     * Used both as the analytics screen name and as the toolbar title.
     */
    private static final String TEXT_VAULTED_CARDS_SCREEN_TITLE = "My Payment Methods";
    private static final String TEXT_LOADING_CARDS = "Loading your cards...";
    private static final String TEXT_PLEASE_WAIT = "Please wait...";
    private static final String TEXT_TITLE_NO_PAYMENT_METHODS = "No payment methods";
    private static final String TEXT_SUBTITLE_NO_PAYMENT_METHODS = "It doesn't look like you have any payment methods.";

    // Widgets
    private HeterogeneousAdapter mHeterogeneousAdapter;
    /**
     * Holds the card rows; it gets a new adapter each time onConfigureLayout sees a non-empty card
     * list.
     */
    private RecyclerView mVaultRecyclerView;
    /**
     * Takes the place of the swipe-refresh layout: onShowEmptyView makes this visible and hides
     * that layout, and onHideEmptyView does the reverse.
     */
    private RelativeLayout mEmptyView;

    /**
     * Created in onViewCreated and shown for the first load and while the Braintree token is
     * fetched; load and token callbacks only hide it.
     */
    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Starts disabled, and each load or delete result decides whether it is enabled again.
     */
    private Button mAddCardsButton;

    // Data
    private boolean mEditing;
    /**
     * Keyed by card token; each rebuild of the adapter puts a fresh Runnable for every loaded
     * card, replacing any earlier one for that token.
     */
    private Map<String, Runnable> mDeleteActions;
    /**
     * The value is true while a card's checkbox is checked and false once it is unchecked; Done,
     * bulk delete and a failed load all clear it.
     */
    private Map<String, Boolean> mShouldDelete; // keyed by card token


    /**
     * Replaced in place on each successful load and shrunk by a successful removal; its size feeds
     * the five-card limit on the add button and the card entry screen.
     */
    private List<DaoVaultedCard> mDaoVaultedCards;
    /**
     * Set to the last delete confirmation dialog; while it is showing, onResume skips the reload.
     */
    private AlertDialog mAlertBuffer;

    /**
     * Only inflates the layout and finds the empty view and list; everything else is wired in
     * onViewCreated once the view exists.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View lView;

        lView = inflater.inflate(R.layout.fragment_vault, container, false);
        mEmptyView = lView.findViewById(R.id.rl_emptyView);
        mVaultRecyclerView = lView.findViewById(R.id.rv_vault);

        return lView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means sign-out events reach onEvent
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any alert dialogs tracked by RootDialogHandler are closed whenever the fragment pauses.
        RootDialogHandler.getSingleton().dismissAllAlertDialogs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The progress dialog is only hidden after each load; its window goes with the view.
        getProgressDialog().dismiss();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        final Activity lActivity = getActivity();

        // State is reset here rather than in the constructor, so a recreated view does not keep
        // marks or delete actions from the earlier one.
        mEditing = false;
        mDeleteActions = new HashMap<>();
        mShouldDelete = new HashMap<>();

        mDaoVaultedCards = new ArrayList<>();

        // With no buffered dialog, the check in onResume lets the first load run.
        mAlertBuffer = null;

        TXDAnalytics.getInstance().screenView(getActivity(), TEXT_VAULTED_CARDS_SCREEN_TITLE);

        // The toolbar is looked up in the activity's layout, not the fragment's, and then
        // installed as the support action bar.
        Toolbar lToolbar = lActivity.findViewById(R.id.toolbar);
        getBaseActivity().setSupportActionBar(lToolbar);
        getBaseActivity().setBarTitle(TEXT_VAULTED_CARDS_SCREEN_TITLE);

        if(getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without this, onCreateOptionsMenu would not be called and the edit, done and delete
        // items would never be set up.
        setHasOptionsMenu(true);

        // Keeps the soft keyboard hidden when this screen opens.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mProgressDialog = new ProgressDialog(lActivity);
        StyleHelper.getInstance().setStyledProgressDialog(lActivity, getProgressDialog());
        getProgressDialog().setTitle(TEXT_LOADING_CARDS);
        // Shown before onResume starts the first load; the load's success or failure callback
        // hides it.
        getProgressDialog().show();

        mSwipeRefreshLayout = view.findViewById(R.id.srl_vault);
        StyleHelper.getInstance().setStyledViewBackground(getSwipeRefreshLayout());
        // Pulling to refresh reruns the same load used on resume.
        getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onApiResume();
            }
        });
        // The pull gesture starts disabled.
        getSwipeRefreshLayout().setEnabled(false);

        mAddCardsButton = view.findViewById(R.id.btn_vault_card);
        // Kept disabled until a load result shows there is room for another card.
        getAddCardsButton().setEnabled(false);
        getAddCardsButton().setText(StyleHelper.getInstance().getAddVaultedPaymentMethodButtonText());
        StyleHelper.getInstance().setStyledButton(getAddCardsButton(), false);
        getAddCardsButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reuses the load's progress dialog with a different title while the Braintree
                // token request is in flight.
                if(getProgressDialog() != null) {
                    getProgressDialog().setTitle(TEXT_PLEASE_WAIT);
                    getProgressDialog().show();
                }

                TXDIOrderClient lTxdiOrderClient = TXDIOrderClient.getInstance();
                // Asks the server for a Braintree client token for the current venue; the answer
                // decides which card types the entry screen accepts.
                lTxdiOrderClient.requestBrainTreeToken(Accessor.getCurrent().getCurrentVenueId(), new TXDIOrderClient.ResponseCallback() {
                    @Override
                    public void onAPIResponse(APIError apiError, JSONObject jsonObject) {
                        if(apiError == null) {
                            try {
                                // The token arrives Base64-encoded; decoded, it is a UTF-8 JSON
                                // string that Configuration.fromJson parses.
                                byte[] lBraintreeTokenBytes = Base64.decode(jsonObject.getString("braintreeToken"), Base64.DEFAULT);
                                Configuration lBraintreeConfig = Configuration.fromJson(new String(lBraintreeTokenBytes, "UTF-8"));
                                // The card types supported by that configuration go into the
                                // extras, together with the flag that limits the entry screen to
                                // storing a card.
                                ArrayList lSupportedCardTypes = new ArrayList<>(lBraintreeConfig.getCardConfiguration().getSupportedCardTypes());

                                Bundle lExtras = new Bundle();
                                lExtras.putBoolean("INTENTKEY_USER_VAULT_CARD_ONLY", true);
                                lExtras.putStringArrayList("INTENTKEY_BRAINTREE_SUPPORTED_CARD_TYPES", new ArrayList<>(lSupportedCardTypes));

                                // The card entry screen receives the current card count, the
                                // parsed configuration and the token still in its encoded form.
                                BottomSheetPaymentFragment.openCardDetailsActivity(lActivity, true, mDaoVaultedCards.size(), lBraintreeConfig, jsonObject.getString("braintreeToken"), lExtras);
                                if(getProgressDialog() != null) {
                                    getProgressDialog().hide();
                                }
                            } catch (JSONException | UnsupportedEncodingException exception) {
                                exception.printStackTrace();
                                getBaseActivity().alert("Error", "Something unexpected happened");
                                if(getProgressDialog() != null) {
                                    getProgressDialog().hide();
                                }
                            }
                        }
                        else {
                            // On an API error the dialog is hidden first, then the error's own
                            // title and message are shown.
                            if(getProgressDialog() != null) {
                                getProgressDialog().hide();
                            }

                            getBaseActivity().alert(apiError.getTitle(), apiError.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Reloads the cards on every resume while the user is signed in, so a card stored on the entry
     * screen appears on return. The reload is skipped while a buffered delete confirmation is
     * showing, which keeps the list under that dialog from being rebuilt.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if(Accessor.getCurrent().isSignedIn()) {

            if(getAlertBuffer() != null && getAlertBuffer().isShowing()) {
                Log.d("TXD/API", "choosing not to resume");
            }
            else {
                onApiResume();
            }
        } else {
            onRespondToUserNotSignedIn();
        }
    }

    /**
     * Loads the cards with the stored auth token and venue id. Both callbacks move their view
     * changes onto the UI thread with runOnUiThread. The surrounding try only prints a
     * JSONException thrown while building or sending the request.
     */
    private void onApiResume() {
        try {
            // The add button is disabled for the length of each load. A successful result
            // re-enables it when there are fewer than five cards, and so does the no-cards answer.
            getAddCardsButton().setEnabled(false);

            String lToken = Accessor.getCurrent().getPreferences().getXAuthToken();
            long lVenueId = Accessor.getCurrent().getCurrentVenueId();

            // A null or empty token is handled the same way as a signed-out user, and no request
            // is made.
            if(lToken != null && !lToken.isEmpty()) {
                getBaseActivity().getTXDApplication().getIOrderClient().getCards(lToken, lVenueId, new GetCardsCallback() {
                    @Override
                    public final void onRequestResult(iOrderClient pClient, ApiResponse pApiResponse, final GetCardsResponse pGetCardsResponse) {
                        super.onRequestResult(pClient, pApiResponse, pGetCardsResponse);

                        getBaseActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing before addAll replaces the list instead of appending,
                                // so cards from an earlier load are not shown twice.
                                getDaoVaultedCards().clear();

                                getDaoVaultedCards().addAll(pGetCardsResponse.getVaultedCards());
                                // Passing true means an empty result shows the no-cards view
                                // rather than an empty list.
                                onConfigureLayout(true);
                                if(getSwipeRefreshLayout().isRefreshing()) {
                                    getSwipeRefreshLayout().setRefreshing(false);
                                }
                                if(getProgressDialog() != null) {
                                    getProgressDialog().hide();
                                }
                                if(getAddCardsButton() != null) {
                                    // The five-card limit: with 4 cards the button is enabled,
                                    // with 5 it stays disabled from the start of the load.
                                    if(getDaoVaultedCards().size() < 5) {
                                        getAddCardsButton().setEnabled(true);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public final void onRequestFailed(JSONObject pRequest, final ApiError pApiError) {
                        super.onRequestFailed(pRequest, pApiError);

                        getBaseActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed load drops all checkbox marks, so a later bulk delete
                                // cannot act on marks made before the failure.
                                getShouldDelete().clear();
                                // The server's no-cards answer comes back as a failure with the
                                // HTTP code AlertErrorDialogHelper.CODE_NO_CARDS. In that case the
                                // add button is enabled, the empty view uses the loyalty image and
                                // it has no retry button. Any other error disables the button and
                                // shows the error image with a retry button that reruns this load.
                                final boolean lIsNoCards = (pApiError.getHttpCode() == AlertErrorDialogHelper.CODE_NO_CARDS);
                                getAddCardsButton().setEnabled(lIsNoCards);
                                // The helper decides whether this error also deserves an alert
                                // dialog on top of the empty view.
                                checkAlertDialog(pApiError);
                                int lImage = (lIsNoCards) ? R.drawable.empty_loyalty_black : R.drawable.empty_error_black;
                                onShowEmptyView(AlertErrorDialogHelper.getTitleError(pApiError, lIsNoCards), AlertErrorDialogHelper.getMessageError(pApiError, lIsNoCards) , lImage, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onApiResume();
                                    }
                                }, !lIsNoCards);
                                if(getSwipeRefreshLayout().isRefreshing()) {
                                    getSwipeRefreshLayout().setRefreshing(false);
                                }
                                if(getProgressDialog() != null) {
                                    getProgressDialog().hide();
                                }
                            }
                        });
                    }
                });
            }
            else {
                onRespondToUserNotSignedIn();
            }
        } catch (JSONException pJSONException) {
            pJSONException.printStackTrace();
        }
    }

    /**
     * Shows an alert only for errors that AlertErrorDialogHelper says need one; others are
     * reported through the empty view alone.
     */
    private void checkAlertDialog(ApiError pApiError) {
        if(AlertErrorDialogHelper.needToShowAlertErrorDialog(pApiError)){
            AlertErrorDialogHelper.createAlertErrorDialog(getActivity(), pApiError);
        }
    }

    private void onRespondToUserNotSignedIn() { }

    /**
     * Anything other than GONE counts as shown, so an INVISIBLE empty view would also be hidden by
     * onConfigureLayout.
     */
    private boolean isEmptyViewShown() {
        return (mEmptyView.getVisibility() != View.GONE);
    }

    /**
     * Fills the empty view's title, subtitle and image, then swaps it in for the swipe-refresh
     * layout. It invalidates the options menu so onCreateOptionsMenu decides again from the
     * current card list.
     */
    private void onShowEmptyView(String pTitle, String pSubTitle, @DrawableRes int pImageRes, View.OnClickListener pListener, boolean pButton) {
        ((TextView) mEmptyView.findViewById(R.id.title_emptyView)).setText(pTitle);
        ((TextView) mEmptyView.findViewById(R.id.subtitle_emptyView)).setText(pSubTitle);
        ((ImageView) mEmptyView.findViewById(R.id.img_emptyView)).setImageResource(pImageRes);
        StyleHelper.getInstance().setStyledEmptyView(mEmptyView);

        // The button needs both a listener and pButton. The no-cards view built by
        // onConfigureLayout passes a null listener, so its button stays hidden even though pButton
        // is true.
        if(pListener != null && pButton) {
            mEmptyView.findViewById(R.id.btn_emptyView).setVisibility(View.VISIBLE);
            StyleHelper.getInstance().setStyledButton((Button) mEmptyView.findViewById(R.id.btn_emptyView));
            (mEmptyView.findViewById(R.id.btn_emptyView)).setOnClickListener(pListener);
        } else {
            (mEmptyView.findViewById(R.id.btn_emptyView)).setVisibility(View.GONE);
        }

        mEmptyView.setVisibility(View.VISIBLE);
        getSwipeRefreshLayout().setVisibility(View.GONE);

        getBaseActivity().invalidateOptionsMenu();
    }

    /**
     * For a non-empty card list, builds a new adapter: one heading row followed by one row per
     * card, in list order. It also registers each card's delete action and refreshes the menu. It
     * is called after every successful load and after every successful removal.
     */
    private void onConfigureLayout(boolean pIsNoCards) {
        if(getDaoVaultedCards().isEmpty()) {
            if(pIsNoCards) {
                onShowEmptyView(TEXT_TITLE_NO_PAYMENT_METHODS, TEXT_SUBTITLE_NO_PAYMENT_METHODS, R.drawable.empty_loyalty_black, null, true);
            } else {
                onHideEmptyView();
            }
        } else {
            // Cards replace the no-cards or error view that an earlier load may have shown.
            if(isEmptyViewShown()) {
                onHideEmptyView();
            }
            // The adapter's element list is filled in an instance initializer of an anonymous
            // ArrayList, so the heading and card elements are added as the list is constructed.
            setHeterogeneousAdapter(new HeterogeneousAdapter(new ArrayList<HeterogeneousAdapter.Element>() {
                {
                    add(new HeterogeneousAdapter.Element() {

                        @Override
                        public final void onBindViewHolder(final RecyclerView.ViewHolder pHolder) {
                            TextView lTextView;

                            lTextView = pHolder.itemView.findViewById(R.id.tv_text);
                            lTextView.setText(TEXT_VAULTED_CARDS_TITLE);
                            StyleHelper.getInstance().setStyledTableViewPrimary((TextView)pHolder.itemView.findViewById(R.id.tv_text));
                        }

                        @Override
                        public final int getResourceId() {
                            return R.layout.listitem_wla_textview_subheading;
                        }
                    });

                    // Same five-card limit as the load path, applied again here so a removal that
                    // brings the count below five re-enables adding.
                    getAddCardsButton().setEnabled(getDaoVaultedCards().size() < 5);

                    for(int i = 0; i < getDaoVaultedCards().size(); i++) {
                        // Store local copy of current card.
                        final DaoVaultedCard lDaoVaultedCard = getDaoVaultedCards().get(i);

                        // Handle dividers.
                        final boolean lIsFirst = ((i == 0));
                        // Each row is padded by 1dp on the left, right and bottom, and only the
                        // first row also on top. With 3 cards, that gives a 1dp line between each
                        // pair of rows instead of a doubled 2dp one.
                        final int lBorderSize = StyleHelper.getInstance().dp2px(1);

                        // Asks the server to remove this card for the current venue. Only a
                        // success response changes the local list; a false result is logged and a
                        // failure is passed to checkAlertDialog.
                        final Runnable lDeleteItem = new Runnable() {

                            @Override
                            public final void run() {
                                try {
                                    getBaseActivity().getTXDApplication().getIOrderClient().removeCard(lDaoVaultedCard.getToken(),
                                            Accessor.getCurrent().getCurrentVenue().getId(),
                                            new RemoveCardCallback() {

                                                @Override
                                                public final void onRequestResult(iOrderClient pClient, ApiResponse pApiResponse, final Pair<Boolean, String> pResponse) {
                                                    super.onRequestResult(pClient, pApiResponse, pResponse);
                                                    getBaseActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // pResponse.first carries whether the server removed
                                                            // the card; false leaves the list and view
                                                            // unchanged.
                                                            if (!pResponse.first) {
                                                                // Unsuccessful card deletion
                                                                Log.i("TXD/API", "Unsuccessful vault card deletion");
                                                            } else {
                                                                Log.d("TXD/API", "card length is " + getDaoVaultedCards().size());
                                                                // After removal the layout is rebuilt with true, so
                                                                // removing the last card shows the no-cards empty
                                                                // view.
                                                                onRemoveByToken(getDaoVaultedCards(), lDaoVaultedCard.getToken());
                                                                onConfigureLayout(true);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public final void onRequestFailed(JSONObject pJsonObject, final ApiError pApiError) {
                                                    super.onRequestFailed(pJsonObject, pApiError);
                                                    getBaseActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The card stays; the user is told why.
                                                            checkAlertDialog(pApiError);
                                                        }
                                                    });
                                                }
                                            });
                                }
                                catch (JSONException pJSONException) {
                                    pJSONException.printStackTrace();
                                }
                            }
                        };

                        try {
                            // The delete action is registered when the adapter is built, so
                            // cards whose rows were never bound can be deleted from the menu
                            // too. Rebuilding replaces the earlier entry for the same token.
                            getDeleteActions().put(lDaoVaultedCard.getToken(), lDeleteItem);
                        } catch (Exception pException) {
                            Log.wtf("TXD/API", "Seek an alternative solution for applying a tint to the ImageButton in the VaultActivity.");
                            pException.printStackTrace();
                        }

                        // The card row: a masked card view is placed inside the row's override
                        // frame, and the row gets checkbox and delete-button behaviour.
                        add(new HeterogeneousAdapter.Element() {
                            @Override
                            public final void onBindViewHolder(RecyclerView.ViewHolder pHolder) {
                                // The padding lets the base layout's background show as the
                                // separator colour around the row.
                                pHolder.itemView.setPadding(lBorderSize, (lIsFirst) ? lBorderSize : 0, lBorderSize, lBorderSize);
                                pHolder.itemView.findViewById(R.id.fl_base).setBackgroundColor(Util.findColor(StyleHelper.getInstance().getListViewRowSeparatorColor()));

                                View lOverrideView;
                                LayoutInflater lLayoutInflater;
                                final AppCompatCheckBox lCheckBox;
                                final FrameLayout lOverrideLayout;
                                final int lDrawableResId;

                                lLayoutInflater = LayoutInflater.from(pHolder.itemView.getContext());
                                // A new card view is inflated on every bind, and removeAllViews
                                // below clears the old one, so recycled holders never stack card
                                // views.
                                lOverrideView = lLayoutInflater.inflate(R.layout.layout_card_obfuscated, null, false);
                                lCheckBox = lOverrideView.findViewById(R.id.accb_card_selected);
                                lOverrideLayout = pHolder.itemView.findViewById(R.id.fl_override);

                                // The card type decides which payment-method drawable is shown.
                                lDrawableResId = IOrderCardDetailsActivity.getPaymentMethodTypeFor(lDaoVaultedCard.getCardType()).getDrawable();

                                lOverrideLayout.removeAllViews();

                                ((ImageView) lOverrideView.findViewById(R.id.iv_card_image)).setImageResource(lDrawableResId);
                                ((TextView) lOverrideView.findViewById(R.id.tv_obfuscated_card)).setText("\u2022\u2022\u2022\u2022 " + lDaoVaultedCard.getLastFourDigits());
                                ((TextView) lOverrideView.findViewById(R.id.tv_obfuscated_card)).setTextSize(20);

                                lOverrideLayout.addView(lOverrideView);

                                // There's never an edit button
                                pHolder.itemView.findViewById(R.id.btn_edit).setVisibility(View.GONE);

                                // Manage editing icons and actions.
                                if(isEditing()) {
                                    // In edit mode each row shows a checkbox whose state is read
                                    // back from mShouldDelete.
                                    lCheckBox.setVisibility(View.VISIBLE);
                                    StyleHelper.getInstance().setStyledCheckbox(lCheckBox);
                                    // A rebound row shows whether its card is still marked.
                                    lCheckBox.setChecked(Boolean.TRUE.equals(getShouldDelete().get(lDaoVaultedCard.getToken())));
                                    // The checkbox is freshly inflated on each bind, so setChecked
                                    // runs before any listener is attached and restoring the state
                                    // records nothing.
                                    lCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            onManagePendingDelete(lDaoVaultedCard, isChecked);
                                        }
                                    });
                                } else {
                                    // Outside edit mode the checkbox is hidden, and its marks stay
                                    // in mShouldDelete until Done, bulk delete or a failed load
                                    // clears them.
                                    lCheckBox.setVisibility(View.GONE);
                                }

                                ((ImageButton)pHolder.itemView.findViewById(R.id.btn_delete)).setColorFilter(Color.argb(255, 255, 255, 255));
                                // Opens a confirmation for one payment method. It passes a no-op
                                // Runnable and then this card's registered delete action. The
                                // dialog is stored so that onResume does not reload while it is
                                // showing.
                                pHolder.itemView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        AlertDialog lDialog = new BasketActivity().onShowCountableDelete(
                                                getBaseActivity(),
                                                TEXT_ENTITY_TYPE_PAYMENT_METHOD,
                                                1,
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Nothing to do.
                                                    }
                                                },
                                                getDeleteActions().get(lDaoVaultedCard.getToken()));

                                        setAlertBuffer(lDialog);
                                    }
                                });
                            }

                            @Override
                            public final int getResourceId() {
                                return R.layout.listitem_wla_swipe_modify;
                            }
                        });
                    }
                }
            }));

            mVaultRecyclerView.setAdapter(getHeterogeneousAdapter());
            mVaultRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

            // Signal the toolbar actions to show or hide based upon the existence of content in the fragment.
            getBaseActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Unchecking stores false rather than removing the entry, so getPendingDeletes has to filter
     * on the value.
     */
    private void onManagePendingDelete(DaoVaultedCard pDaoVaultedCard, boolean pShouldDelete) {
        getShouldDelete().put(pDaoVaultedCard.getToken(), pShouldDelete);
    }

    /**
     * Removes only the first card whose token matches and stops; an unknown token leaves the list
     * unchanged.
     */
    private static void onRemoveByToken(List<DaoVaultedCard> pVaultedCards, String pToken) {
        for(int i = 0; i < pVaultedCards.size(); i++) {
            if(pVaultedCards.get(i).getToken().equals(pToken)) {
                pVaultedCards.remove(i);
                Log.d("TXD/API", "removed a card from vaulted cards");
                return;
            }
        }
    }

    /**
     * Returns the tokens whose mark is true. Their order follows HashMap iteration, which is
     * unspecified, so the removal requests go out in no fixed order.
     */
    private List<String> getPendingDeletes() {

        List<String> lItems;

        lItems = new ArrayList<>();

        for(Map.Entry<String, Boolean> lEntry : getShouldDelete().entrySet()) {

            if(lEntry.getValue()) {
                lItems.add(lEntry.getKey());
            }
        }

        return lItems;
    }

    /**
     * Maps cards to their tokens in list order, giving onDelete the same input shape as the marked
     * tokens.
     */
    private static List<String> tokenize(List<DaoVaultedCard> pDaoVaultedCards) {
        List<String> lList = new ArrayList<>();

        for(DaoVaultedCard lDaoVaultedCard : pDaoVaultedCards) {
            lList.add(lDaoVaultedCard.getToken());
        }

        return lList;
    }

    /**
     * Each token's action sends its own removeCard request, so several deletions run as separate
     * asynchronous requests. The list shrinks as each success arrives.
     */
    private void onDelete(List<String> pDeleteTokens) {

        for(int lIndex = 0; lIndex < pDeleteTokens.size(); lIndex++) {
            // Each loaded card's delete action is registered when the adapter is built.
            getDeleteActions().get(pDeleteTokens.get(lIndex)).run();
        }

        // Edit mode ends and the marks are cleared right after the requests are sent, without
        // waiting for their results.
        setEditing(false);
        getShouldDelete().clear();

        getBaseActivity().invalidateOptionsMenu();
    }

    /**
     * Inflates the basket menu and sets up edit, done and delete only when cards are loaded; with
     * none, all three are hidden.
     */
    @Override
    public void onCreateOptionsMenu(final Menu pMenu, MenuInflater pInflater) {
        getBaseActivity().getMenuInflater().inflate(R.menu.basket, pMenu);

        if(!getDaoVaultedCards().isEmpty()) {
            onInitializeMenuOptions(pMenu, isEditing());
            // mutate() gives each icon its own drawable state, so styling one does not change the
            // shared drawable used elsewhere.
            StyleHelper.getInstance().setStyledToolbarItemDrawable(getEditMenuItem(pMenu).getIcon().mutate());
            StyleHelper.getInstance().setStyledToolbarItemDrawable(getDoneMenuItem(pMenu).getIcon().mutate());
            StyleHelper.getInstance().setStyledToolbarItemDrawable(getDeleteMenuItem(pMenu).getIcon().mutate());
            // Edit switches the items' visibility directly and rebinds every row so the checkboxes
            // appear, without rebuilding the menu.
            getEditMenuItem(pMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    getEditMenuItem(pMenu).setVisible(false);
                    getDoneMenuItem(pMenu).setVisible(true);
                    getDeleteMenuItem(pMenu).setVisible(true);
                    setEditing(true);
                    getHeterogeneousAdapter().notifyDataSetChanged();
                    return true;
                }
            });

            // Done drops all marks and rebinds the rows to hide the checkboxes. It then rebuilds
            // the menu so only the edit item shows.
            getDoneMenuItem(pMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    setEditing(false);
                    getShouldDelete().clear();
                    getHeterogeneousAdapter().notifyDataSetChanged();
                    getBaseActivity().invalidateOptionsMenu();
                    return true;
                }
            });

            // Bulk delete opens a confirmation whose count is the number of marked cards. It
            // passes two actions: one runs onDelete on every loaded card's token, the other only
            // on the tokens that were marked.
            getDeleteMenuItem(pMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The marked tokens are captured when the item is clicked. For example, with
                    // three cards and two checked, the dialog count is 2 and the second action
                    // deletes exactly those two.
                    final List<String> lPendingTokens = getPendingDeletes();
                    AlertDialog lDialog = new BasketActivity().onShowCountableDelete(getBaseActivity(),
                            TEXT_ENTITY_TYPE_PAYMENT_METHOD,
                            lPendingTokens.size(),
                            new Runnable() {
                                @Override
                                public final void run() {
                                    onDelete(tokenize(getDaoVaultedCards()));
                                }
                            },
                            new Runnable() {
                                @Override
                                public final void run() {
                                    onDelete(lPendingTokens);
                                }
                            });
                    // We need an alert buffer to override resume actions.
                    setAlertBuffer(lDialog);
                    return true;
                }
            });

        } else {
            // With no cards loaded, edit, done and delete are all hidden.
            onHideMenus(pMenu);
        }
    }

    private void onHideMenus(Menu pMenu) {
        getEditMenuItem(pMenu).setVisible(false);
        getDoneMenuItem(pMenu).setVisible(false);
        getDeleteMenuItem(pMenu).setVisible(false);
    }

    /**
     * In edit mode done and delete show and edit hides; outside it, only edit shows.
     */
    private void onInitializeMenuOptions(Menu pMenu, boolean pEditing) {
        getEditMenuItem(pMenu).setVisible(!pEditing);
        getDoneMenuItem(pMenu).setVisible(pEditing);
        getDeleteMenuItem(pMenu).setVisible(pEditing);
    }

    private MenuItem getDoneMenuItem(Menu pMenu) {
        return pMenu.findItem(R.id.action_done);
    }

    private MenuItem getEditMenuItem(Menu pMenu) {
        return pMenu.findItem(R.id.action_editbasket);
    }

    private MenuItem getDeleteMenuItem(Menu pMenu) {
        return pMenu.findItem(R.id.action_delete);
    }

    /**
     * Reverses onShowEmptyView so the swipe-refresh layout is visible again.
     */
    private void onHideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        getSwipeRefreshLayout().setVisibility(View.VISIBLE);
    }

    private HeterogeneousAdapter getHeterogeneousAdapter() {
        return mHeterogeneousAdapter;
    }

    private SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    private boolean isEditing() {
        return mEditing;
    }

    private Map<String, Runnable> getDeleteActions() {
        return mDeleteActions;
    }

    private Map<String, Boolean> getShouldDelete() {
        return mShouldDelete;
    }

    private ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    private List<DaoVaultedCard> getDaoVaultedCards() {
        return mDaoVaultedCards;
    }

    private AlertDialog getAlertBuffer() {
        return mAlertBuffer;
    }

    private Button getAddCardsButton() {
        return mAddCardsButton;
    }

    private void setAlertBuffer(AlertDialog alertBuffer) {
        mAlertBuffer = alertBuffer;
    }

    private void setEditing(boolean pIsEditing) {
        mEditing = pIsEditing;
    }

    private void setHeterogeneousAdapter(HeterogeneousAdapter pHeterogeneousAdapter) {
        mHeterogeneousAdapter = pHeterogeneousAdapter;
    }

    /**
     * Delivered on the main thread. A sign-out passes getActivityBuffer().safely a task that
     * finishes the content frame with VenueActivity.finishContentFrame; a sign-in event does
     * nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(EventUserSignInStateChanged pUserSignInStateChanged) {
        if(!pUserSignInStateChanged.isSignedIn()) {
            getActivityBuffer().safely(new ActivityBuffer.IRunnable() {
                @Override
                public void run(Activity pActivity) {
                    VenueActivity.finishContentFrame(pActivity);
                }
            });
        }
    }

}
