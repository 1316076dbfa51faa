/*
 * Loads the settings JSON from the assets once, on the first getInstance, and serves everything
 * from that object. It offers typed lookups for flags, numbers and strings, and colour lookups
 * passed through Util.findColor. Styling methods apply those colours to text, buttons, switches,
 * drawables and empty views. Missing string keys read as empty strings, missing flags as false and
 * missing numbers as 0, so an absent setting does not throw. Pixel sizes come from the display
 * density captured at creation, or from a context's metrics. The only state that changes at
 * runtime is the optional API base URL override.
 */
package com.obtavo.txdvenues.prefs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;

import com.alnomex.loyalty.rewards.adapter.RewardDisplayStyle;
import com.ixvonor.data.DisplayRecord;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.TXDApplication;
import com.obtavo.txdvenues.views.StepperView;
import com.obtavo.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * The app's look, phrases and feature flags, read from the settings file in the assets
 * (settings.json, one JSON object). Colours are hex strings for Util.findColor.
 */
public class StyleHelper {

    /**
     * Read from the app's assets; a missing or malformed file makes the first getInstance throw.
     */
    public static final String SETTINGS_FILE = "settings.json";

    /**
     * Styles a piece of text before it is shown.
     */
    public interface IStylizer<T> {
        /**
         * Returns the styled form of its input; onRequestSpannableWithDrawables calls it once with
         * the display name.
         */
        T stylize(T pInput);
    }

    /**
     * Receives a styled title.
     */
    public interface ISpannableListener {
        /**
         * Called synchronously from onRequestSpannableWithDrawables, before that method returns.
         */
        void onSpannableCreated(Spanned pSequence);
    }

    /**
     * Created lazily inside the synchronized getInstance and kept for the life of the process.
     */
    private static StyleHelper sInstance;

    /**
     * Parsed once and never reloaded, so a change to the asset takes effect only in a new process.
     */
    private final JSONObject mSettings;
    /**
     * Display density at creation, used by the dp2px overloads that take no context.
     */
    private final float mDensity;
    /**
     * Null until setApiBaseUrl is called; it is set and read without synchronization.
     */
    private String mApiBaseUrl;

    private StyleHelper(JSONObject pSettings, float pDensity) {
        mSettings = pSettings;
        mDensity = pDensity;
    }

    /**
     * Synchronized so that two threads cannot both parse the file and create two instances on
     * first use.
     */
    public static synchronized StyleHelper getInstance() {
        if (sInstance == null) {
            Context lContext = TXDApplication.getInstance();
            // Uses the application context, so the instance does not hold on to any activity.
            sInstance = new StyleHelper(readSettings(lContext), lContext.getResources().getDisplayMetrics().density);
        }
        return sInstance;
    }

    private static JSONObject readSettings(Context pContext) {
        try {
            return new JSONObject(Util.readAsset(pContext, SETTINGS_FILE));
        } catch (IOException | JSONException e) {
            // Rethrown unchecked, so a broken settings file fails on first use instead of silently
            // giving defaults.
            throw new IllegalStateException("Cannot read assets/" + SETTINGS_FILE, e);
        }
    }

    private String string(String pKey) {
        // A missing key reads as an empty string, never null, so callers can use the result
        // without a null check.
        return mSettings.optString(pKey, "");
    }

    private boolean flag(String pKey) {
        // A missing key reads as false.
        return mSettings.optBoolean(pKey, false);
    }

    private int color(String pKey) {
        // Passes the hex string straight to Util.findColor; for an absent key it passes an empty
        // string.
        return Util.findColor(string(pKey));
    }

    // ---------------
    // Statics
    // ---------------

    public static boolean isEmail(String pText) {
        // Trims before matching, so surrounding spaces are accepted; null gives false.
        return pText != null && Patterns.EMAIL_ADDRESS.matcher(pText.trim()).matches();
    }

    /**
     * Removes the view from its parent, if it has one.
     */
    public static void unparent(View pView) {
        // A view with no parent, or with a parent that is not a ViewGroup, is left alone.
        if (pView != null && pView.getParent() instanceof ViewGroup) {
            ((ViewGroup) pView.getParent()).removeView(pView);
        }
    }

    // ---------------
    // Server
    // ---------------

    /**
     * Base URL of the ordering server (ends with "/"): the "apiBaseUrl" setting, unless
     * setApiBaseUrl has pointed it elsewhere.
     */
    public String getApiBaseUrl() {
        // The override wins over the setting. A value without a trailing slash gets one appended,
        // and an absent setting with no override yields "/".
        String lUrl = mApiBaseUrl != null ? mApiBaseUrl : string("apiBaseUrl");
        return lUrl.endsWith("/") ? lUrl : lUrl + "/";
    }

    /**
     * Points the app at another server for this process (tests, the start command); null goes
     * back to the setting.
     */
    public void setApiBaseUrl(String pApiBaseUrl) {
        // Kept only in memory, so a new process falls back to the setting.
        mApiBaseUrl = pApiBaseUrl;
    }

    // ---------------
    // Flags
    // ---------------

    public boolean isUseNativeLogin(Context pContext) {
        // The context is not used; the value comes only from the settings.
        return flag("useNativeLogin");
    }

    public boolean isLiveBasketEnabled() {
        return flag("liveBasketEnabled");
    }

    public boolean isVoucheringEnabled() {
        return flag("voucheringEnabled");
    }

    public boolean getIsUseGuestCheckout() {
        return flag("useGuestCheckout");
    }

    public boolean supportTip() {
        return flag("supportTip");
    }

    public boolean supportLoyaltyRedeem() {
        return flag("supportLoyaltyRedeem");
    }

    public boolean isLoyaltySupported() {
        return flag("supportsLoyalty");
    }

    public boolean cardcanAssociateLoyaltyCard() {
        return flag("canAssociateLoyaltyCard");
    }

    public boolean isSplitWithPayPalVisible() {
        return flag("splitWithPayPalVisible");
    }

    public boolean loyaltyRewardsLinkAccountShowUserEmailAddress() {
        return flag("loyaltyRewardsLinkAccountShowUserEmailAddress");
    }

    public boolean showResetPinOption() {
        return flag("showResetPinOption");
    }

    public boolean shouldPromptForAssociationPostSignUp() {
        return flag("promptForAssociationPostSignUp");
    }

    /**
     * Seconds the app may stay in the background before the payment session expires.
     */
    public long getPaymentSessionTime() {
        // Read as a long; 0 when the setting is missing.
        return mSettings.optLong("paymentSessionTime", 0);
    }

    /**
     * Minutes shown as the venue's wait time.
     */
    public int getWaitTime() {
        // 0 when the setting is missing.
        return mSettings.optInt("waitTime", 0);
    }

    /**
     * How rewards in the basket are shown; INLINE when the setting names no style.
     */
    public RewardDisplayStyle getLoyaltyRewardBasketIndicatorStyle() {
        // A null from getValue falls back to INLINE.
        RewardDisplayStyle lStyle = RewardDisplayStyle.getValue(string("loyaltyRewardBasketIndicatorStyle"));
        return lStyle != null ? lStyle : RewardDisplayStyle.INLINE;
    }

    // ---------------
    // Colours
    // ---------------

    public String getButtonBackgroundColor() {
        // Colour getters return the raw hex string; the stylers below resolve colours through
        // color().
        return string("buttonBackgroundColor");
    }

    public String getButtonNormalTitleColor() {
        return string("buttonNormalTitleColor");
    }

    public String getListViewRowBackgroundColor() {
        return string("listViewRowBackgroundColor");
    }

    public String getListViewRowPrimaryTextColor() {
        return string("listViewRowPrimaryTextColor");
    }

    public String getListViewRowDetailTextColor() {
        return string("listViewRowDetailTextColor");
    }

    public String getListViewRowSeparatorColor() {
        return string("listViewRowSeparatorColor");
    }

    public String getViewErrorBackgroundColor() {
        return string("viewErrorBackgroundColor");
    }

    public String getDefaultErrorBackgroundColor() {
        return string("defaultErrorBackgroundColor");
    }

    public String getEmptyViewImageTintColor() {
        return string("emptyViewImageTintColor");
    }

    public String getLoginBackgroundColor() {
        return string("loginBackgroundColor");
    }

    public String getLoginCaptionColor() {
        return string("loginCaptionColor");
    }

    // ---------------
    // Images
    // ---------------

    public String getLoginBackgroundImageUrl() {
        // Image settings are URL strings, empty when missing.
        return string("loginBackgroundImageUrl");
    }

    public String getAddLoyaltyCardImageUrl() {
        return string("addLoyaltyCardImageUrl");
    }

    // ---------------
    // Phrases
    // ---------------

    public String getGlobalVenuePhrase() {
        // Phrase getters return the setting text as stored, empty when missing; any formatting is
        // left to the caller.
        return string("globalVenuePhrase");
    }

    public String getGlobalPluralVenuePhrase() {
        return string("globalPluralVenuePhrase");
    }

    public String getTablePhrase() {
        return string("tablePhrase");
    }

    public String getTimeslotFriendlyName() {
        return string("timeslotFriendlyName");
    }

    public String getGuestCheckoutPhrase() {
        return string("guestCheckoutPhrase");
    }

    public String getConfirmOrderButtonTitlePhrase() {
        return string("confirmOrderButtonTitlePhrase");
    }

    /**
     * A format with one %s, the forfeited amount.
     */
    public String getForfeitedAmountPhrase() {
        return string("forfeitedAmountPhrase");
    }

    public String getVoucheringCallToActionTitle() {
        return string("voucheringCallToActionTitle");
    }

    public String getLeaveTipText() {
        return string("leaveTipText");
    }

    public String getTippingSuportiveText() {
        return string("tippingSupportiveText");
    }

    public String getPayMyBillTotalText() {
        return string("payMyBillTotalText");
    }

    public String getPayMyBillBalanceText() {
        return string("payMyBillBalanceText");
    }

    public String getSplitPaypalDescriptionText() {
        return string("splitPaypalDescriptionText");
    }

    public String getAddVaultedPaymentMethodButtonText() {
        return string("addVaultedPaymentMethodButtonText");
    }

    public String getOpenAppWithDefaultSetting() {
        return string("openAppWithDefaultSetting");
    }

    public String getLoyaltyRewardPhrase() {
        return string("loyaltyRewardPhrase");
    }

    public String getPluralLoyaltyRewardPhrase() {
        return string("pluralLoyaltyRewardPhrase");
    }

    public String getLoyaltyRewardsTitle() {
        return string("loyaltyRewardsTitle");
    }

    public String getLoyaltyRewardButtonText() {
        return string("loyaltyRewardButtonText");
    }

    /**
     * May hold $siteName$ and $siteTown$.
     */
    public String getLoyaltyRewardsSiteAvailabilityPhrase() {
        return string("loyaltyRewardsSiteAvailabilityPhrase");
    }

    public String getEmptyLoyaltyRewardsTitle() {
        return string("emptyLoyaltyRewardsTitle");
    }

    public String getEmptyLoyaltyRewardsSubtitle() {
        return string("emptyLoyaltyRewardsSubtitle");
    }

    public String getLoyaltyCardPhrase() {
        return string("loyaltyCardPhrase");
    }

    public String getRearMenuLoyaltyCardPhrase() {
        return string("rearMenuLoyaltyCardPhrase");
    }

    public String getLoyaltyCardViewAccountButtonTitle() {
        return string("loyaltyCardViewAccountButtonTitle");
    }

    public String getLoyaltyCardViewBalanceButtonTitle() {
        return string("loyaltyCardViewBalanceButtonTitle");
    }

    public String getAddLoyaltyCardTitle() {
        return string("addLoyaltyCardTitle");
    }

    public String getAddLoyaltyCardTitleAfterSignUp() {
        return string("addLoyaltyCardTitleAfterSignUp");
    }

    public String getAddLoyaltyCardDescription() {
        return string("addLoyaltyCardDescription");
    }

    public String getAddLoyaltyCardButtonTitle() {
        return string("addLoyaltyCardButtonTitle");
    }

    public String getAddLoyaltyCardSelectionButtonText() {
        return string("addLoyaltyCardSelectionButtonText");
    }

    public String getAddLoyaltyCardSelectionYesText() {
        return string("addLoyaltyCardSelectionYesText");
    }

    public String getAddLoyaltyCardSelectionNoText() {
        return string("addLoyaltyCardSelectionNoText");
    }

    public String getLinkAccountTitle() {
        return string("linkAccountTitle");
    }

    public String getLoyaltyRewardsLinkAccountButton() {
        return string("loyaltyRewardsLinkAccountButton");
    }

    public String getLoyaltyRewardsLinkAccountSupportingText() {
        return string("loyaltyRewardsLinkAccountSupportingText");
    }

    public String getResetPinText() {
        return string("resetPinText");
    }

    public String getResendPinButtonText() {
        return string("resendPinButtonText");
    }

    public String getLoginCreateAccountButtonTitle() {
        return string("loginCreateAccountButtonTitle");
    }

    public String getLoginUpdateAccountButtonTitle() {
        return string("loginUpdateAccountButtonTitle");
    }

    public String getLoginUpdateAccountScreenTitle() {
        return string("loginUpdateAccountScreenTitle");
    }

    public String getLoginLoyaltyCardPromptTitle() {
        return string("loginLoyaltyCardPromptTitle");
    }

    public String getLoginLoyaltyCardPromptMessage() {
        return string("loginLoyaltyCardPromptMessage");
    }

    // ---------------
    // Text transformations
    // ---------------

    public String getListViewHeaderTextTransformation() {
        // Transformation names for transformString; empty when missing, which leaves text
        // unchanged.
        return string("listViewHeaderTextTransformation");
    }

    public String getEmptyViewPrimaryTextTransformation() {
        return string("emptyViewPrimaryTextTransformation");
    }

    public String getEmptyViewDetailTextTransformation() {
        return string("emptyViewDetailTextTransformation");
    }

    /**
     * Applies a transformation: "uppercase", "lowercase" or "capitalize" (first letter of each
     * word); anything else leaves the text as it is.
     */
    public String transformString(String pText, String pTransformation) {
        if (pText == null || pTransformation == null) {
            // A null text or null transformation name passes through unchanged.
            return pText;
        }
        switch (pTransformation) {
            case "uppercase":
                // Case changes use the device's default locale, so results can differ between
                // locales.
                return pText.toUpperCase(Locale.getDefault());
            case "lowercase":
                return pText.toLowerCase(Locale.getDefault());
            case "capitalize":
                // Upper-cases the first character and each character that follows whitespace, and
                // leaves all others as they are. For example, "fish and CHIPS" becomes "Fish And
                // CHIPS".
                StringBuilder lBuilder = new StringBuilder(pText.length());
                boolean lStart = true;
                for (char c : pText.toCharArray()) {
                    lBuilder.append(lStart ? Character.toUpperCase(c) : c);
                    // Only whitespace starts a new word, so a letter after a hyphen or apostrophe
                    // is not upper-cased.
                    lStart = Character.isWhitespace(c);
                }
                return lBuilder.toString();
            default:
                // Unknown names, including the empty string of a missing setting, return the text
                // as it is.
                return pText;
        }
    }

    public String applyStyledTableViewPrimaryTextTransformation(String pText) {
        // The transformation name is read from the settings on each call.
        return transformString(pText, string("tableViewPrimaryTextTransformation"));
    }

    /**
     * Hands the record's display name, styled, to the listener.
     */
    public void onRequestSpannableWithDrawables(Context pContext, DisplayRecord pDisplayRecord, IStylizer<String> pStylizer, ISpannableListener pListener) {
        // A null record or null name becomes an empty string before styling; the context is not
        // used.
        String lName = pDisplayRecord == null || pDisplayRecord.getDisplayName() == null ? "" : pDisplayRecord.getDisplayName();
        // The listener runs on the calling thread. The spanned text carries no spans other than
        // any the stylizer's string could not add.
        pListener.onSpannableCreated(new SpannedString(pStylizer.stylize(lName)));
    }

    // ---------------
    // Sizes
    // ---------------

    public int dp2px(int pDp) {
        // Widens to float so int and float callers share the same rounding.
        return dp2px((float) pDp);
    }

    public int dp2px(float pDp) {
        // Rounds to the nearest pixel; for example, 4dp at density 2.75 is 11 px.
        return Math.round(pDp * mDensity);
    }

    public int dp2px(Context pContext, float pDp) {
        // Uses the given context's current display metrics instead of the density captured at
        // creation.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDp, pContext.getResources().getDisplayMetrics()));
    }

    // ---------------
    // Stylers
    // ---------------

    public void setStyledViewBackground(View pView) {
        // viewBackgroundColor is read only here; empty views get it too through
        // setStyledEmptyView.
        pView.setBackgroundColor(color("viewBackgroundColor"));
    }

    public void setStyledListViewRow(View pView, boolean pIsSelectable) {
        // The selectable flag is not used; every row gets the same background.
        pView.setBackgroundColor(color("listViewRowBackgroundColor"));
    }

    public void setStyledMenuProductRow(View pView, boolean pIsSelectable) {
        setStyledListViewRow(pView, pIsSelectable);
    }

    public void setStyledMenuBorderRow(View pView) {
        // Border rows take the separator colour as their whole background.
        pView.setBackgroundColor(color("listViewRowSeparatorColor"));
    }

    /**
     * Colours the descendants tagged "separator" as the spec says, e.g.
     * "setBackgroundColor=tableView.row.separatorColor".
     */
    public void styleSeparators(View pRoot, String pSpec) {
        // Only specs starting with "setBackgroundColor=" have any effect. The text after the "="
        // is not read, so the colour is always listViewRowSeparatorColor.
        if (pSpec == null || !pSpec.startsWith("setBackgroundColor=")) {
            return;
        }
        int lColor = color("listViewRowSeparatorColor");
        // The root view itself is checked as well as its descendants.
        if ("separator".equals(pRoot.getTag())) {
            pRoot.setBackgroundColor(lColor);
        }
        if (pRoot instanceof ViewGroup) {
            ViewGroup lGroup = (ViewGroup) pRoot;
            for (int i = 0; i < lGroup.getChildCount(); i++) {
                // Recurses depth-first through the whole tree, so separators nested at any depth
                // are coloured.
                styleSeparators(lGroup.getChildAt(i), pSpec);
            }
        }
    }

    public void setStyledTableViewPrimaryText(TextView pTextView) {
        // Primary text colour; several stylers below delegate here.
        pTextView.setTextColor(color("listViewRowPrimaryTextColor"));
    }

    public void setStyledTableViewPrimary(TextView pTextView) {
        setStyledTableViewPrimaryText(pTextView);
    }

    public void setStyledTableViewRowDetailTitle(TextView pTextView) {
        pTextView.setTextColor(color("listViewRowDetailTextColor"));
    }

    public void setStyledTableViewRowDetailTitle(TextView pTextView, boolean pIsHighlighted) {
        // A highlighted detail takes the button colour; otherwise it takes the detail text colour.
        pTextView.setTextColor(pIsHighlighted ? color("buttonBackgroundColor") : color("listViewRowDetailTextColor"));
    }

    public void setStyledListViewRowSecondaryText(TextView pTextView) {
        pTextView.setTextColor(color("listViewRowDetailTextColor"));
    }

    public void setStyledListViewSubHeader(TextView pTextView) {
        // Sub-headers and plain headers share listViewHeaderTextColor.
        pTextView.setTextColor(color("listViewHeaderTextColor"));
    }

    public void setStyledPlainListViewHeader(TextView pTextView) {
        pTextView.setTextColor(color("listViewHeaderTextColor"));
    }

    public void setStyledLoyaltyCardNameText(TextView pTextView) {
        setStyledTableViewPrimaryText(pTextView);
    }

    public void setStyledLoyaltyCardNumberText(TextView pTextView) {
        setStyledListViewRowSecondaryText(pTextView);
    }

    /**
     * A row's call to action: labels in the primary text colour, values in the button colour
     * (grey when disabled).
     */
    public void setStyledCTA(TextView pTextView, boolean pShowChevron, boolean pIsEnabled, boolean pIsLabel) {
        // pShowChevron is not used. Labels ignore the enabled flag, so only values change colour.
        if (pIsLabel) {
            setStyledTableViewPrimaryText(pTextView);
        } else {
            // A disabled value falls back to the detail text colour.
            pTextView.setTextColor(pIsEnabled ? color("buttonBackgroundColor") : color("listViewRowDetailTextColor"));
        }
    }

    public void setStyledTimeslot(TextView pTextView, boolean pNumberOnly, boolean pIncludeTimeAmPm, boolean pIsLabel, boolean pIs24Hour) {
        // The format flags are not used; only the label and enabled flags change the colour, and
        // this overload always counts as enabled.
        setStyledCTA(pTextView, false, true, pIsLabel);
    }

    public void setStyledTimeslot(TextView pTextView, boolean pNumberOnly, boolean pIncludeTimeAmPm, boolean pIsLabel, boolean pIs24Hour, boolean pIsEnabled) {
        setStyledCTA(pTextView, false, pIsEnabled, pIsLabel);
    }

    public void setStyledButton(Button pButton) {
        setStyledButton(pButton, true);
    }

    /**
     * Button colours; a disabled button is drawn faded.
     */
    public void setStyledButton(Button pButton, boolean pIsEnabled) {
        // Tints the existing background instead of replacing it, so the button keeps its shape.
        // When disabled, the same hex goes to findColor with a second argument of 0.35f.
        ViewCompat.setBackgroundTintList(pButton, ColorStateList.valueOf(pIsEnabled ? color("buttonBackgroundColor") : Util.findColor(getButtonBackgroundColor(), 0.35f)));
        pButton.setTextColor(color("buttonNormalTitleColor"));
    }

    public void setStyledButtonText(TextView pTextView) {
        pTextView.setTextColor(color("buttonBackgroundColor"));
    }

    /**
     * The payment button's text: prefix, amount and suffix, e.g. "Proceed to Payment (" +
     * "£22.50" + ")".
     */
    public void setStyledPaymentButtonText(Button pButton, String pPrefix, String pAmount, String pSuffix) {
        // Null parts become empty, so a null amount still gives the prefix followed by the suffix.
        pButton.setText((pPrefix == null ? "" : pPrefix) + (pAmount == null ? "" : pAmount) + (pSuffix == null ? "" : pSuffix));
        // Styled after the text is set, and always as enabled.
        setStyledButton(pButton);
    }

    public void setStyledButtonBackgroundImage(Button pButton, Drawable pNormal, Drawable pActive) {
        StateListDrawable lStates = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first state that
        // matches. The empty set matches everything, so reversing the order would never show the
        // pressed image.
        lStates.addState(new int[]{android.R.attr.state_pressed}, pActive);
        lStates.addState(new int[]{}, pNormal);
        pButton.setBackground(lStates);
    }

    public void setStyledImageButton(ImageButton pButton) {
        pButton.setColorFilter(color("buttonBackgroundColor"), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * A rounded button in the given colours (hex, normal and pressed).
     */
    public void setStyledImageButtonRounded(ImageButton pButton, String pNormalHex, String pPressedHex) {
        StateListDrawable lStates = new StateListDrawable();
        // Pressed before default, for the same first-match reason as
        // setStyledButtonBackgroundImage.
        lStates.addState(new int[]{android.R.attr.state_pressed}, rounded(Util.findColor(pPressedHex)));
        lStates.addState(new int[]{}, rounded(Util.findColor(pNormalHex)));
        pButton.setBackground(lStates);
    }

    private Drawable rounded(int pColor) {
        GradientDrawable lShape = new GradientDrawable();
        lShape.setColor(pColor);
        // 4dp corners, converted with the density captured at creation.
        lShape.setCornerRadius(dp2px(4));
        return lShape;
    }

    public void setElevated(View pView, float pElevation) {
        // The elevation is given in dp and converted to whole pixels.
        ViewCompat.setElevation(pView, dp2px(pElevation));
    }

    public void setStyledRadioButton(RadioButton pRadioButton) {
        // Radio buttons share the checkbox tint.
        setStyledCheckbox(pRadioButton);
    }

    public void setStyledCheckbox(CompoundButton pButton) {
        pButton.setButtonTintList(ColorStateList.valueOf(color("buttonBackgroundColor")));
    }

    public void setStyledSwitchCompat(SwitchCompat pSwitch) {
        // The checked thumb takes the button colour; any other state takes the row background
        // colour, listed last as the fallback.
        pSwitch.setThumbTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{color("buttonBackgroundColor"), color("listViewRowBackgroundColor")}));
    }

    /**
     * A radio mark: a filled circle in the button colour when checked, a grey ring otherwise.
     */
    public Drawable getRadioButtonSelector(Context pContext) {
        // The 20dp size and 2dp stroke use the given context's metrics.
        int lSize = dp2px(pContext, 20);
        GradientDrawable lChecked = new GradientDrawable();
        lChecked.setShape(GradientDrawable.OVAL);
        lChecked.setColor(color("buttonBackgroundColor"));
        lChecked.setSize(lSize, lSize);
        GradientDrawable lUnchecked = new GradientDrawable();
        lUnchecked.setShape(GradientDrawable.OVAL);
        // The unchecked ring has no fill, only a stroke in the detail text colour.
        lUnchecked.setStroke(dp2px(pContext, 2), color("listViewRowDetailTextColor"));
        lUnchecked.setSize(lSize, lSize);
        StateListDrawable lStates = new StateListDrawable();
        lStates.addState(new int[]{android.R.attr.state_checked}, lChecked);
        lStates.addState(new int[]{}, lUnchecked);
        return lStates;
    }

    public void setStyledStepperView(StepperView pStepperView) {
        pStepperView.setTintColor(color("buttonBackgroundColor"));
        pStepperView.setTextColor(color("listViewRowPrimaryTextColor"));
    }

    public void setStyledToolbarItemDrawable(Drawable pDrawable) {
        if (pDrawable != null) {
            // mutate() gives this drawable its own state, so the filter does not tint other users
            // of the same resource.
            pDrawable.mutate().setColorFilter(color("toolbarItemColor"), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setStyledProgressBar(Context pContext, ProgressBar pProgressBar) {
        pProgressBar.setIndeterminateTintList(ColorStateList.valueOf(color("buttonBackgroundColor")));
    }

    public void setStyledProgressDialog(Context pContext, ProgressDialog pProgressDialog) {
        // Only behaviour is set here; no colours are applied to the dialog.
        pProgressDialog.setIndeterminate(true);
        pProgressDialog.setCancelable(false);
    }

    /**
     * Alerts take the app theme's colours; nothing is set per builder.
     */
    public void styleAlert(AlertDialog.Builder pBuilder) {
    }

    // ---------------
    // Empty views (view_empty: img_emptyView, title_emptyView, subtitle_emptyView, btn_emptyView)
    // ---------------

    public void setStyledEmptyView(View pEmptyView) {
        // Background first, then each child only if the layout has it, so partial empty views are
        // accepted.
        setStyledViewBackground(pEmptyView);
        TextView lTitle = pEmptyView.findViewById(R.id.title_emptyView);
        if (lTitle != null) {
            setEmptyViewTitleStyle(lTitle);
        }
        TextView lSubtitle = pEmptyView.findViewById(R.id.subtitle_emptyView);
        if (lSubtitle != null) {
            setEmptyViewDetailStyle(lSubtitle);
        }
        Button lButton = pEmptyView.findViewById(R.id.btn_emptyView);
        if (lButton != null) {
            setStyledButton(lButton);
        }
    }

    public void setEmptyViewTitleStyle(TextView pTextView) {
        setStyledTableViewPrimaryText(pTextView);
    }

    public void setEmptyViewDetailStyle(TextView pTextView) {
        setStyledListViewRowSecondaryText(pTextView);
    }

    public void showStyledEmptyView(View pEmptyView, String pTitle, String pDescription, String pButtonText, int pDrawableRes) {
        // No listener and no image URI, and style is applied, since pIsStyleSet is false.
        showStyledEmptyView(pEmptyView, pTitle, pDescription, pButtonText, pDrawableRes, null, null, false);
    }

    /**
     * Fills and shows the empty view: title, description, an image (the URI when given, else the
     * drawable) and a button that shows only with a text.
     */
    public void showStyledEmptyView(View pEmptyView, String pTitle, String pDescription, String pButtonText, int pDrawableRes, View.OnClickListener pListener, Uri pImageUri, boolean pIsStyleSet) {
        if (!pIsStyleSet) {
            // Callers that have already styled the view pass true to skip restyling.
            setStyledEmptyView(pEmptyView);
        }
        TextView lTitle = pEmptyView.findViewById(R.id.title_emptyView);
        // Texts pass through the empty-view transformations. Unlike setStyledEmptyView, this path
        // expects the title, subtitle, image and button to exist in the layout.
        lTitle.setText(transformString(pTitle, getEmptyViewPrimaryTextTransformation()));
        TextView lSubtitle = pEmptyView.findViewById(R.id.subtitle_emptyView);
        lSubtitle.setText(transformString(pDescription, getEmptyViewDetailTextTransformation()));
        ImageView lImage = pEmptyView.findViewById(R.id.img_emptyView);
        if (pImageUri != null) {
            // A given URI wins over the drawable resource.
            lImage.setImageURI(pImageUri);
        } else {
            lImage.setImageResource(pDrawableRes);
        }
        // The tint applies to either image source.
        lImage.setColorFilter(color("emptyViewImageTintColor"), PorterDuff.Mode.SRC_ATOP);
        Button lButton = pEmptyView.findViewById(R.id.btn_emptyView);
        // A null text hides the button. A text with a null listener shows the button and keeps any
        // listener set earlier.
        if (pButtonText != null) {
            lButton.setText(pButtonText);
            lButton.setVisibility(View.VISIBLE);
            if (pListener != null) {
                lButton.setOnClickListener(pListener);
            }
        } else {
            lButton.setVisibility(View.GONE);
        }
        // The empty view is made visible last; hiding it again is left to the caller.
        pEmptyView.setVisibility(View.VISIBLE);
    }
}
