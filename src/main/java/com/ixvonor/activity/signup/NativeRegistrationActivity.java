/*
 * Builds and submits a native form for registering, editing the saved profile or linking a loyalty
 * account, with its fields taken from a stored sign-up config. onCreate loads intent extras, or
 * the saved profile in update mode, into mLastAttributes and the mode flags. The four-boolean
 * onUpdateLayout requests the config, and onProcessHistory then hands the stored config row to the
 * overload that picks the field array, may ask about a loyalty card and fills the adapter. The
 * submit button runs onAttemptRegistration, which validates the fields and sends non-empty values
 * to PIN reset, loyalty verification, update or registration; success ends in onSignedIn. A
 * Facebook login either signs in directly or prefills the form.
 */
package com.ixvonor.activity.signup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixvonor.activity.signup.constants.ApiAttribute;
import com.ixvonor.adapter.HeterogeneousAdapter;
import com.ixvonor.analytics.TXDAnalytics;
import com.ixvonor.api.callback.GetSignUpConfigCallback;
import com.ixvonor.api.callback.LoginUserCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.LoginUserResponse;
import com.ixvonor.data.ApiHistory;
import com.ixvonor.data.ApiHistoryDao;
import com.ixvonor.utilities.RootDialogHandler;
import com.ixvonor.wla.ElementProcessor;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.VenueActivity;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;
import com.obtavo.util.Util;
import com.alnomex.autofill.AutofillHelper;
import com.alnomex.logs.FirebaseAnalyticsLogs;
import com.alnomex.logs.LoyaltyLogsType;
import com.alnomex.logs.SignUpLogsType;
import com.alnomex.loyalty.LoyaltyHelper;
import com.alnomex.loyalty.cardassociation.mvp.view.LoyaltyCardSelectionActivity;
import com.alnomex.loyalty.registration.mvp.interactor.VerifyLoyaltyCardInteractor;
import com.alnomex.loyalty.registration.mvp.interactor.VerifyLoyaltyCardInteractorImpl;
import com.alnomex.signup.ValidationObject;
import com.alnomex.util.BaseDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the FacebookCallback for LoginManager. onCreate registers it only when Accessor reports
 * Facebook as plausible, and login results reach it only because onActivityResult forwards every
 * result to the CallbackManager. The mode flags set in onCreate (update, linked account, finish
 * after sign-in, return screen) decide which config array is shown, which rows surround the
 * fields, and where a successful submit leads.
 */
public class NativeRegistrationActivity extends BaseActivity implements FacebookCallback<LoginResult> {

    // Verify Loyalty Code
    private static String LOYALTY_SUCCESS_TITLE = "Success ";
    private static String LOYALTY_SUCCESS_MSG = "Your card was successfully verified";

    /**
     * Result code set when the user leaves through the toolbar home button, so the caller can tell
     * that sign-up was abandoned rather than completed.
     */
    public static final int CODE_RESULT_INCOMPLETE_SIGN_IN = 1;
    /**
     * Request code for LoyaltyCardSelectionActivity, opened after registration when association is
     * prompted; onActivityResult finishes this screen with RESULT_OK whenever this code comes
     * back, whatever result the child returned.
     */
    public static final int REQUEST_SELECT_LOYALTY = 321;

    public static final String KEY_EXTRAS_INITIAL_ATTRIBUTES = "userInitialDetails";
    /**
     * Boolean extra that makes a successful sign-up finish this screen and open loyalty card
     * verification instead of returning the user; onCreate removes it from the intent after
     * reading it.
     */
    public static final String VERIFY_LOYALTY_INTENT_KEY = "verifyLoyaltyIntent";

    public static final String KEY_EXTRAS_IS_UPDATE_DETAILS = "isUpdateUser";
    /**
     * Holds a fully qualified class name that onCreate resolves with Class.forName; onSignedIn
     * returns to that class after sign-in.
     */
    public static final String KEY_EXTRAS_RETURN_SCREEN = "KEY_EXTRAS_RETURN_SCREEN";
    public static final String KEY_EXTRAS_FACEBOOK_USER_ID = "facebookUserId";
    public static final String KEY_EXTRAS_IS_LINK_LOYALTY = "isLinkLoyalty";
    public static final String KEY_EXTRAS_FINIS_AFTER_SIGNIN ="KEY_EXTRAS_FINIS_AFTER_SIGNIN" ;
    /**
     * Read only when KEY_EXTRAS_IS_LINK_LOYALTY is also present; it swaps the close icon for a
     * back arrow in link mode.
     */
    public static final String KEY_EXTRAS_IS_ENABLE_BACK_BUTTON="enableBackButton";
    /**
     * Put on the return intent by onReturnToScreen whenever a bundle is passed along, telling the
     * target screen that it was reached from sign-in.
     */
    public static final String KEY_EXTRAS_BACK_FROM_LOGIN = "backFromLog";

    /**
     * Request keys for the user's own data. The credentials map uses each ApiAttribute key as it
     * stands, so these keys matter where the code names them directly: getApiAttributes builds
     * attributes under the name, email and password keys, the update flow checks for password, and
     * registration adds loyalty_card.
     */
    public static final String API_FIELD_FIRST_NAME = "first_name";
    public static final String API_FIELD_LAST_NAME = "last_name";
    public static final String API_FIELD_EMAIL_ADDRESS = "email";
    public final static String API_FIELD_FACEBOOK_USER = "facebook_user_id";
    public final static String API_FIELD_PASSWORD = "password";
    public static final String API_FIELD_USER_OBJECT = "user";
    public static final String API_FIELD_LOYALTY = "loyalty_card";

    public final static String API_FIELD_ADDRESS_1 = "address1";
    public final static String API_FIELD_ADDRESS_2 = "address2";
    public final static String API_FIELD_ADDRESS_3 = "address3";
    public final static String API_FIELD_TOWN = "town";
    public final static String API_FIELD_MOBILE_PHONE = "mobile_phone";

    /**
     * Keys read from the Graph "me" response; getFacebookUser copies them into the login payload
     * under different names such as firstName and dateOfBirth.
     */
    public static final String FACEBOOK_FIELD_USER_ID = "id";
    public static final String FACEBOOK_FIELD_USER_EMAIL = "email";
    public static final String FACEBOOK_FIELD_USER_FIRST_NAME = "first_name";
    public static final String FACEBOOK_FIELD_USER_LAST_NAME = "last_name";
    public static final String FACEBOOK_FIELD_USER_GENDER = "gender";
    public static final String FACEBOOK_FIELD_USER_BIRTHDAY = "birthday";

    /**
     * Button captions. getFacebookButton compares its text with USE_MY_FACEBOOK_DETAILS, ignoring
     * case, to decide which of its two login buttons is visible.
     */
    public static final String SIGN_IN_WITH_FACEBOOK = "Sign in with Facebook";
    public static final String USE_MY_FACEBOOK_DETAILS = "Use my Facebook details";

    /**
     * Root LinearLayout of the screen; in link mode the verify button is attached here, below the
     * list, rather than inside the adapter.
     */
    private LinearLayout rootLayout;

    private HeterogeneousAdapter mHeterogeneousAdapter;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Field values carried between builds. They come from the initial-attributes extra, from the
     * saved profile in update mode, or from Facebook data after a failed Facebook login. Each
     * build snapshots them as historical values and then replaces them with the attributes it has
     * just produced.
     */
    private List<ApiAttribute> mLastAttributes;
    private LinearLayoutManager mLinearLayoutManager;
    private CallbackManager mCallbackManager;
    private String mFacebookUserId;
    private boolean mUpdateUser;
    /**
     * Whether the loyalty card field stays visible and is validated. It is set by the Yes/No
     * prompt during registration or from the stored loyalty code in update mode, and it must be
     * set before the deferred build runs.
     */
    private boolean mUserHasLoyaltyCard;
    /**
     * Starts true. It is cleared once a Facebook user id has arrived, through the extra or a
     * login, so that the Facebook button row is no longer added.
     */
    private boolean mShowFacebookButton;
    private Class<?> mReturnScreen;
    private boolean isLinkedAccount;
    private boolean finishAfterSignIn;
    private boolean redirectToLoyaltyVerification;
    /**
     * Created once and reused. Each link-mode build detaches it and attaches it again to
     * rootLayout, with a fresh click listener bound to that build's field lists.
     */
    private Button buttonVerify;
    /**
     * Adapter index of the first form field, equal to the number of header rows added before the
     * fields. Scrolling to a field failed in onAttemptRegistration adds this offset to the field's
     * list index.
     */
    private int mFirstFieldPosition;

    /**
     * Start of the sign-up timer; logSignUpTime reports the seconds elapsed since onCreate once
     * registration succeeds.
     */
    private long startSignUpTime;

    final List<Pair<View,List<NativeRegistrationActivity.IValidator>>> lConfigs  = null;

    /**
     * Sets up views, reads the intent extras into the mode flags and initial attributes, and
     * styles the background. It builds no form rows: those are added by onUpdateLayout, first
     * called from onResume.
     */
    @Override
    protected final void onCreate(Bundle pSavedInstance) {
        super.onCreate(pSavedInstance);

        setContentView(R.layout.activity_register_native);
        rootLayout = (LinearLayout) findViewById(R.id.root);

        // Hides the image and paints the login colour as a first state; the background block
        // further down replaces both according to whether an image URL is configured.
        this.findViewById(R.id.iv_wla_background).setVisibility(View.GONE);
        this.findViewById(R.id.rl_wla_background).setBackgroundColor(Util.findColor(StyleHelper.getInstance().getLoginBackgroundColor()));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_registration);
        // The swipe gesture is switched off, but the spinner is still shown and stopped from code
        // through onUpdateLayout and onProcessHistory.
        getSwipeRefreshLayout().setEnabled(false);
        mLastAttributes = new ArrayList<>();
        mLinearLayoutManager = new LinearLayoutManager(this);
        // One CallbackManager for the life of the activity; onActivityResult must pass every
        // result to it, or Facebook login results never reach onSuccess, onCancel or onError.
        mCallbackManager = CallbackManager.Factory.create();
        mFacebookUserId = null;
        mUpdateUser = false;
        mUserHasLoyaltyCard = false;
        mShowFacebookButton = true;
        startSignUpTime = System.currentTimeMillis();
        if (Accessor.getCurrent().isFacebookPlausable(NativeRegistrationActivity.this)) {
            LoginManager.getInstance().registerCallback(getCallbackManager(), NativeRegistrationActivity.this);
        }
        boolean enableBackButton = false;
        if(getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Seeds the form with values passed by the caller. They become the historical values
            // the next build pre-fills and, when validation on load is enabled, pre-validates.
            if(extras.containsKey(KEY_EXTRAS_INITIAL_ATTRIBUTES) && extras.getSerializable(KEY_EXTRAS_INITIAL_ATTRIBUTES) != null) {
                ArrayList<ApiAttribute> lApiAttributes = (ArrayList<ApiAttribute>) extras.getSerializable(KEY_EXTRAS_INITIAL_ATTRIBUTES);
                if(lApiAttributes != null) {
                    getLastAttributes().addAll(lApiAttributes);
                }
            }
            // A Facebook id passed in means the user already came through Facebook, so it is kept
            // for registration and the Facebook button row is suppressed.
            if(extras.containsKey(KEY_EXTRAS_FACEBOOK_USER_ID)) {
                setFacebookUserId(extras.getString(KEY_EXTRAS_FACEBOOK_USER_ID));
                setShowFacebookButton(false);
            }
            if(extras.containsKey(KEY_EXTRAS_IS_UPDATE_DETAILS)) {
                setUpdateUser(extras.getBoolean(KEY_EXTRAS_IS_UPDATE_DETAILS));
            }
            if(extras.containsKey(VERIFY_LOYALTY_INTENT_KEY)){
                // The extra is removed from the intent after reading. onSignedIn forwards the
                // intent's extras to the next screen, so the redirect flag is not carried along
                // with them.
                redirectToLoyaltyVerification=extras.getBoolean(VERIFY_LOYALTY_INTENT_KEY);
                getIntent().removeExtra(VERIFY_LOYALTY_INTENT_KEY);
            }
            if(extras.containsKey(KEY_EXTRAS_RETURN_SCREEN)) {
                // An unknown class name is only printed, which leaves the return screen null;
                // onSignedIn then opens VenueActivity instead of returning.
                try {
                    setReturnScreen(Class.forName(extras.getString(KEY_EXTRAS_RETURN_SCREEN)));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if(extras.containsKey(KEY_EXTRAS_FINIS_AFTER_SIGNIN)){
                setFinishAfterSignIn(extras.getBoolean(KEY_EXTRAS_FINIS_AFTER_SIGNIN));
            }
            if(extras.containsKey(KEY_EXTRAS_IS_LINK_LOYALTY)){
                setLinkedAccount(extras.getBoolean(KEY_EXTRAS_IS_LINK_LOYALTY));
                if(extras.containsKey(KEY_EXTRAS_IS_ENABLE_BACK_BUTTON)){
                    enableBackButton = extras.getBoolean(KEY_EXTRAS_IS_ENABLE_BACK_BUTTON);
                }
            }
        }
        if(isUpdateUser()) {
            try {
                final JSONObject lUserProfile = Accessor.getCurrent().getPreferences().getUserProfile();
                if(lUserProfile != null) {
                    getLastAttributes().clear();
                    final Iterator<String> lKeyItr = lUserProfile.keys();
                    while(lKeyItr.hasNext()) {
                        final String lUserProperty = lKeyItr.next();
                        final Object lUserValue = lUserProfile.get(lUserProperty);
                        Log.d("TXD/API", "creating field attribute name " + lUserProperty + ", with value " + lUserValue);
                        final ApiAttribute lApiAttribute = new ApiAttribute(null, lUserProperty, lUserValue, false);
                        getLastAttributes().add(lApiAttribute);
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
                Log.e("TXD/API", "Failed to initialize user profile.");
            }
        }

        final ImageView lImageView = (ImageView) findViewById(R.id.iv_wla_background);
        final RelativeLayout lBackground = (RelativeLayout) findViewById(R.id.rl_wla_background);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // With a configured image URL the row background is made transparent and the image is
        // shown over it; the listener below restores a solid colour if loading fails.
        if ((StyleHelper.getInstance().getLoginBackgroundImageUrl() != null) && !(StyleHelper.getInstance().getLoginBackgroundImageUrl().isEmpty())) {

            lBackground.setBackgroundColor(ContextCompat.getColor(NativeRegistrationActivity.this, R.color.transparent));
            lImageView.setVisibility(View.VISIBLE);

            /**
             * If the backdrop image fails to load, fall back to the row background colour.
             */
            ImageLoader.getInstance().displayImage(
                    StyleHelper.getInstance().getLoginBackgroundImageUrl(),
                    lImageView,
                    new ImageLoadingListener() {

                        @Override
                        public final void onLoadingStarted(String pUri, final View pView) {

                        }

                        @Override
                        public final void onLoadingFailed(String pUri, View pView, FailReason pFailReason) {

                            // Loading failed: the image is hidden and the container gets the
                            // list-row colour, so the screen does not stay transparent.
                            lImageView.setVisibility(View.GONE);
                            lBackground.setBackgroundColor(Util.findColor(StyleHelper.getInstance().getListViewRowBackgroundColor()));
                            Log.e("TXD/API", "Failed to load the RegistrationActivity background image.");
                        }

                        @Override
                        public final void onLoadingComplete(String pUri, View pView, Bitmap pBitmap) {

                        }

                        @Override
                        public final void onLoadingCancelled(String pUri, View pView) {

                        }
                    }
            );

        } else {

            // Without an image, link mode takes the styled view background and the other modes
            // take the plain list-row colour.
            if(isLinkedAccount()){
                StyleHelper.getInstance().setStyledViewBackground(lBackground);
            }else {
                lBackground.setBackgroundColor(Util.findColor(StyleHelper.getInstance().getListViewRowBackgroundColor()));
            }
            lImageView.setVisibility(View.GONE);
        }

        // The adapter starts with no rows; each build clears its item list and adds header, field,
        // footer and button elements.
        mHeterogeneousAdapter = new HeterogeneousAdapter<>(new ArrayList<HeterogeneousAdapter.Element>() {
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_login);
        mEmptyView = findViewById(R.id.rl_emptyView);

        getRecyclerView().setLayoutManager(getLinearLayoutManager());
        getRecyclerView().setAdapter(getHeterogeneousAdapter());
        // Disable RecyclerView recycling mechanism.
        getRecyclerView().getRecycledViewPool().setMaxRecycledViews(R.layout.view_frame, 0);

        TXDAnalytics.getInstance().screenView(NativeRegistrationActivity.this, "User Registration Native");


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Title precedence is link account, then update, then create; the same order picks the
        // submit button caption in the build.
        setBarTitle(isLinkedAccount() ? StyleHelper.getInstance().getLinkAccountTitle(): (isUpdateUser() ? StyleHelper.getInstance().getLoginUpdateAccountScreenTitle() : StyleHelper.getInstance().getLoginCreateAccountButtonTitle()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // In link mode the home icon is a close cross unless the caller enabled a back button;
        // either way home leaves through onOptionsItemSelected.
        if(isLinkedAccount() && !enableBackButton) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public final void onRefresh() {
                // A refresh requests the config again with the loyalty prompt enabled, the spinner
                // shown and no validation on load.
                onUpdateLayout(true, true, false, isShowFacebookButton());
            }
        });
        // Counts entry into the link-account screen as one event.
        if(isLinkedAccount()){
            FirebaseAnalyticsLogs.logEventRegister(this, LoyaltyLogsType.LOYALTY_ENTER_LINKACCOUNT_SCREEN,1L);
        }
    }

    @Override
    protected final void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pIntent) {

        Log.d("API8","on navigaiton result "+pRequestCode+" "+pResultCode);
        super.onActivityResult(pRequestCode, pResultCode, pIntent);

        // Forwarding is required for LoginManager to deliver the login result to this activity's
        // FacebookCallback methods.
        getCallbackManager().onActivityResult(pRequestCode, pResultCode, pIntent);

        if (pRequestCode == REQUEST_SELECT_LOYALTY) {
            // Returning from loyalty card selection ends sign-up here with RESULT_OK, because the
            // user is already registered by then.
            setResult(RESULT_OK,new Intent());
            finish();
        }
    }

    /**
     * Fetches the Facebook profile, then tries to log in with it. If the login succeeds the user
     * is signed in as a non-guest; if it fails, the Facebook name and email prefill the form, the
     * Facebook id is kept for registration, and the form is rebuilt from the stored config with
     * validation on load and no loyalty prompt.
     */
    @Override
    public final void onSuccess(final LoginResult pLoginResult) {

        final GraphRequest lGraphRequest = GraphRequest.newMeRequest(pLoginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public final void onCompleted(final JSONObject pJson, final GraphResponse pGraphResponse) {

                try {

                    Log.d("TXD/API", "got facebook response as " + pJson);

                    final JSONObject lFacebookUser = getFacebookUser(pJson, pGraphResponse);

                    // Cleared before the login call, so any rebuild after this point omits the
                    // Facebook button whichever way the login goes.
                    setShowFacebookButton(false);

                    getTXDApplication().getIOrderClient().onLoginUser(lFacebookUser, new LoginUserCallback(NativeRegistrationActivity.this, true) {

                        @Override
                        public final void onRequestResult(
                                final iOrderClient pIOrderClient,
                                final ApiResponse pApiResponse,
                                final LoginUserResponse pLoginResponse) {

                            // The login callback can run off the main thread, so the sign-in work
                            // is posted to the UI thread.
                            super.onRequestResult(pIOrderClient, pApiResponse, pLoginResponse);
                            runOnUiThread(new Runnable() {

                                @Override
                                public final void run() {

                                    onSignedIn(NativeRegistrationActivity.this, getReturnScreen(), isFinishAfterSignIn(), false);
                                }
                            });
                        }

                        @Override
                        public final void onRequestFailed(JSONObject pJsonObject, ApiError pApiError) {

                            super.onRequestFailed(pJsonObject, pApiError);

                            runOnUiThread(new Runnable() {

                                @Override
                                public final void run() {

                                    // Only the email, first name and last name become form
                                    // attributes; getApiAttributes logs and drops the other
                                    // payload keys.
                                    final ArrayList<ApiAttribute> lAttributes = getApiAttributes(lFacebookUser);
                                    setFacebookUserId(getFacebookUserId(lFacebookUser, pGraphResponse));

                                    getLastAttributes().clear();
                                    getLastAttributes().addAll(lAttributes);

                                    setShowFacebookButton(false);

                                    // Goes straight to the stored config without requesting it
                                    // again, with the loyalty prompt off and validation on load
                                    // on, so the prefilled fields are checked at once.
                                    onProcessHistory(false, true, isShowFacebookButton());
                                }
                            });
                        }
                    });

                } catch(final JSONException e) {

                    e.printStackTrace();
                }
            }
        });
        // The Graph request only runs here, after this helper attaches the field list; the
        // callback above fires asynchronously.
        onExecuteGraphRequest(lGraphRequest);
    }

    @Override
    public final void onCancel() {

        // @todo work out what happens if the user cancels.
        Log.d("TXD/API", "cancelled on registration with facebook. throw an error?");
    }

    @Override
    public final void onError(final FacebookException pFacebookException) {

        pFacebookException.printStackTrace();
    }

    /**
     * Sets the "fields" parameter before the request is sent, because without it the Graph "me"
     * response does not carry the profile fields that getFacebookUser reads.
     */
    public static final void onExecuteGraphRequest(final GraphRequest pGraphRequest) {

        final Bundle lParams = new Bundle();
        lParams.putString("fields", "id,first_name,last_name,email,gender,birthday,location");
        pGraphRequest.setParameters(lParams);
        pGraphRequest.executeAsync();
    }

    /**
     * Maps a Graph "me" response onto the payload expected by the login call. optString yields ""
     * for absent fields, so every payload key is present even when Facebook withheld it. The
     * session token is read from the current global AccessToken, not from the response.
     */
    public static final JSONObject getFacebookUser(final JSONObject pJson, final GraphResponse pGraphResponse) throws JSONException {

        final JSONObject lFacebookUser = new JSONObject();

        final String lId = pJson.optString(FACEBOOK_FIELD_USER_ID);
        final String lEmailAddress = pJson.optString(FACEBOOK_FIELD_USER_EMAIL);
        final String lFirstName = pJson.optString(FACEBOOK_FIELD_USER_FIRST_NAME);
        final String lLastName = pJson.optString(FACEBOOK_FIELD_USER_LAST_NAME);
        final String lGender = pJson.optString(FACEBOOK_FIELD_USER_GENDER);
        final String lBirthday = pJson.optString(FACEBOOK_FIELD_USER_BIRTHDAY);

        lFacebookUser.put("id", lId);
        lFacebookUser.put("email", lEmailAddress);
        lFacebookUser.put("firstName", lFirstName);
        lFacebookUser.put("lastName", lLastName);
        lFacebookUser.put("dateOfBirth", lBirthday);
        lFacebookUser.put("gender", lGender);
        lFacebookUser.put("sessionToken", AccessToken.getCurrentAccessToken().getToken());

        return lFacebookUser;
    }

    public static final String getFacebookUserId(final JSONObject pJson, final GraphResponse pGraphResponse) {

        // Missing ids come back as "", not null.
        return pJson.optString(FACEBOOK_FIELD_USER_ID);
    }

    /**
     * Turns a login payload into form attributes, keeping only the email, firstName and lastName
     * keys. For the seven-key payload from getFacebookUser this gives three attributes: email
     * under "email", and the two names, typed "text", under "first_name" and "last_name". The
     * other four keys are logged as errors. The order follows the JSONObject's key iteration.
     */
    public static final ArrayList<ApiAttribute> getApiAttributes(final JSONObject pUserJson) {

        final ArrayList<ApiAttribute> lAttributes = new ArrayList<>();

        final Iterator<String> lKeys = pUserJson.keys();

        while(lKeys.hasNext()) {

            final String lKey = lKeys.next();

            switch(lKey) {

                case FACEBOOK_FIELD_USER_EMAIL: {

                    lAttributes.add(new ApiAttribute("email", API_FIELD_EMAIL_ADDRESS, pUserJson.optString(lKey, null), true));
                } break;
                case "firstName": {

                    lAttributes.add(new ApiAttribute("text", API_FIELD_FIRST_NAME, pUserJson.optString(lKey, null), true));
                } break;
                case "lastName": {

                    lAttributes.add(new ApiAttribute("text", API_FIELD_LAST_NAME, pUserJson.optString(lKey, null), true));
                } break;

                default: {

                    Log.e("TXD/API", "Facebook user data could not be attributized. (" + lKey + ")");
                } break;
            }
        }

        return lAttributes;
    }

    /**
     * Home leaves without finishing sign-up, so the caller receives CODE_RESULT_INCOMPLETE_SIGN_IN
     * and the screen slides back.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem pItem) {

        switch(pItem.getItemId()) {

            case android.R.id.home:
            {
                setResult(CODE_RESULT_INCOMPLETE_SIGN_IN);
                finish();
                overridePendingTransition(R.anim.slide_back_positive, R.anim.slide_forward_positive);
            } return true;

            default:
            return false;
        }
    }

    /**
     * Builds the form when isMultiResume() reports false. The loyalty prompt flag is then the
     * negation of that false check, so it is true, and validation on load is on only outside
     * update mode.
     */
    @Override
    public final void onResume() {

        super.onResume();
        if(!isMultiResume()) {
            onUpdateLayout(!isMultiResume(), false, !isUpdateUser(), isShowFacebookButton());
        }
    }

    /**
     * Starts the spinner when asked, unless it is already spinning, then requests the sign-up
     * config. Success and failure both continue to onProcessHistory, so the form is built from
     * whatever config row is stored, even when this request failed.
     */
    private final void onUpdateLayout(final boolean pIsLoyaltyPromptEnabled, final boolean pIsShowRefresh, final boolean pIsValidateOnLoad, final boolean pIsShowFacebookButton) {

        if( !getSwipeRefreshLayout().isRefreshing() && pIsShowRefresh ) {

            getSwipeRefreshLayout().setRefreshing(true);
        }

        try {


            getTXDApplication().getIOrderClient().getSignUpConfig(new GetSignUpConfigCallback() {

                @Override
                public final void onRequestResult(final iOrderClient pIOrderClient, final ApiResponse pApiResponse, final JSONObject pResponse) {

                    super.onRequestResult(pIOrderClient, pApiResponse, pResponse);
                    // The super call runs first, so the callback's base handling has finished
                    // before the stored row is read.
                    onProcessHistory(pIsLoyaltyPromptEnabled, pIsValidateOnLoad, pIsShowFacebookButton);
                }

                @Override
                public final void onRequestFailed(final JSONObject pJson, final ApiError pApiError) {

                    super.onRequestFailed(pJson, pApiError);
                    onProcessHistory(pIsLoyaltyPromptEnabled, pIsValidateOnLoad, pIsShowFacebookButton);
                }

            });

        } catch(final JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Reads the first stored ApiHistory row for the "getSignUpConfig" endpoint on the calling
     * thread, then builds the layout on the UI thread and stops the spinner. An empty query passes
     * null, which shows the empty view; a JSON error also shows the empty view.
     */
    private final void onProcessHistory(final boolean pIsLoyaltyPromptEnabled, final boolean pIsValidateOnLoad, final boolean pIsShowFacebookButton) {

        final List<ApiHistory> lApiHistories = Accessor.getCurrent().getDaoSession().getApiHistoryDao().queryBuilder()
                .where(ApiHistoryDao.Properties.Endpoint.eq("getSignUpConfig")).limit(1).list();

        runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                try {
                    Log.d("TXD/API", "Updating layout...");

                    onUpdateLayout(pIsLoyaltyPromptEnabled, !lApiHistories.isEmpty() ? lApiHistories.get(0) : null, pIsValidateOnLoad, pIsShowFacebookButton);

                    getSwipeRefreshLayout().setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onShowEmptyView();
                }
            }
        });
    }

    /**
     * Builds the adapter rows from a stored config. Without a history the empty view is shown, and
     * the refresh spinner is still stopped by the caller.
     */
    private final void onUpdateLayout(final boolean isLoyaltyPromptEnabled, final ApiHistory pApiHistory, final boolean pIsValidateOnLoad, final boolean pIsShowFacebookButton) throws JSONException {

        // The config is expected to carry "register" and "editUser" arrays, and getJSONArray
        // throws when either is missing. That exception reaches onProcessHistory, which then shows
        // the empty view.
        if(pApiHistory != null) {
            NativeRegistrationActivity.this.findViewById(R.id.rl_emptyView).setVisibility(View.GONE);
            NativeRegistrationActivity.this.findViewById(R.id.rv_login).setVisibility(View.VISIBLE);

            final List<ApiAttribute> lApiAttributes = new ArrayList<>();
            final List<ApiAttribute> lApiAttributesClone = new ArrayList<>();

            // Last stored fields.
            final List<ApiAttribute> lHistorical =  new ArrayList<>(getLastAttributes());
            final JSONObject lResponseJson = new JSONObject(pApiHistory.getResponse());

            // The register and editUser fields cannot be null otherwise this panics.
            final JSONArray lRegisterInfo = lResponseJson.getJSONArray("register");
            final JSONArray lEditUserInfo = lResponseJson.getJSONArray("editUser");
            final JSONArray lLinkLoyalty = lResponseJson.has("linkLoyaltyAccount") ? lResponseJson.getJSONArray("linkLoyaltyAccount") : null;
            // Link mode uses "linkLoyaltyAccount", update mode "editUser", otherwise "register". A
            // config without the link array in link mode gives null and the empty view.
            final JSONArray lElements = !isLinkedAccount() ? (isUpdateUser() ? lEditUserInfo : lRegisterInfo) : lLinkLoyalty ;
            if(lElements != null) {

                final boolean lIsLoyal = isLoyaltyDriven(lElements);
                Log.d("TXD/API", "checking if loyalty driven " + lIsLoyal);

                // The build is wrapped so that it can wait for the loyalty prompt.
                // mUserHasLoyaltyCard must be set before onAccumulateGraph runs, because it
                // decides whether the loyalty field is hidden.
                final Runnable lRunnable = new Runnable() {

                    @Override
                    public final void run() {

                        try {

                            Log.d("TXD/API", "About to accumulate graph.");
                            // The fields are built twice from the same JSON. The first set fills
                            // the main list; the clones, with their own attribute list, feed the
                            // reset-PIN dialog, because a view can sit in only one parent at a
                            // time.
                            final List<ValidationObject> lConfigs = onAccumulateGraph(isUserHasLoyaltyCard(), lApiAttributes, lHistorical, lElements);
                            final List<ValidationObject> lConfigsClone = onAccumulateGraph(isUserHasLoyaltyCard(), lApiAttributesClone, lHistorical, lElements);
                            getHeterogeneousAdapter().getItems().clear();

                            // The Facebook row appears only in plain registration: Facebook
                            // plausible, not update or link mode, and the button not suppressed.
                            if(Accessor.getCurrent().isFacebookPlausable(NativeRegistrationActivity.this)
                                    && !isUpdateUser()
                                    && pIsShowFacebookButton
                                    && !isLinkedAccount()
                                    ) {

                                getHeterogeneousAdapter().getItems().add(new HeterogeneousAdapter.Element() {

                                    @Override
                                    public final int getResourceId() {

                                        return R.layout.listitem_wla_margin_short;
                                    }

                                    @Override
                                    public final void onBindViewHolder(RecyclerView.ViewHolder pViewHolder) {

                                        pViewHolder.itemView.setBackgroundColor(Util.findColor(StyleHelper.getInstance().getListViewRowBackgroundColor()));
                                    }
                                });

                                final HeterogeneousAdapter.Element lFacebookView = getFacebookButton(isLinkedAccount(), NativeRegistrationActivity.this, USE_MY_FACEBOOK_DETAILS, new HeterogeneousAdapter.IBindFormat() {
                                    @Override
                                    public void onBindViewHolder(RecyclerView.ViewHolder pViewHolder) {
                                        pViewHolder.itemView.findViewById(R.id.btn_wla).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });

                                    }
                                }, true);
                                NativeRegistrationActivity.this.getHeterogeneousAdapter().getItems().add(lFacebookView);
                            }
                            // Link mode opens with a short margin and, when configured, a line
                            // showing the signed-in email address.
                            if (isLinkedAccount()){
                                NativeRegistrationActivity.this.getHeterogeneousAdapter().getItems().add(new HeterogeneousAdapter.Element() {
                                    @Override
                                    public int getResourceId() {
                                        return R.layout.listitem_wla_margin_short;
                                    }

                                    @Override
                                    public void onBindViewHolder(RecyclerView.ViewHolder pViewHolder) {

                                    }
                                });
                                if(StyleHelper.getInstance().loyaltyRewardsLinkAccountShowUserEmailAddress()){
                                    NativeRegistrationActivity.this.getHeterogeneousAdapter().getItems().add(new HeterogeneousAdapter.Element() {
                                        @Override
                                        public int getResourceId() {
                                            return R.layout.listitem_wla_textview;
                                        }

                                        @Override
                                        public void onBindViewHolder(RecyclerView.ViewHolder pViewHolder) {
                                            ((TextView)pViewHolder.itemView.findViewById(R.id.tv_text)).setText("Signed in as "+Accessor.getCurrent().getPreferences().getEmailAddress());
                                            StyleHelper.getInstance().setStyledListViewRowSecondaryText(((TextView)pViewHolder.itemView.findViewById(R.id.tv_text)));
                                        }
                                    });
                                }

                            }
                            // Counts the header rows so field i sits at adapter index
                            // mFirstFieldPosition + i. With the margin and Facebook rows this is
                            // 2, and with no header rows it is 0.
                            mFirstFieldPosition = NativeRegistrationActivity.this.getHeterogeneousAdapter().getItems().size();
                            for(final ValidationObject lConfig : lConfigs) {

                                // Each field's base view is wrapped in a frame element; the list
                                // order matches lConfigs, which the error scrolling depends on.
                                final HeterogeneousAdapter.Element lElement = getFrame(isLinkedAccount(),lConfig.getView(), null, true);
                                NativeRegistrationActivity.this.getHeterogeneousAdapter().getItems().add(lElement);
                            }

                            // The reset-PIN link works on the cloned loyalty field, so the dialog
                            // can show it while the main form keeps its own.
                            if(StyleHelper.getInstance().showResetPinOption() && isLinkedAccount()) {
                                NativeRegistrationActivity.this.getHeterogeneousAdapter().getItems().add(new HeterogeneousAdapter.Element() {
                                    @Override
                                    public int getResourceId() {
                                        return R.layout.listitem_wla_textview;
                                    }
                                    @Override
                                    public void onBindViewHolder(final RecyclerView.ViewHolder pViewHolder) {
                                        ((TextView) pViewHolder.itemView.findViewById(R.id.tv_text)).setText(StyleHelper.getInstance().getResetPinText());
                                        ((TextView) pViewHolder.itemView.findViewById(R.id.tv_text)).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(final View v) {
                                                 showRestPin(getRecyclerView(),lConfigsClone,lApiAttributesClone);
                                            }
                                        });
                                        StyleHelper.getInstance().setStyledButtonText(((TextView)pViewHolder.itemView.findViewById(R.id.tv_text)));
                                        ((TextView) pViewHolder.itemView.findViewById(R.id.tv_text)).setTextColor(Util.findColor(StyleHelper.getInstance().getLoginCaptionColor()));
                                    }
                                });
                            }
                            // Supporting text is added only in link mode and only when non-empty,
                            // with a short margin above it and a standard margin below.
                            if (isLinkedAccount() && StyleHelper.getInstance().getLoyaltyRewardsLinkAccountSupportingText().length()>0) {
                                addmargin(true);
                                NativeRegistrationActivity.this.getHeterogeneousAdapter().getItems().add(new HeterogeneousAdapter.Element() {
                                    @Override
                                    public int getResourceId() {
                                        return  R.layout.listitem_wla_scrollable_textview;
                                    }

                                    @Override
                                    public void onBindViewHolder(RecyclerView.ViewHolder pViewHolder) {
                                        final TextView lText = (TextView) pViewHolder.itemView.findViewById(R.id.tv_text);
                                        lText.setText(StyleHelper.getInstance().getLoyaltyRewardsLinkAccountSupportingText());
                                        StyleHelper.getInstance().setStyledListViewSubHeader(lText);
                                    }
                                });
                                addmargin(false);

                            }

                            // Caption precedence matches the toolbar title: link-account text,
                            // then update, then create.
                            final String lButtonTitle = isLinkedAccount() ? StyleHelper.getInstance().getLoyaltyRewardsLinkAccountButton(): (isUpdateUser() ? StyleHelper.getInstance().getLoginUpdateAccountButtonTitle() : StyleHelper.getInstance().getLoginCreateAccountButtonTitle());

                            final HeterogeneousAdapter.Element lButtonView = getButton(isLinkedAccount(),NativeRegistrationActivity.this, lButtonTitle, new HeterogeneousAdapter.IBindFormat() {

                                @Override
                                public final void onBindViewHolder(final RecyclerView.ViewHolder pViewHolder) {

                                    pViewHolder.itemView.findViewById(R.id.btn_wla).setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public final void onClick(final View pView) {
                                            // Errors would include incomplete fields.
                                            onAttemptRegistration(isUpdateUser(), null, lConfigs, lApiAttributes,lIsLoyal);
                                        }
                                    });
                                }
                            }, true);

                            // In link mode the submit button sits outside the list, on rootLayout,
                            // so it stays in place while the fields scroll.
                            if(isLinkedAccount()){

                                if(buttonVerify == null) {
                                    buttonVerify = new Button(NativeRegistrationActivity.this);
                                }
                                buttonVerify.setText(StyleHelper.getInstance().getLoyaltyRewardsLinkAccountButton());
                                StyleHelper.getInstance().setStyledButton(buttonVerify);

                                buttonVerify.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Errors would include incomplete fields.
                                        onAttemptRegistration(isUpdateUser(), null, lConfigs, lApiAttributes,lIsLoyal);
                                    }
                                });
                                // The button survives rebuilds. Removing it first avoids adding a
                                // view that already has a parent, which would throw.
                                rootLayout.removeView(buttonVerify);
                                rootLayout.addView(buttonVerify);

                                // addView gave the button LinearLayout params, so the cast holds;
                                // only the height is changed, to the standard submit height.
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonVerify.getLayoutParams();
                                layoutParams.height = (int) NativeRegistrationActivity.this.getResources().getDimension(R.dimen.standard_submit_button_height);
                                buttonVerify.setLayoutParams(layoutParams);
                            }else {
                                NativeRegistrationActivity.this.getHeterogeneousAdapter().getItems().add(lButtonView);
                            }

                            // The fresh attributes become the values carried into the next build,
                            // whose snapshot will then see them.
                            getLastAttributes().clear();
                            getLastAttributes().addAll(lApiAttributes);

                            getHeterogeneousAdapter().notifyDataSetChanged();

                            // If we already have captured information, pre-validate.
                            if( !lHistorical.isEmpty() && pIsValidateOnLoad ) {

                                for(int i=0; i<lApiAttributes.size(); i++) {

                                    final ApiAttribute lApiAttribute = lApiAttributes.get(i);
                                    final ApiAttribute lHistoricalApiAttribute = ApiAttribute.get(lHistorical, lApiAttribute.getKey());
                                    if(lHistoricalApiAttribute != null && lHistoricalApiAttribute.getValue() != null) {

                                        final ValidationObject lConfig = lConfigs.get(i);
                                        ElementProcessor.onValidate(NativeRegistrationActivity.this, lConfig.getView(), lConfig.getiValidationList(), !ElementProcessor.LIST_OUTLINE_LIMITED.contains(lApiAttribute.getType()), true);
                                    }
                                }
                            }
                        } catch (final JSONException e) {

                            e.printStackTrace();
                            onShowEmptyView();
                        }
                    }
                };

                // The loyalty question only arises when the chosen array has a loyalty_card field
                // and the screen is not linking an account.
                if(lIsLoyal && !isLinkedAccount()) {

                    if(!isUpdateUser()) {

                        if(isLoyaltyPromptEnabled) {

                                    final TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(NativeRegistrationActivity.this);
                                    lBuilder.setTitle(StyleHelper.getInstance().getLoginLoyaltyCardPromptTitle());
                                    lBuilder.setMessage(StyleHelper.getInstance().getLoginLoyaltyCardPromptMessage());
                                    lBuilder.setCancelable(false);

                                    // A one-element array lets both buttons share a flag from
                                    // inside anonymous classes; only the first click runs the
                                    // build, so a second tap cannot build the form again.
                                    final boolean[] lIsButtonClicked = new boolean[]{ false};
                                    // The answer sets the loyalty flag, builds the form and then
                                    // opens the autofill dialog; the prompt is not cancelable, so
                                    // a button decides.
                                    RootDialogHandler.getSingleton().show(NativeRegistrationActivity.this, lBuilder, new HashMap<Integer, Pair<String, DialogInterface.OnClickListener>>() {

                                        {
                                            put(DialogInterface.BUTTON_POSITIVE, new Pair<String, DialogInterface.OnClickListener>("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog, int which) {

                                                    if (!lIsButtonClicked[0]) {

                                                        lIsButtonClicked[0] = true;
                                                        setUserHasLoyaltyCard(true);
                                                        lRunnable.run();
                                                        AutofillHelper.openAutoserviceDialog(NativeRegistrationActivity.this);
                                                    }
                                                }
                                            }));
                                            put(DialogInterface.BUTTON_NEGATIVE, new Pair<String, DialogInterface.OnClickListener>("No", new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog, int which) {

                                                    if (!lIsButtonClicked[0]) {

                                                        lIsButtonClicked[0] = true;
                                                        setUserHasLoyaltyCard(false);
                                                        lRunnable.run();
                                                        AutofillHelper.openAutoserviceDialog(NativeRegistrationActivity.this);
                                                    }
                                                }
                                            }));
                                        }
                                    });
                                    StyleHelper.getInstance().styleAlert(lBuilder);
                        } else {

                            Log.d("TXD/API", "prompt not enabled");
                            lRunnable.run();
                        }

                    } else {

                        // Update mode skips the question: a stored non-empty loyalty code keeps
                        // the loyalty field, and a null or empty one hides it.
                        final String lLoyaltyCode = Accessor.getCurrent().getLoyaltyCode();
                        if (lLoyaltyCode == null || lLoyaltyCode.isEmpty()) {

                            setUserHasLoyaltyCard(false);

                        } else {

                            setUserHasLoyaltyCard(true);
                        }
                        lRunnable.run();
                    }
                } else {

                    lRunnable.run();
                }

            } else {
                // Reached when link mode has no link array in the config.
                onShowEmptyView();
            }
        } else {
            onShowEmptyView();
        }
    }

    /**
     * Adds an empty spacer row: short when small is true, standard otherwise.
     */
    private void addmargin(boolean small){
        getHeterogeneousAdapter().getItems().add(new HeterogeneousAdapter.Element() {

            @Override
            public final int getResourceId() {

                return small ? R.layout.listitem_wla_margin_short : R.layout.listitem_wla_margin_standard ;
            }

            @Override
            public final void onBindViewHolder(RecyclerView.ViewHolder pViewHolder) {

            }
        });
    }

    /**
     * Validates each field against its attribute at the same index, so both lists must be
     * parallel. Any failure scrolls to the first failing field and stops. Otherwise, with a
     * network, the non-empty values are gathered and the first matching route wins: the PIN-reset
     * callback, link-mode verification, profile update, or registration.
     */
    private final void onAttemptRegistration(final boolean pUpdate, final onButtonClicked pOnResetPin, final List<ValidationObject> pConfigs, final List<ApiAttribute> pApiAttributes, final boolean pLoyaltyDriven) {

        boolean lIsErrorFound = false;
        int lFirstErrorPosition = Integer.MAX_VALUE;

        for(int i=0; i<pConfigs.size(); i++) {

            final ValidationObject lConfig = pConfigs.get(i);
            final ApiAttribute lAttribute = pApiAttributes.get(i);

            // Pseudo attributes are skipped both here and when the credentials are gathered.
            if (!lAttribute.equals(ApiAttribute.ATTRIBUTE_API_PSEUDO)) {

                // Without a card, outside link mode, the loyalty value is blanked instead of
                // validated; the credentials loop then drops it as empty.
                if(!isUserHasLoyaltyCard() && lAttribute.getType().equals("loyalty_card") && !isLinkedAccount()) {
                    // Invalidate the loyalty card number, we're registering without it.
                    lAttribute.setValue("");
                } else {
                    final boolean lIsValidCheckboxes = !lAttribute.getType().equals("checkbox");
                    final boolean lIsValid = ElementProcessor.onValidate(NativeRegistrationActivity.this,
                            lConfig.getView(),
                            lConfig.getiValidationList(),
                            !ElementProcessor.LIST_OUTLINE_LIMITED.contains(lAttribute.getType()),
                            lIsValidCheckboxes);

                    if (!lIsValid) {

                        // We want to pick the smallest position of invalidity.
                        lFirstErrorPosition = Math.min(lFirstErrorPosition, i);
                    }

                    lIsErrorFound |= !lIsValid;
                }
            }
        }

        if(lIsErrorFound) {

            Log.d("TXD/API", "Invalid detection. " + lFirstErrorPosition);
            // The field index is offset by the header rows. With mFirstFieldPosition 2 and first
            // error 3, the list scrolls to adapter position 5.
            getLinearLayoutManager().smoothScrollToPosition(getRecyclerView(), new RecyclerView.State(), mFirstFieldPosition + lFirstErrorPosition);

        } else {

            if(Accessor.getCurrent().isNetworkAvailable()) {

                final ProgressDialog lProgressDialog = new ProgressDialog(NativeRegistrationActivity.this);
                lProgressDialog.setTitle(pUpdate ? "Updating..." : "Registering...");
                StyleHelper.getInstance().setStyledProgressDialog(NativeRegistrationActivity.this, lProgressDialog);

                // Only attributes with a non-empty string value are sent, each converted by the
                // converter registered for its type. A field left "" is omitted.
                final Map<String, Object> lUserCredentials = new HashMap<>();

                for (final ApiAttribute lPropertyField : pApiAttributes) {

                    if (!lPropertyField.equals(ApiAttribute.ATTRIBUTE_API_PSEUDO) && lPropertyField.getValue() != null && (lPropertyField.getValue().toString() != null && lPropertyField.getValue().toString().length() > 0)) {

                        lUserCredentials.put(lPropertyField.getKey(), ElementProcessor.MAP_CONVERTER_TYPE.get(lPropertyField.getType()).deconstruct(lPropertyField));
                    }
                }

                // The reset callback takes priority, so the PIN reset runs only after its loyalty
                // field validates, and no credentials are sent.
                if(pOnResetPin != null){

                    Log.d("TXD/API8","button reset pin clicked");
                    pOnResetPin.onClicked();
                    closeKeyboard();
                } else if(isLinkedAccount()) {
                    verifyLoyaltyCard(lUserCredentials);
                    closeKeyboard();
                }else if(pUpdate) {
                    // Shows the progress dialog and sends the update. On success a dialog appears
                    // whose dismissal signs the user in; on failure the server's field errors are
                    // highlighted once Continue is pressed.
                    final Runnable lUpdateUserRunnable = new Runnable() {

                            @Override
                            public void run() {

                                RootDialogHandler.getSingleton().show(NativeRegistrationActivity.this, lProgressDialog);
                                try {

                                    getTXDApplication().getIOrderClient().onUpdateUser(lUserCredentials, new LoginUserCallback(NativeRegistrationActivity.this, false) {

                                            @Override
                                            public final void onRequestResult(iOrderClient pIOrderClient, ApiResponse pApiResponse, LoginUserResponse pLoginFeedback) {

                                                super.onRequestResult(pIOrderClient, pApiResponse, pLoginFeedback);
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public final void run() {

                                                        final TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(NativeRegistrationActivity.this);
                                                        lBuilder.setTitle("Success");
                                                        lBuilder.setMessage("Your profile has been updated successfully.");
                                                        StyleHelper.getInstance().styleAlert(lBuilder);
                                                        onUpdateUi();
                                                        RootDialogHandler.getSingleton().show(NativeRegistrationActivity.this, lBuilder, new HashMap<Integer, Pair<String, DialogInterface.OnClickListener>>() {

                                                            {
                                                                put(DialogInterface.BUTTON_POSITIVE, new Pair<String, DialogInterface.OnClickListener>("Continue", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(final DialogInterface di, final int which) {

                                                                    }
                                                                }));
                                                                // onReturnUser, which signs the user in and hides
                                                                // the progress dialog, is reached only through the
                                                                // entry registered under KEY_ON_DISMISS. The Continue button
                                                                // itself does nothing.
                                                                put(RootDialogHandler.KEY_ON_DISMISS, new Pair<String, DialogInterface.OnClickListener>("~", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(final DialogInterface di, final int which) {
                                                                        onReturnUser();
                                                                    }
                                                                }));
                                                            }
                                                        });
                                                    }
                                                });
                                            }

                                            @Override
                                            public final void onRequestFailed(JSONObject pJson, final ApiError pApiError) {

                                                super.onRequestFailed(pJson, pApiError);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public final void run() {

                                                        final TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(NativeRegistrationActivity.this);
                                                        lBuilder.setTitle("Failed to update details");
                                                        lBuilder.setMessage(pApiError.getMessage());
                                                        StyleHelper.getInstance().styleAlert(lBuilder);
                                                        onUpdateUi();
                                                        RootDialogHandler.getSingleton().show(NativeRegistrationActivity.this, lBuilder, new HashMap<Integer, Pair<String, DialogInterface.OnClickListener>>() {

                                                            {
                                                                put(DialogInterface.BUTTON_POSITIVE, new Pair<String, DialogInterface.OnClickListener>("Continue", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public final void onClick(final DialogInterface di, final int which) {

                                                                        onErrorHighlightFields(pConfigs, pApiError);
                                                                    }
                                                                }));
                                                            }
                                                        });
                                                    }
                                                });
                                            }

                                            private final void onReturnUser() {

                                                onSignedIn(NativeRegistrationActivity.this, getReturnScreen(), isFinishAfterSignIn(), false);
                                                onUpdateUi();
                                            }

                                            private final void onUpdateUi() {

                                                if (lProgressDialog.isShowing()) {

                                                    lProgressDialog.hide();
                                                }
                                            }
                                    });

                                } catch (final JSONException e) {

                                    e.printStackTrace();
                                }
                            }
                    };

                    // Changing the password, under either password key, asks for confirmation
                    // first. Cancel just closes the dialog and nothing is sent.
                    if (lUserCredentials.containsKey(API_FIELD_PASSWORD) || lUserCredentials.containsKey("existing_password")) {

                        final TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(NativeRegistrationActivity.this);
                        lBuilder.setCancelable(false);
                        lBuilder.setTitle(String.format("Change existing password"));
                        lBuilder.setMessage(String.format("Are you sure you wish to change your password?"));
                        lBuilder.setNeutralButton("Cancel", null);
                        lBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface pDialogInterface, final int pResourceId) {

                                lUpdateUserRunnable.run();
                            }
                        });
                        StyleHelper.getInstance().styleAlert(lBuilder);
                        RootDialogHandler.getSingleton().show(NativeRegistrationActivity.this, lBuilder.create());
                    }

                    else {

                        lUpdateUserRunnable.run();
                    }

                    // Normal sign up flow.
                } else {

                    RootDialogHandler.getSingleton().show(NativeRegistrationActivity.this, lProgressDialog);

                    // When the venue supports loyalty but this form has no loyalty field, an empty
                    // loyalty_card is still sent.
                    if (Accessor.getCurrent().getPreferences().getSupportsLoyalty() && !pLoyaltyDriven) {

                        lUserCredentials.put(API_FIELD_LOYALTY, "");
                    }
                    try {

                        Log.d("TXD/API", "about to register with facebook id " + getFacebookUserId());

                        // The Facebook id is null unless the user came through Facebook by extra
                        // or login.
                        getTXDApplication().getIOrderClient().onRegisterUser(lUserCredentials, getFacebookUserId(), new LoginUserCallback(NativeRegistrationActivity.this, true) {

                            @Override
                            public void onRequestResult(final iOrderClient pIOrderClient, final ApiResponse pApiResponse, final LoginUserResponse pLoginResponse) {

                                super.onRequestResult(pIOrderClient, pApiResponse, pLoginResponse);
                                Log.d("TXD/API", "Registration succeeded.");

                                // The time is logged before either route below, so every
                                // successful registration is counted.
                                logSignUpTime();
                                Log.d("TXD/API", "Exported event.");
                                // When association after sign-up is configured and the user has no
                                // card yet, card selection opens, and its result finishes this
                                // screen through onActivityResult; otherwise the thank-you dialog
                                // follows.
                                if (StyleHelper.getInstance().shouldPromptForAssociationPostSignUp() && !LoyaltyHelper.userHasLoyaltyCard()) {
                                    openActivity(LoyaltyCardSelectionActivity.class, false, null, null, REQUEST_SELECT_LOYALTY);
                                } else {
                                    showSuccessSignUpDialog(lProgressDialog);
                                }
                            }

                            @Override
                            public final void onRequestFailed(JSONObject pJson, final ApiError pApiError) {

                                // Failure handling is posted to the UI thread; it hides the
                                // progress dialog and highlights the server-reported fields after
                                // Continue.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {

                                        final TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(NativeRegistrationActivity.this);
                                        lBuilder.setTitle("Failed to register");
                                        lBuilder.setMessage(pApiError.getMessage());
                                        StyleHelper.getInstance().styleAlert(lBuilder);
                                        onUpdateUi();
                                        RootDialogHandler.getSingleton().show(NativeRegistrationActivity.this, lBuilder, new HashMap<Integer, Pair<String, DialogInterface.OnClickListener>>() {

                                            {
                                                put(DialogInterface.BUTTON_POSITIVE, new Pair<String, DialogInterface.OnClickListener>("Continue", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public final void onClick(final DialogInterface di, final int which) {

                                                        onErrorHighlightFields(pConfigs, pApiError);
                                                    }
                                                }));
                                            }
                                        });
                                    }
                                });
                            }

                            private final void onReturnUser() {

                                returnUser(lProgressDialog);
                            }

                            private final void onUpdateUi() {

                                updateUI(lProgressDialog);
                            }
                        });

                    } catch (final JSONException e) {

                        e.printStackTrace();
                    }
                }
            } else {

                // With no network nothing is sent; the dialog's Continue only closes it, and the
                // form stays as it is.
                final TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(NativeRegistrationActivity.this);
                lBuilder.setTitle(getString(R.string.empty_view_not_connected_title));
                lBuilder.setMessage(getString(R.string.empty_view_not_connected_description));
                RootDialogHandler.getSingleton().show(NativeRegistrationActivity.this, lBuilder, new HashMap<Integer, Pair<String, DialogInterface.OnClickListener>>() {

                    {
                        put(DialogInterface.BUTTON_POSITIVE, new Pair<String, DialogInterface.OnClickListener>("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface di, final int which) {

                            }
                        }));
                    }
                });
                StyleHelper.getInstance().styleAlert(lBuilder);
            }
        }
    }

    /**
     * Signs in as a non-guest to the return screen, or only finishes when the caller asked for it,
     * then hides the progress dialog.
     */
    private void returnUser(final ProgressDialog lProgressDialog) {

        onSignedIn(NativeRegistrationActivity.this, getReturnScreen(), isFinishAfterSignIn(), false);
        updateUI(lProgressDialog);
    }

    private void updateUI(final ProgressDialog lProgressDialog) {

        // The dialog is hidden, not dismissed, and only when showing, so calling this twice is
        // harmless.
        if (lProgressDialog.isShowing()) {

            lProgressDialog.hide();
        }
    }

    /**
     * Posted to the UI thread because it is called from the registration callback. The Continue
     * button does nothing; dismissing the dialog continues through redirectToLoayltyVerification,
     * after the progress dialog has been hidden.
     */
    private void showSuccessSignUpDialog(final ProgressDialog lProgressDialog) {

        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                final TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(NativeRegistrationActivity.this);
                lBuilder.setTitle("Thank you for signing up.");
                StyleHelper.getInstance().styleAlert(lBuilder);
                updateUI(lProgressDialog);
                RootDialogHandler.getSingleton().show(NativeRegistrationActivity.this, lBuilder, new HashMap<Integer, Pair<String, DialogInterface.OnClickListener>>() {
                    {
                        put(DialogInterface.BUTTON_POSITIVE, new Pair<String, DialogInterface.OnClickListener>("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface di, final int which) {
                            }
                        }));
                        put(RootDialogHandler.KEY_ON_DISMISS, new Pair<String, DialogInterface.OnClickListener>("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface di, final int which) {
                                redirectToLoayltyVerification(lProgressDialog);
                            }
                        }));
                    }
                });
            }
        });
    }

    /**
     * With the verification extra set this screen finishes and opens loyalty card verification;
     * otherwise the user is signed in through returnUser.
     */
    private void redirectToLoayltyVerification(final ProgressDialog lProgressDialog) {

        if(redirectToLoyaltyVerification) {
            finish();
            openLoyaltyCardVerificationScreen(false);
        }else {
            returnUser(lProgressDialog);
        }
    }

    /**
     * Marks the fields the server reported. Each listed field is paired in a copy of the list with
     * one validator that always fails with the server's description, and then every field is
     * validated, so fields failing on their own rules are marked too. The original list keeps its
     * validators for the next attempt.
     */
    private void onErrorHighlightFields(final List<ValidationObject> pConfigs, final ApiError pApiError) {

        final HashMap<String, String> errorKey = getErrorKey(pApiError.getJsonArrayMissingFields());
        final List<ValidationObject> clone = new ArrayList<>();
        clone.addAll(pConfigs);
        for (Map.Entry<String, String> entry : errorKey.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
        }
        for (int i = 0; i < clone.size(); i++) {
            final View lView = clone.get(i).getView();
            if(errorKey.get(clone.get(i).getKey()) != null) {
                final String lDescription = errorKey.get(clone.get(i).getKey());
                final IValidator lValidator = new IValidator() {
                    @Override
                    public boolean isValid() {
                        return false;
                    }

                    @Override
                    public String getInvalidString() {
                        return lDescription;
                    }
                };
                final List<IValidator> iValidationList = new ArrayList<>();
                iValidationList.add(lValidator);
                // Replacement happens only in the copy; the view stays the same, so the error
                // appears on the visible field.
                clone.set(i, new ValidationObject(clone.get(i).getKey(), lView, iValidationList));
            }
        }

        // lIsErrorFound becomes true once any field fails. Only then does the list scroll, to the
        // lowest failing index.
        boolean lIsErrorFound = false;
        int lFirstInvalidPosition = Integer.MAX_VALUE;

        for (int i = 0; i < clone.size(); i++) {

            final boolean lIsvalid = ElementProcessor.onValidate(this, clone.get(i).getView(), clone.get(i).getiValidationList(), true, true);

            // Fields are visited in ascending order, so the first failure found is the lowest
            // index.
            if (!lIsvalid && lFirstInvalidPosition > i) {
                lFirstInvalidPosition = i;
                lIsErrorFound = true;
            }
        }
        if (lIsErrorFound) {
            smooth(lFirstInvalidPosition);
        }
    }

    /**
     * Builds a map from the server's missing-field list. For example,
     * [{"Key":"email","Description":"Already in use"}] gives email mapped to "Already in use". A
     * null array gives an empty map, entries lacking either property are logged and skipped, and a
     * repeated key keeps the last description.
     */
    private HashMap<String, String> getErrorKey(final JSONArray pJsonMissingFields) {

        HashMap<String, String> lErrors = new HashMap<>();
        if(pJsonMissingFields != null) {
            for (int i = 0; i < pJsonMissingFields.length(); i++) {
                try {
                    lErrors.put((pJsonMissingFields.getJSONObject(i).getString("Key")), (pJsonMissingFields.getJSONObject(i).getString("Description")));

                } catch (JSONException e) {
                    Log.e("TXD/API", e.getMessage());
                }
            }
        }
        return lErrors;
    }

    /**
     * Scrolls to the given adapter position.
     */
    private void smooth(int position) {

        getLinearLayoutManager().smoothScrollToPosition(getRecyclerView(), new RecyclerView.State(), position);
    }

    /**
     * This overload never finishes the activity without first trying a return screen or
     * VenueActivity.
     */
    public static final void onSignedIn(final BaseActivity pActivity, final Class<?> pReturnActivity, final boolean pIsGuest) {

        onSignedIn(pActivity, pReturnActivity, false, pIsGuest);
    }

    /**
     * Runs on the UI thread. It starts from a copy of the current extras, or an empty bundle,
     * marks the guest flag and strips the toolbar colour keys. Then it either just finishes, or
     * returns to the given screen, broadcasts a venue refresh and finishes with RESULT_OK, or
     * opens VenueActivity with the rear menu opened on load.
     */
    public static final void onSignedIn(final BaseActivity pActivity, final Class<?> pReturnScreen, final boolean pFinishAfterSignIn, final boolean pIsGuest) {

        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Bundle lBundle;
                if (pActivity.getIntent().getExtras() != null) {

                    lBundle = pActivity.getIntent().getExtras();
                } else {

                    lBundle = new Bundle();
                }
                lBundle.putBoolean("INTENTKEY_BASKET_CHECKOUT_AS_GUEST", pIsGuest);
                lBundle.remove("INTENTKEY_TOOLBAR_COLOR");
                lBundle.remove("INTENTKEY_TOOLBAR_ITEM_COLOR_RES_ID");
                if (pFinishAfterSignIn) {
                    pActivity.finish();
                } else if (pReturnScreen != null) {
                    onReturnToScreen(pActivity, pReturnScreen, lBundle);

                    // The broadcast tells listeners that sign-up took place, via the WasSignedUp
                    // extra.
                    Intent intent = new Intent("android.intent.action.REFRESH_VENUE");
                    intent.putExtra("WasSignedUp", true);
                    pActivity.sendBroadcast(intent);
                    pActivity.setResult(RESULT_OK);
                    pActivity.finish();
                } else {

                    lBundle.putBoolean("INTENTKEY_OPEN_REAR_MENU_ON_LOAD", true);
                    pActivity.openActivity(VenueActivity.class, true, lBundle);
                }
            }
        });
    }

    /**
     * Starts the screen with CLEAR_TOP, so an existing instance of it in the back stack is brought
     * forward and the screens above it are cleared; the back-from-login flag is added only when
     * extras are passed.
     */
    public static final void onReturnToScreen(final BaseActivity pActivity, final Class<?> pReturnClass, final Bundle pBundle) {

        final Intent lIntent = new Intent(pActivity, pReturnClass);
        lIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(pBundle != null) {

            lIntent.putExtras(pBundle);
            lIntent.putExtra(KEY_EXTRAS_BACK_FROM_LOGIN, true);
        }
        pActivity.startActivity(lIntent);
    }

    public static final HeterogeneousAdapter.Element getButton(final Context pContext, final String pButtonText, final HeterogeneousAdapter.IBindFormat pBindFormat, final boolean pIsColorBackground) {

        return getButton(false, pContext, pButtonText, pBindFormat, pIsColorBackground);
    }

    /**
     * Inflates a button row without a parent, hides its image and styles the button, then wraps it
     * in a frame element so it can be added to a HeterogeneousAdapter.
     */
    public static final HeterogeneousAdapter.Element getButton(final boolean pIsLinkAccount, final Context pContext, final String pButtonText, final HeterogeneousAdapter.IBindFormat pBindFormat, final boolean pIsColorBackground) {

        final View lView = LayoutInflater.from(pContext).inflate(R.layout.listitem_wla_button, null, false);
        final Button lButton = (Button) lView.findViewById(R.id.btn_wla);

        lView.findViewById(R.id.iv_wla_button_img).setVisibility(View.GONE);

        lButton.setText(pButtonText);
        StyleHelper.getInstance().setStyledButton(lButton);
        return getFrame(pIsLinkAccount,lView, pBindFormat, pIsColorBackground);
    }

    public static final HeterogeneousAdapter.Element getFacebookButton(final Context pContext, final String pButtonText, final HeterogeneousAdapter.IBindFormat pBindFormat, final boolean pIsColorBackground) {

        return getFacebookButton(false, pContext, pButtonText, pBindFormat, pIsColorBackground);
    }

    /**
     * Sets the same read permissions on both login buttons and shows the one matching the caption:
     * the details button for USE_MY_FACEBOOK_DETAILS, otherwise the sign-in button. The hidden one
     * stays INVISIBLE, keeping its space.
     */
    public static final HeterogeneousAdapter.Element getFacebookButton(final boolean pIsLinkAccount, final Context pContext, final String pButtonText, final HeterogeneousAdapter.IBindFormat pBindFormat, final boolean pIsColorBackground) {

        final View lView = LayoutInflater.from(pContext).inflate(R.layout.listitem_wla_facebook_button, null, false);

        // Only one of the two buttons is visible, depending on the button text.
        final LoginButton lFacebookButton = (LoginButton) lView.findViewById(R.id.btn_wla);
        final LoginButton lSignInButton = (LoginButton) lView.findViewById(R.id.btn_wla_1);

        lFacebookButton.setReadPermissions(NativeSignInActivity.LIST_FACEBOOK_PERMISSIONS);
        lSignInButton.setReadPermissions(NativeSignInActivity.LIST_FACEBOOK_PERMISSIONS);

        if(pButtonText.equalsIgnoreCase(USE_MY_FACEBOOK_DETAILS)) {

            lFacebookButton.setVisibility(View.VISIBLE);
            lSignInButton.setVisibility(View.INVISIBLE);

        } else {

            lFacebookButton.setVisibility(View.INVISIBLE);
            lSignInButton.setVisibility(View.VISIBLE);
        }

        return getFrame(pIsLinkAccount, lView, pBindFormat, pIsColorBackground);
    }

    public static final HeterogeneousAdapter.Element getFrame(final ValidationObject pConfig, final HeterogeneousAdapter.IBindFormat pBindFormat, final boolean pIsColorBackground) {

        return getFrame(false, pConfig.getView(), pBindFormat, pIsColorBackground);
    }

    /**
     * Returns an element whose bind step moves the pre-built view into a fresh view_frame.
     * onCreate sets zero recycled frames, so frames are not reused from the pool.
     */
    public static final HeterogeneousAdapter.Element getFrame(final boolean pIsLinkAccount, final View pParent, final HeterogeneousAdapter.IBindFormat pBindFormat, final boolean pIsColorBackground) {

        return new HeterogeneousAdapter.Element() {

            @Override
            public final int getResourceId() {

                return R.layout.view_frame;
            }

            @Override
            public final void onBindViewHolder(RecyclerView.ViewHolder pViewHolder) {

                // A view can have only one parent, so it is detached from any earlier frame or
                // dialog before being added here.
                StyleHelper.unparent(pParent);
                ((FrameLayout) pViewHolder.itemView).addView(pParent);

                if(pBindFormat != null) {

                    pBindFormat.onBindViewHolder(pViewHolder);
                }
                // The row colour is applied only when asked and never in link mode, which keeps
                // the styled link background visible.
                if(pIsColorBackground && !pIsLinkAccount ) {

                    pViewHolder.itemView.setBackgroundColor(Util.findColor(StyleHelper.getInstance().getListViewRowBackgroundColor()));
                }
            }
        };
    }

    /**
     * True when any element's type is loyalty_card; the loop stops at the first match. An element
     * without a "type" throws, which the caller turns into the empty view.
     */
    private final boolean isLoyaltyDriven(final JSONArray pElements) throws JSONException {

        boolean lIsLoyaltyCard = false;
        for(int i=0; i<pElements.length() && !lIsLoyaltyCard; i++) {

            final JSONObject lElement = pElements.getJSONObject(i);
            final String lType = lElement.getString("type");
            lIsLoyaltyCard |= lType.equals(API_FIELD_LOYALTY);
        }

        return lIsLoyaltyCard;
    }

    /**
     * Turns each config element into a ValidationObject through the processor registered for its
     * type, in JSON order. Unknown types are logged and skipped, so the result can be shorter than
     * the JSON array. A loyalty_card field is hidden and its attribute blanked when the user has
     * no card, outside link mode.
     */
    private final List<ValidationObject> onAccumulateGraph(final boolean pHasLoyaltyCard, final List<ApiAttribute> pAttributes, final List<ApiAttribute> pPublishedAttributes, final JSONArray pJson) throws JSONException {

 final List<ValidationObject> lConfigs = new ArrayList<>();

    Log.d("TXD/API", "accumulating graphs using apihistories " + pPublishedAttributes.size());

    for(int i = 0; i < pJson.length(); i++) {

        final JSONObject lField = pJson.getJSONObject(i);
        final String lFieldType = lField.getString("type");
        final ElementProcessor lProcessor = ElementProcessor.MAP_PROCESSOR_TYPE.get(lFieldType);

        if(lProcessor != null) {

            final ValidationObject lElement = onEmbed(NativeRegistrationActivity.this, lProcessor, pAttributes, pPublishedAttributes, lField, !ElementProcessor.LIST_OUTLINE_LIMITED.contains(lFieldType));

            // Remove the loyalty card number, we're registering without it.
            if(lFieldType.equals("loyalty_card") && !pHasLoyaltyCard && !isLinkedAccount()) {
                // The processor is expected to have added an attribute under the field's name to
                // pAttributes; that attribute is set to "".
                final ApiAttribute lDefaultAttribute = ApiAttribute.get(pAttributes, lField.getString("name"));
                lDefaultAttribute.setValue("");
                Log.d("TXD/API", "setting card number to default of empty. this will permit new loyalties.");
                lElement.getView().setVisibility(View.GONE);
            } else {

                lElement.getView().setVisibility(View.VISIBLE);
            }

            lConfigs.add(lElement);
        } else {

            Log.e("TXD/API", "Unrecognized field type. (" + lFieldType + ") " + lField.toString());
        }
    }
    return lConfigs;
}

    public boolean isLinkedAccount() {
        return isLinkedAccount;
    }

    public void setLinkedAccount(boolean linkedAccount) {
        isLinkedAccount = linkedAccount;
    }

    public boolean isFinishAfterSignIn() {
        return finishAfterSignIn;
    }

    public void setFinishAfterSignIn(boolean finishAfterSignIn) {
        this.finishAfterSignIn = finishAfterSignIn;
    }

    /**
     * Inflates a form field through the given processor and wraps it in a ValidationObject.
     */
    public static final ValidationObject onEmbed(final CoreActivity pActivity, final ElementProcessor pProcessor, final List<ApiAttribute> pAttributes, final List<ApiAttribute> pPublishedAttributes, final JSONObject pField, final boolean pIsApply) throws JSONException {

        // The processor's view goes inside a base layout, and that outer view is what the returned
        // object carries, keyed by the field's "name" ("" when absent).
        final View parent = LayoutInflater.from(pActivity).inflate(R.layout.listitem_wla_base, null, false);
        final String label = pField.optString("label", null);
        String name = pField.optString("name", "");

        final ValidationObject validationObject = pProcessor.onCreateView(pActivity, parent, pAttributes, pPublishedAttributes, pField, label, pIsApply);
        // A stored non-empty loyalty code disables the loyalty_card field, as does a field the
        // config marks disabled.
        final boolean isStoredLoyalty = Accessor.getCurrent().getPreferences().getLoyaltyCode() != null && Accessor.getCurrent().getPreferences().getLoyaltyCode().length() > 0;
        final boolean isDisabled = ElementProcessor.isDisabledField(pField) || (name.equals(API_FIELD_LOYALTY) && isStoredLoyalty);
        validationObject.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        ((FrameLayout)parent.findViewById(R.id.fl_generic_parent)).addView(validationObject.getView());

        if (isDisabled) {

            pProcessor.onDisableView(validationObject.getView());
        }
        return new ValidationObject(name, parent, validationObject.getiValidationList());
    }

    /**
     * Replaces the list with a network error message. Its button retries with the loyalty prompt
     * on, the spinner shown and no validation on load.
     */
    private final void onShowEmptyView() {

        getEmptyView().setVisibility(View.VISIBLE);
        findViewById(R.id.rv_login).setVisibility(View.GONE);
        ((TextView) getEmptyView().findViewById(R.id.title_emptyView)).setText("Network Error");
        ((TextView) getEmptyView().findViewById(R.id.subtitle_emptyView)).setText("Sorry, it looks like we can't log in at this time.\nPlease try again later.");
        StyleHelper.getInstance().setStyledButton(((Button) getEmptyView().findViewById(R.id.btn_emptyView)));

        getEmptyView().findViewById(R.id.btn_emptyView).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View pView) {

                onUpdateLayout(true, true, false, isShowFacebookButton());
            }
        });
    }

    private final HeterogeneousAdapter getHeterogeneousAdapter() {

        return mHeterogeneousAdapter;
    }

    private final RecyclerView getRecyclerView() {

        return mRecyclerView;
    }

    private final View getEmptyView() {

        return mEmptyView;
    }

    private final SwipeRefreshLayout getSwipeRefreshLayout() {

        return mSwipeRefreshLayout;
    }

    private final List<ApiAttribute> getLastAttributes() {

        return mLastAttributes;
    }

    private final LinearLayoutManager getLinearLayoutManager() {

        return mLinearLayoutManager;
    }

    private final CallbackManager getCallbackManager() {

        return mCallbackManager;
    }

    private final void setFacebookUserId(final String pFacebookUserId) {

        mFacebookUserId = pFacebookUserId;
    }

    private final String getFacebookUserId() {

        return mFacebookUserId;
    }

    private final void setUpdateUser(final boolean pUpdateUser) {

        mUpdateUser = pUpdateUser;
    }

    private final boolean isUpdateUser() {

        return mUpdateUser;
    }

    private final void setUserHasLoyaltyCard(final boolean pUserHasLoyaltyCard) {

        mUserHasLoyaltyCard = pUserHasLoyaltyCard;
    }

    private final boolean isUserHasLoyaltyCard() {

        return mUserHasLoyaltyCard;
    }

    private final void setShowFacebookButton(final boolean pShowFacebookButton) {

        mShowFacebookButton = pShowFacebookButton;
    }

    private final boolean isShowFacebookButton() {

        return mShowFacebookButton;
    }

    private final void setReturnScreen(final Class<?> pClass) {

        mReturnScreen = pClass;
    }

    private Class<?> getReturnScreen() {

        return mReturnScreen;
    }

    /**
     * Sends the gathered credentials for verification. Self-linking is reported when no loyalty
     * code is stored. Both outcomes are posted to the main looper; success shows a dialog whose OK
     * finishes this screen with RESULT_OK, and failure shows the server's error.
     */
    private void verifyLoyaltyCard(Map<String, Object> lUserCredentials){
        final ProgressDialog progressDialog = showProgressPrompt("Verifying...");
        boolean isSelfLinking = Accessor.getCurrent().getPreferences().getLoyaltyCode()== null || Accessor.getCurrent().getPreferences().getLoyaltyCode().length() == 0;
        new VerifyLoyaltyCardInteractorImpl().verifyLoyalty(isSelfLinking,this, lUserCredentials, new VerifyLoyaltyCardInteractor.Callback() {

            @Override
            public void onSuccess(String successMessage) {

                Log.d("TXD/API8","success veifry");
                Runnable runnableSucess = new Runnable() {
                    public void run() {
                        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                NativeRegistrationActivity.this.setResult(RESULT_OK, intent);
                                NativeRegistrationActivity.this.finish();
                            }
                        };
                        progressDialog.dismiss();
                        BaseDialogHelper.openDialog(NativeRegistrationActivity.this, false, LOYALTY_SUCCESS_TITLE, LOYALTY_SUCCESS_MSG, "Ok", positiveClick);
                        FirebaseAnalyticsLogs.logEventRegister(NativeRegistrationActivity.this, LoyaltyLogsType.LOYALTY_SUCCESSFUL_LINK_ACCOUNT,1L);
                    }
                };
                new Handler(Looper.getMainLooper()).post(runnableSucess);
            }

            @Override
            public void onError(ApiError apiError) {
                Log.d("TXD/API8","Error veifry "+apiError.getMessage());
                Runnable runnable = new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        showErrorDialog( NativeRegistrationActivity.this,apiError.getTitle(),apiError.getMessage(),false);
                    }
                };
                // The failure event is logged on the callback's thread, before the dialog is
                // posted.
                FirebaseAnalyticsLogs.logEventRegister(NativeRegistrationActivity.this, LoyaltyLogsType.LOYALTY_UNSUCCESSFUL_LINK_ACCOUNT,1L);
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        });
    }

    /**
     * Shows a dialog holding the clone of each field whose key is loyalty_card and a resend-PIN
     * button. The button validates those fields through onAttemptRegistration with a reset
     * callback, so resetPin runs only once they pass.
     */
    private void showRestPin(final View pView,final List<ValidationObject> pConfig,final  List<ApiAttribute> pApiAttributes){

        final AlertDialog.Builder lAlertDialogBuilder = new AlertDialog.Builder(pView.getContext());
        final RecyclerView lView = new RecyclerView(pView.getContext());
        lView.setPadding(0,StyleHelper.getInstance().dp2px(pView.getContext(),15.0F),0,0);
        final AlertDialog[] alertDialog = {null};

        final List<ValidationObject> lConfigs = new ArrayList<>();
        final List<ValidationObject> resetPin = new ArrayList<>();
        final List<ApiAttribute> resetPinAttributes = new ArrayList<>();
        lConfigs.addAll(pConfig);
        final HeterogeneousAdapter lAdapter=new HeterogeneousAdapter(new ArrayList<>()){
            {
                for(final ValidationObject lConfig:lConfigs){
                    if(lConfig.getKey().equals("loyalty_card")){
                        resetPin.add(lConfig);
                        // indexOf finds the attribute at the field's position, so the cloned
                        // configs and attributes must be parallel lists.
                        resetPinAttributes.add(pApiAttributes.get(lConfigs.indexOf(lConfig)));
                        final View lParent = lConfig.getView();
                        final  HeterogeneousAdapter.Element lFrame = NativeRegistrationActivity.getFrame(NativeRegistrationActivity.this.isLinkedAccount(),lParent,null,true);
                        this.getItems().add(lFrame);
                    }
                }

                this.getItems().add(NativeRegistrationActivity.getButton(NativeRegistrationActivity.this.isLinkedAccount(),pView.getContext(), StyleHelper.getInstance().getResendPinButtonText(), new HeterogeneousAdapter.IBindFormat() {
                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder pViewHolder) {
                        pViewHolder.itemView.findViewById(R.id.btn_wla).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onButtonClicked lOnButtonClicked = new onButtonClicked() {
                                    @Override
                                    public void onClicked() {
                                        // The PIN reset uses the value of the loyalty card field.
                                        NativeRegistrationActivity.this.resetPin(resetPinAttributes.get(0).getValue().toString(),alertDialog[0]);
                                    }
                                };
                                NativeRegistrationActivity.this.onAttemptRegistration(NativeRegistrationActivity.this.isUpdateUser(),lOnButtonClicked, resetPin, resetPinAttributes, false);
                            }
                        });
                    }
                }, false));
            }
        };

        lView.setAdapter(lAdapter);
        lView.setLayoutManager(new LinearLayoutManager(this));
        lAdapter.notifyDataSetChanged();
        lAlertDialogBuilder.setView(lView);

        // The array holds the dialog so the button's callback, created earlier, can pass it to
        // resetPin for dismissal.
        alertDialog[0] = lAlertDialogBuilder.create();
        alertDialog[0].setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Clearing these flags when the dialog shows lets the soft keyboard appear for
                // fields in its RecyclerView, whose rows are bound after the dialog is created.
                alertDialog[0].getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });
        RootDialogHandler.getSingleton().show(NativeRegistrationActivity.this, alertDialog[0]);
    }

    /**
     * Requests a PIN reset for the given card number. Success shows the server's message, and its
     * OK closes the reset dialog and the keyboard; failure shows the error and logs an
     * unsuccessful link.
     */
    private void resetPin(final String value,final AlertDialog alertDialog){

        new VerifyLoyaltyCardInteractorImpl().resetPinLoyalty(this, value , new VerifyLoyaltyCardInteractor.Callback() {

            @Override
            public void onSuccess(final String pApiMessage) {

                Runnable runnableSucess = new Runnable() {
                    public void run() {
                        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                closeKeyboard();
                            }
                        };
                        BaseDialogHelper.openDialog(NativeRegistrationActivity.this,LOYALTY_SUCCESS_TITLE, pApiMessage , "Ok", positiveClick);
                    }
                };
                new Handler(Looper.getMainLooper()).post(runnableSucess);
            }

            @Override
            public void onError(ApiError apiError) {
                Log.d("TXD/API8","Error veifry "+apiError.getMessage());
                Runnable runnable = new Runnable() {
                    public void run() {
                        showErrorDialog( NativeRegistrationActivity.this,apiError.getTitle(),apiError.getMessage(),false);
                    }
                };
                FirebaseAnalyticsLogs.logEventRegister(NativeRegistrationActivity.this, LoyaltyLogsType.LOYALTY_UNSUCCESSFUL_LINK_ACCOUNT,1L);
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        });
    }

    /**
     * Whole seconds since onCreate, truncated by integer division: 95,400 ms gives 95. The event
     * records whether autofill was enabled.
     */
    private void logSignUpTime(){
        long lEndTime = System.currentTimeMillis();
        long lTotalTime = (lEndTime - startSignUpTime)/1000;
        FirebaseAnalyticsLogs.logTimeValue(this, AutofillHelper.isAutofillEnabled(this) ? SignUpLogsType.SIGN_UP_WITH_AUTOFILL_ENABLED :
                                                                                          SignUpLogsType.SIGN_UP_WITH_AUTOFILL_DISENABLED
                , lTotalTime);
    }

    /**
     * Validator for a single form field.
     */
    public static interface IValidator {

        /**
         * A field passes when isValid returns true; otherwise getInvalidString gives the message
         * to show. onErrorHighlightFields builds ones that always fail with the server's text.
         */
        public boolean isValid();
        public String getInvalidString();
    }

    public interface  onButtonClicked{
        /**
         * Runs instead of submitting once the fields pass validation; used by the reset-PIN dialog
         * to call resetPin.
         */
        public abstract void onClicked();
    }
}
