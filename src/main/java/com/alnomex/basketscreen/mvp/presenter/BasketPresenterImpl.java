/*
 * Runs the basket screen. It keeps the checkbox selections for deletion, sends the basket to the
 * interactor for a price and promotion check, and walks the user through a chain of gates before
 * payment. State is shared across calls: mPendingCheckBasket marks local changes since the last
 * successful check, mGettingBasket marks a check in flight, hasConfirmedLocation and the static
 * table-session flag record prompts already answered, and the basket held by Accessor is read and
 * changed throughout. Flags that must survive leaving the screen are stored as extras on the
 * Intent given to setIntent. setIntent must be called before setTablePromptSession,
 * checkIntentRedirection, setTablePromptLeavingScreenFlag or any session-expired handling, because
 * those use the intent without a null check. Network callbacks may arrive off the main thread, so
 * UI work is moved back through runOnUiThread or a main-looper Handler.
 */
package com.alnomex.basketscreen.mvp.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;

import com.ixvonor.activity.vouchering.VoucheringActivity;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.data.AztecProduct;
import com.ixvonor.data.AztecProductDao;
import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.BasketItemDao;
import com.ixvonor.data.DaoLapse;
import com.ixvonor.data.DaoVaultedCard;
import com.ixvonor.data.DaoVoucher;
import com.ixvonor.data.IBasketableVisitor;
import com.ixvonor.data.RewardItem;
import com.ixvonor.lapsed.constants.LocationWarningRunnable;
import com.ixvonor.utilities.RootDialogHandler;
import com.obtavo.APIError;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.SlidingMenuActivity;
import com.obtavo.txdvenues.dialogs.LocationProgressDialog;
import com.obtavo.txdvenues.fragments.venue.BottomSheetPaymentFragment;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.Util;
import com.alnomex.basketSession.BasketSession;
import com.alnomex.basketSession.BasketSessionListener;
import com.alnomex.basketscreen.dialogs.BasketDialog;
import com.alnomex.basketscreen.mvp.interactor.BasketInteractor;
import com.alnomex.basketscreen.mvp.interactor.BasketInteractorImpl;
import com.alnomex.basketscreen.mvp.view.BasketView;
import com.alnomex.calls.rewards.CreditRewardCall;
import com.alnomex.choices.PortionChoiceSelectionNewActivity;
import com.alnomex.logs.FirebaseAnalyticsLogs;
import com.alnomex.logs.StepAction;
import com.alnomex.logs.StepsLogHelper;
import com.alnomex.logs.TipLogsType;
import com.alnomex.logs.TipParameters;
import com.alnomex.reward.RewardHelper;
import com.alnomex.reward.mvp.view.RewardsListActivity;
import com.alnomex.tip.TipHelper;
import com.alnomex.util.BaseDialogHelper;
import com.alnomex.util.TableDialogHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with its BasketSession in the constructor so sessionExpired reaches it, and
 * unregisters in onDestroy; the view is driven only through the BasketView interface.
 */
public class BasketPresenterImpl implements BasketPresenter, BasketSessionListener {

    // Activity request codes
    public static final int REQUEST_TABLE_NUMBER = 3;
    /**
     * In onActivityResult, returning from the voucher, timeslot or rewards screens (and from the
     * basket edit, whose request code is RESULT_BASKET_EDIT) triggers a fresh basket check when
     * live basket is enabled.
     */
    public static final int REQUEST_VOUCHER = 4;
    public static final int REQUEST_TIMESLOT = 5;
    public static final int REQUEST_REWARDS = 6;
    public static final int REQUEST_LOGIN = 7;

    // Activity result codes
    public static final int RESULT_BASKET_EDIT = 1;
    public static final int RESULT_VOUCHER_CODE = 2;

    public static final String INTENTKEY_BASKET_MENUDISPLAYITEM_ADDED_ID = "INTENTKEY_BASKET_MENUDISPLAYITEM_ADDED_ID";
    public static final String INTENTKEY_BASKET_MENUDISPLAYITEM_ADDED_PORTION_ID = "INTENTKEY_BASKET_MENUDISPLAYITEM_ADDED_PORTION_ID";
    public static final String INTENTKEY_BASKET_MENUDISPLAYITEM_ADDED_QUANTITY = "INTENTKEY_BASKET_MENUDISPLAYITEM_ADDED_QUANTITY";
    /**
     * Read by isGuest only when the style also allows guest checkout; a missing extra counts as
     * false.
     */
    public static final String INTENTKEY_BASKET_CHECKOUT_AS_GUEST = "INTENTKEY_BASKET_CHECKOUT_AS_GUEST";

    private static final String PAYMENT_ERROR_MSG = "Please try one more time";
    private static final String PAYMENT_ERROR_TITLE = "An error has occurred";

    /**
     * These keys are written to the screen's own Intent as one-shot flags: checkIntentRedirection
     * and setTablePromptSession read them when the screen comes back and remove them, so a flag
     * acts once only.
     */
    public static final String INTENTKEY_BACK_FROM_TABLE_SCREEN = "INTENTKEY_BACK_FROM_TABLE_SCREEN";
    public static final String INTENTKEY_SET_TABLE_PROMPT_SESSION = "INTENTKEY_SET_TABLE_PROMPT_SESSION";
    public static final String INTENTKEY_OPEN_PAYMENTSHEET = "INTENTKEY_OPEN_PAYMENTSHEET";
    public static final String INTENTKEY_SUBMIT_BASKET_ON_START = "INTENTKEY_SUBMIT_BASKET_ON_START";
    public static final String INTENTKEY_SUBMIT_BASKET_ONRESULT = "INTENTKEY_SUBMIT_BASKET_ONRESULT";
    public static final String INTENTKEY_RESPONSE_BASKETLINES = "INTENTKEY__RESPONSE_BASKETLINES";
    public static final String INTENTKEY_DO_CHECKBASKETCALL = "INTENTKEY_DO_CHECKBASKETCALL";
    public static final String INTENTKEY_DONT_DO_BASKET_CALL = "INTENTKEY_DONT_DO_BASKET_CALL";
    public static final String DELETING_VOUCHER_MESSAGE = "Voiding...";
    public static final String BUNDLE_INDEX_VAULTED_CARDS = "BUNDLE_INDEX_VAULTED_CARDS";

    /**
     * Milliseconds, passed to TransitionDrawable.startTransition when a check fails with code
     * -204.
     */
    public static final int TIMESLOT_ANIMATION_DURATION = 1000;
    /**
     * Static, so the value outlives any one presenter. The constructor clears it only when the
     * basket has no table number, null or empty, so a table chosen earlier still counts for a new
     * presenter.
     */
    private static boolean selectedTableInCurrectActivitySession = false;

    /**
     * Cached in onPause and read later by onResume, onActivityResult and checkTipVisibility; it
     * may be null until the first onPause.
     */
    private BottomSheetPaymentFragment mBottomSheetPaymentFragment;
    private String tipAdditionMethod;
    private List<IBasketableVisitor.Basketable> checkedBasketables;
    /**
     * True when the basket changed since the last successful check. It starts true so the first
     * payment attempt without live basket runs a check first, and it is cleared only in
     * onSuccessCheckBasketRequest.
     */
    private boolean mPendingCheckBasket = true;
    /**
     * Set true only by the location prompt's positive button or by setConfirmLocation. It is reset
     * whenever the user leaves the flow, so the prompt shows again on the next attempt.
     */
    private boolean hasConfirmedLocation = false;
    /**
     * Set in getBasket and cleared by each of the three check callbacks; only submitBasketNoChecks
     * reads it, to skip a second request while one is running.
     */
    private boolean mGettingBasket = false;

    /**
     * Handed out by reference from getVaultedCardsBuffer, so every caller shares this one list.
     */
    private ArrayList<DaoVaultedCard> mVaultedCardsBuffer = new ArrayList<DaoVaultedCard>();

    private Accessor accessor;

    public static final String TAG_FRAGMENT_BOTTOM_SHEET_PAYMENT = "~" + BottomSheetPaymentFragment.class.getSimpleName();

    // Progress dialog shown while the basket is being checked
    ProgressDialog lProgressDialog;

    /**
     * Used for dialogs and runOnUiThread; baseActivity is the one passed to network calls and
     * progress prompts.
     */
    private CoreActivity context;
    private BaseActivity baseActivity;

    /**
     * The three pending-deletion lists are filled by the checkbox visit methods, applied by
     * onDelete, and emptied by onToggleEdit or at the end of onDelete.
     */
    private ArrayList<BasketItem> basketItemsToBeDeleted = new ArrayList<BasketItem>();
    private ArrayList<DaoVoucher> vouchersToBeDeleted = new ArrayList<DaoVoucher>();
    private ArrayList<RewardItem> rewardsToBeDeleted = new ArrayList<RewardItem>();
    private BasketInteractor interactor;
    /**
     * Keyed by adapter row, not reward id, because several rows can show the same flattened reward
     * object (see getListData).
     */
    private Map<Integer, Boolean> selectedRewards = new HashMap<>();

    /**
     * Set by updateSubmitButton and cleared by onBackTOMyBasketScreen; checkIntentRedirection
     * reads it.
     */
    private boolean isSecondScreen = false;
    /**
     * Starts true when location services are already on, so checkLocation shows the turn-on dialog
     * only when they were off at construction and the dialog has not been answered yet.
     */
    private boolean hasOrRequestedEnableGPS = false;
    private BasketSession basketSession = new BasketSession();
    /**
     * Set when the external payment screen opens; onResume hands it to the payment fragment once
     * and then resets it.
     */
    private boolean googlePaymentScreenIsResumed = false;
    private BasketView basketView;
    private Intent intent;

    /**
     * Registers with the session first so a session expiry during the rest of construction still
     * reaches this presenter.
     */
    public BasketPresenterImpl(Accessor accessor, CoreActivity activity, BaseActivity baseActivity, BasketView basketView) {
        this.accessor = accessor;
        this.baseActivity = baseActivity;
        this.context = activity;
        this.basketView = basketView;
        basketSession.register(this);

        hasOrRequestedEnableGPS = LocationProgressDialog.isLocationServicesAvailable(activity);
        interactor = new BasketInteractorImpl();
        if (Accessor.getCurrent().getCurrentBasket().getTableNumber() == null
                || Accessor.getCurrent().getCurrentBasket().getTableNumber().length() == 0) {
            selectedTableInCurrectActivitySession = false;
        }
    }

    /**
     * Only a plain item (loyaltyRewardId <= 0) can open the choice editor. It must also be a
     * non-promotion line whose row position is a valid index into the basket items, and it must
     * have child choices. The position is used directly as an item index, which works because
     * getListData puts items first. Items created from a reward and RewardItem rows go to
     * onRewardRowClicked instead.
     */
    @Override
    public void onEditButtonClicked(int position, IBasketableVisitor.Basketable pItem) {
        if (pItem instanceof BasketItem) {
            BasketItem basketItem = (BasketItem) pItem;
            if (basketItem.loyaltyRewardId <= 0) {
                // Stores the table-session flag in the intent before leaving, so
                // setTablePromptSession can restore it when the screen returns.
                setTablePromptLeavingScreenFlag();

                BasketItem localBasketItem = null;
                if (basketItem.promotionId <= 0 && position > -1 && position < accessor.getCurrentBasket().getItems().size()) {
                    localBasketItem = accessor.getCurrentBasket().getItems().get(position);
                }

                if (localBasketItem != null && localBasketItem.getChildren() != null && !localBasketItem.getChildren().isEmpty()) {
                    Intent intent = new Intent(context, PortionChoiceSelectionNewActivity.class);
                    intent.putExtra("INTENTKEY_PARENT_BASKETITEM", localBasketItem);
                    // The result listener is registered before the editor starts, so the result
                    // comes back to this callback.
                    basketView.onAnticipateResult(RESULT_BASKET_EDIT, new CoreActivity.IActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                if (requestCode == RESULT_BASKET_EDIT) {

                                    // The returned item is a copy that came through the intent
                                    // extras. It is attached to the DAO session so its child list
                                    // can be used, and its children are inserted again as new rows
                                    // whose parent id is the edited item's id.
                                    BasketItem basketItem = (BasketItem) data.getExtras().get("INTENTKEY_PARENT_BASKETITEM");

                                    basketItem.__setDaoSession(accessor.getDaoSession());

                                    // reinsert the edited choices
                                    for (BasketItem child : basketItem.getChildren()) {
                                        child.setParentId(basketItem.getId());
                                        child.setDateAdded(new Date());
                                        addBasketItemChoices(child);
                                    }

                                    // Called after the reinsertion, so the children copied into
                                    // the in-memory basket item below come from after the new rows
                                    // were written.
                                    basketItem.resetChildren();

                                    // The edited copy is a different object from the one the
                                    // basket holds, so the matching basket item is found by id and
                                    // its child list is replaced in place.
                                    for (BasketItem x : accessor.getCurrentBasket().getItems()) {
                                        if (x.getId().longValue() == basketItem.getId().longValue()) {
                                            x.getChildren().clear();
                                            x.getChildren().addAll(basketItem.getChildren());
                                        }
                                    }

                                    // The edit changed the basket, so the next payment attempt
                                    // re-checks prices before paying.
                                    mPendingCheckBasket = true;
                                    basketView.refreshData();
                                }
                            }
                        }
                    });

                    basketView.startIntent(intent, RESULT_BASKET_EDIT);
                }
            } else {
                onRewardRowClicked();
            }
        } else if (pItem instanceof RewardItem) {
            onRewardRowClicked();
        }

    }

    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void checkIfShowUnavailiblity() {
        // Shows the unavailability dialog with an empty allergen text when any basket line has
        // lost its display record.
        if (!isBasketLineCorrect()) {
            showUnavailableDialog("");
        }
    }

    private Intent getIntent() {
        return intent;
    }

    private void showInternetPrompt() {
        APIError noInternetError = APIError.noInternetConnectionError();
        BasketDialog.showErrorDialog(context, noInternetError);
    }

    private boolean isSelectedTableInCurrectActivitySession() {
        return selectedTableInCurrectActivitySession;
    }

    /**
     * All three must hold: an intent with extras, guest checkout allowed by the style, and the
     * boolean extra set to true.
     */
    private final boolean isGuest() {
        return getIntent() != null && getIntent().getExtras() != null &&
                StyleHelper.getInstance().getIsUseGuestCheckout()
                && getIntent().getExtras().getBoolean(INTENTKEY_BASKET_CHECKOUT_AS_GUEST);
    }

    /**
     * The table prompt is needed only in ORDER_AND_PAY mode, when the basket cannot continue
     * without a table and the table question has not already been handled this session.
     */
    private boolean shouldShowTablePrompt() {
        return !canContinueWithoutTable() && !isSelectedTableInCurrectActivitySession() &&
                Accessor.getCurrent().getCurrentBasket().getOrderMode() ==
                        Basket.EOrderingMode.ORDER_AND_PAY;
    }

    @Override
    public boolean isBasketLineCorrect() {
        // An empty basket counts as correct; a single line without a display record fails the
        // whole basket.
        for (BasketItem basketItem : Accessor.getCurrent().getCurrentBasket().getItems()) {
            if (basketItem.getDisplayRecord() == null) return false;
        }
        return true;
    }

    /**
     * Each kind of row is confirmed through onShowCountableDelete; the second runnable does the
     * deletion and the first one (cancel) does nothing.
     */
    @Override
    public void onDeleteButtonClicked(final int position, final IBasketableVisitor.Basketable pBasketable) {

        if (pBasketable instanceof DaoVoucher) {

            // The adapter row is turned into an index in the voucher list. For example, with the
            // order-response button hidden and 3 items in the basket, row 4 becomes voucher index
            // 1.
            final DaoVoucher voucher = accessor.getCurrentBasket().getVouchers().get(getLocalVoucherPosition(position));

            basketView.onShowCountableDelete(context, "voucher", voucher.getQuantity(), new Runnable() {
                @Override
                public void run() {
                    //Do nothing on cancel
                }
            }, new Runnable() {
                @Override
                public void run() {


                    final ProgressDialog dialog = new ProgressDialog(context);
                    dialog.setTitle(DELETING_VOUCHER_MESSAGE);
                    dialog.setCancelable(false);

                    StyleHelper.getInstance().setStyledProgressDialog(context, dialog);
                    RootDialogHandler.getSingleton().show(context, dialog);

                    // After the void answer comes back, the basket is re-checked at once when live
                    // basket is on and the screen is not in edit mode; otherwise it is only marked
                    // pending and the screen is refreshed.
                    VoucheringActivity.onVoidVoucherRequest(baseActivity, voucher, new Runnable() {
                        @Override
                        public void run() {

                            if (!basketView.getIsEditing() && StyleHelper.getInstance().isLiveBasketEnabled()) {
                                submitBasketNoChecks();
                            } else {
                                mPendingCheckBasket = true;
                                basketView.refreshData();
                            }
                            basketView.notifyBasketRemoveItems(position);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, dialog);


                }


            });


        } else if (pBasketable instanceof BasketItem) {

            final BasketItem basketItem = (BasketItem) pBasketable;

            // An item created from a reward is removed only locally, from the rewards, the items
            // and the cached response items, without crediting the reward through the API.
            // getBasket then prices the basket again.
            if (basketItem.loyaltyRewardId > 0) {

                final RewardItem rewardItem = RewardHelper.getRewardObject(basketItem.loyaltyRewardId);
                if (rewardItem != null) {

                    basketView.onShowCountableDelete(context, "Item", rewardItem.getQuantity(), new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            accessor.getCurrentBasket().getRewards().remove(rewardItem);
                            accessor.getCurrentBasket().getItems().remove(basketItem);

                            accessor.getCurrentBasketResponseItems().remove(basketItem);

                            basketView.refreshBasketList();
                            basketView.refreshData();
                            getBasket();
                        }
                    });


                }
            } else {
                // Only a non-promotion line whose position is a valid item index maps to a basket
                // item. Promotion lines and positions past the items get the linked-item alert
                // instead.
                BasketItem pendingActionBasketItem = null;
                if (basketItem.promotionId <= 0 &&
                        position < accessor.getCurrentBasket().getItems().size() && position > -1) {

                    pendingActionBasketItem = accessor.getCurrentBasket().getItems().get(position);
                }
                if (pendingActionBasketItem != null) {
                    final BasketItem finalPendingActionBasketItem = pendingActionBasketItem;
                    basketView.onShowCountableDelete(context, "Item", basketItem.getQuantity(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    //Do nothing on cancel
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // The object is taken out of the in-memory lists before
                                    // delete() removes its stored row, so no list still holds a
                                    // deleted entity.
                                    accessor.getCurrentBasket().getItems().remove(finalPendingActionBasketItem);

                                    if (accessor.getCurrentBasketResponseItems() != null)
                                        accessor.getCurrentBasketResponseItems().remove(finalPendingActionBasketItem);

                                    finalPendingActionBasketItem.delete();
                                    // When the last item goes, every reward is queued and
                                    // onDelete(true) credits them back, and the cached response is
                                    // dropped. With the basket now empty, the submitBasketNoChecks
                                    // call below only refreshes the screen.
                                    if (accessor.getCurrentBasket().getItems().size() == 0) {
                                        rewardsToBeDeleted.addAll(Accessor.getCurrent().getCurrentBasket().getRewards());
                                        onDelete(true);
                                        onClearBasketResponse();
                                    }
                                    if (!basketView.getIsEditing() && StyleHelper.getInstance().isLiveBasketEnabled()) submitBasketNoChecks();
                                    else {
                                        mPendingCheckBasket = true;
                                        basketView.refreshData();
                                    }
                                    basketView.setBasketables();
                                    basketView.updateWaitingTime();
                                    onUpdateSubTotal();

                                }
                            });


                } else {
                    basketView.showAlert(null, "This item is linked to one of your selected products and cannot be deleted.  Please 'Edit' basket to review your selections.");
                }
            }
        } else if (pBasketable instanceof RewardItem) {
            // A reward row is credited back one unit at a time through the API; the basket's
            // reward object is looked up by the row's id.
            basketView.onShowCountableDelete(context, StyleHelper.getInstance().getLoyaltyRewardPhrase(), pBasketable.getQuantity(), new Runnable() {
                @Override
                public void run() {

                }
            }, new Runnable() {
                @Override
                public void run() {
                    final RewardItem rewardObject = RewardHelper.getRewardObject(((RewardItem) pBasketable).getId());
                    final ProgressDialog mProgressDialog = baseActivity.showProgressPrompt(RewardHelper.getRemoveDialogTitle(false, 1));
                    CreditListener listener = new CreditListener() {
                        @Override
                        public void onSuccess() {
                            mProgressDialog.dismiss();

                            // After a credit, the basket is priced again only when live basket is
                            // on and items remain; otherwise the screen is just refreshed.
                            if (StyleHelper.getInstance().isLiveBasketEnabled() &&
                                    Accessor.getCurrent().getCurrentBasket().getItems().size() > 0) {

                                getBasket();

                            } else {
                                basketView.refreshData();
                            }
                        }

                        @Override
                        public void onError() {
                            mProgressDialog.dismiss();
                        }
                    };

                    creditReward(rewardObject, false, 1, listener);

                }
            });
        }
    }

    /**
     * The API may answer off the main thread, so every outcome posts its work to the main looper
     * before touching the basket or UI. Code -421 is handled the same as success. Code -422 goes
     * to the remove-all path, where clearAll decides whether the user is asked first. Any other
     * code reports onError and shows the API error.
     */
    private void creditReward(final RewardItem rewardItem, final boolean clearAll,
                              final int quantityToRemove, final CreditListener creditListener) {

        CreditRewardCall.creditReward(new CreditRewardCall.CreditRewardListener() {
            @Override
            public void success() {
                Log.d("API", "Credit SUCCESS");
                successCredit(rewardItem, quantityToRemove, creditListener);

            }

            @Override
            public void onError(final ApiError apiError) {

                if (apiError.getHttpCode() == -421) {
                    successCredit(rewardItem, quantityToRemove, creditListener);

                } else if (apiError.getHttpCode() == -422) {
                    removeAllRewardForUnsupportedRedeem(clearAll, creditListener);

                } else {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            creditListener.onError();
                            basketView.showErrorDialog(apiError.getTitle(), apiError.getMessage(), null, null);
                        }
                    };
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
            }
        }, rewardItem, quantityToRemove, baseActivity);
    }

    /**
     * removeReward runs before onSuccess, so the listener already sees the updated basket when it
     * decides whether to re-check prices.
     */
    private void successCredit(final RewardItem rewardItem,
                               final int quantityToRemove, final CreditListener creditListener) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                removeReward(rewardItem, quantityToRemove);
                creditListener.onSuccess();
            }
        };
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * There are three outcomes: with no rewards left the listener succeeds at once; with clearAll
     * every reward is removed silently; otherwise a dialog explains that redemption is
     * unavailable, and only its button removes the rewards and reports success.
     */
    private void removeAllRewardForUnsupportedRedeem(final boolean clearAll, final CreditListener creditListener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (Accessor.getCurrent().getCurrentBasket().getRewards().size() == 0) {
                    creditListener.onSuccess();
                    return;
                }

                if (clearAll == true) {
                    RewardHelper.removeAllRewards();
                    creditListener.onSuccess();
                    return;
                }

                String title = String.format("Redemption of %s is unavailable",
                        StyleHelper.getInstance().getPluralLoyaltyRewardPhrase().toLowerCase());

                String message = String
                        .format("Unfortunately, %s is currently not accepting %s redemptions. All %s will be removed from your basket.",
                                Accessor.getCurrent().getCurrentVenue().getName(),
                                StyleHelper.getInstance().getLoyaltyRewardPhrase().toLowerCase(),
                                StyleHelper.getInstance().getPluralLoyaltyRewardPhrase().toLowerCase());

                String removeButtonTitle = String.format("Remove %s", StyleHelper.getInstance().getPluralLoyaltyRewardPhrase());

                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RewardHelper.removeAllRewards();
                        creditListener.onSuccess();
                    }
                };

                BaseDialogHelper.openDialog(context, false, title, message, removeButtonTitle, clickListener);
            }
        };
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Updates two stores. The stored reward rows: a row whose quantity is at most
     * quantityToRemove, or at most 1, is deleted; otherwise the quantity is reduced, so a stored 3
     * minus 2 leaves 1. The basket's in-memory list: each unit takes the object out and puts it
     * back with its quantity lowered by one, unless that quantity was 1, so removing 1 of 3 leaves
     * the object at the end of the list with quantity 2.
     */
    private void removeReward(final RewardItem rewardItem, final int quantityToRemove) {
        int quantity = 0;
        List<RewardItem> rewards = new ArrayList<>();
        rewards.addAll(accessor.getDaoSession().getRewardItemDao().loadAll());
        int quantityToRemoveLocal = quantityToRemove;
        for (RewardItem reward : rewards) {
            if (reward.getId() == rewardItem.getId()) {
                quantity = reward.getQuantity();

                if (RewardHelper.getRewardObject(reward.getId()) != null) {
                    // The basket object is looked up again on each pass because the previous pass
                    // may have removed it or re-added it.
                    while (quantityToRemoveLocal > 0) {
                        RewardItem basketReward = RewardHelper.getRewardObject(reward.getId());
                        accessor.getCurrentBasket().getRewards().remove(basketReward);
                        quantityToRemoveLocal--;

                        if (basketReward.getQuantity() != 1) {
                            basketReward.setQuantity(basketReward.getQuantity() - 1);
                            accessor.getCurrentBasket().getRewards().add(basketReward);
                        }
                    }
                }

                if (quantity <= quantityToRemove || quantity <= 1) {
                    // nothing left of this reward, so remove it entirely
                    reward.delete();
                } else {
                    reward.setQuantity(quantity - quantityToRemove);
                    reward.update();
                }
            }
        }
    }

    /**
     * Applies the pending deletion lists. Items are removed locally right away. Rewards are
     * credited back through the API one id at a time. Vouchers are voided all at once, and each
     * leaves the pending list when its answer comes, in whatever order the answers come.
     * finishRunnable runs once the voucher list is empty.
     */
    @Override
    public void onDelete(final boolean clearAll) {
        // Set first, so any refresh that runs while the deletions are in flight treats the basket
        // as changed.
        mPendingCheckBasket = true;

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(DELETING_VOUCHER_MESSAGE);
        dialog.setCancelable(false);

        // Runs once, after the last voucher answer or at once when there are no vouchers. It does
        // not wait for the reward credits started below; those use listAllRewards, a separate
        // list, so clearing rewardsToBeDeleted here leaves them unaffected.
        final Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {

                if (!basketView.getIsEditing() && StyleHelper.getInstance().isLiveBasketEnabled()) {
                    submitBasketNoChecks();
                } else {
                    mPendingCheckBasket = true;
                    basketView.refreshData();
                }
                basketView.notifyAdapter();

                //Clear lists
                basketItemsToBeDeleted.clear();
                vouchersToBeDeleted.clear();
                rewardsToBeDeleted.clear();

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                basketView.updateWaitingTime();

            }
        };

        // Called after every voucher answer; because each answer first removes its voucher,
        // finishRunnable runs only for the answer that empties the list.
        final Runnable onDeleteRunnable = new Runnable() {
            @Override
            public void run() {
                if (vouchersToBeDeleted.isEmpty()) {
                    finishRunnable.run();
                }
            }
        };

        // Void all selected items in deletion list
        for (BasketItem basketItem : basketItemsToBeDeleted) {
            accessor.getCurrentBasket().getItems().remove(basketItem);
            basketItem.delete();
        }

        // Merges entries that share a reward id by summing quantities, keeping the last object
        // seen for each id. Two checked rows of the same reward, each with quantity 1, become one
        // pair (reward, 2), so each id needs a single credit call.
        Map<Long, Integer> mapRewardQuantity = new HashMap<>();
        Map<Long, RewardItem> mapReward = new HashMap<>();
        for (RewardItem rewardItem : rewardsToBeDeleted) {
            if (mapRewardQuantity.containsKey(rewardItem.getId())) {
                int lQuantityLocal = mapRewardQuantity.get(rewardItem.getId());
                mapRewardQuantity.put(rewardItem.getId(), rewardItem.getQuantity() + lQuantityLocal);
            } else {
                mapRewardQuantity.put(rewardItem.getId(), rewardItem.getQuantity());
            }
            mapReward.put(rewardItem.getId(), rewardItem);
        }

        if (mapRewardQuantity.size() > 0) {
            List<Pair<RewardItem, Integer>> listAllRewards = new ArrayList<>();
            for (Map.Entry<Long, Integer> entry : mapRewardQuantity.entrySet()) {
                RewardItem rewardItem = mapReward.get(entry.getKey());
                listAllRewards.add(new Pair<RewardItem, Integer>(rewardItem, mapRewardQuantity.get(entry.getKey())));
            }

            // The dialog title counts the entries before merging, so two rows of one reward count
            // as 2.
            final ProgressDialog mProgressDialog = baseActivity.showProgressPrompt
                    (RewardHelper.getRemoveDialogTitle(clearAll, rewardsToBeDeleted.size()));
            // The credits are chained: each call starts the next only after the previous one
            // succeeds.
            clearAccumulatedRewards(clearAll, 0, listAllRewards, mProgressDialog);
        }


        if (!vouchersToBeDeleted.isEmpty()) {
            RootDialogHandler.getSingleton().show(context, dialog);
            // All void requests are started together and share one dialog. Each callback removes
            // its voucher by object, so the order in which the answers arrive does not matter.
            for (int index = vouchersToBeDeleted.size() - 1; index >= 0; index--) {
                final DaoVoucher voucher = vouchersToBeDeleted.get(index);
                VoucheringActivity.onVoidVoucherRequest(baseActivity, voucher, new Runnable() {
                    @Override
                    public void run() {
                        vouchersToBeDeleted.remove(voucher);
                        onDeleteRunnable.run();
                    }
                }, dialog);
            }
        } else {
            onDeleteRunnable.run();
        }

        // Reset tip only when there are no items in basket
        if (Accessor.getCurrent().getCurrentBasket().getItems() == null ||
                Accessor.getCurrent().getCurrentBasket().getItems().size() == 0) {
            TipHelper.resetTip();
        }
    }

    /**
     * Credits the pair at rewardSToRemoveIndex, then on success either stops or calls itself for
     * the next index. It stops when the basket has no rewards left or the last index is done: with
     * 3 pairs it runs for indexes 0, 1 and 2 and finishes after 2, because 2 + 1 >= 3. An error
     * dismisses the progress dialog and the remaining pairs are not credited. The list must not be
     * empty, because index 0 is read at once.
     */
    private void clearAccumulatedRewards(final boolean clearAllBasket,
                                         final int rewardSToRemoveIndex, final List<Pair<RewardItem, Integer>> rewardWithAccumulatedQuantity,
                                         final ProgressDialog progressBar) {
        CreditListener listener = new CreditListener() {
            @Override
            public void onSuccess() {
                if (Accessor.getCurrent().getCurrentBasket().getRewards().size() == 0 ||
                        rewardSToRemoveIndex + 1 >= rewardWithAccumulatedQuantity.size()) {
                    progressBar.dismiss();
                    if (StyleHelper.getInstance().isLiveBasketEnabled() &&
                            Accessor.getCurrent().getCurrentBasket().getItems().size() > 0) {

                        getBasket();

                    } else {
                        basketView.refreshData();
                    }

                } else {
                    clearAccumulatedRewards(clearAllBasket, rewardSToRemoveIndex + 1, rewardWithAccumulatedQuantity, progressBar);
                }
            }

            @Override
            public void onError() {
                progressBar.dismiss();
            }
        };

        creditReward(rewardWithAccumulatedQuantity.get(rewardSToRemoveIndex).first,
                clearAllBasket, rewardWithAccumulatedQuantity.get(rewardSToRemoveIndex).second,
                listener);
    }

    /**
     * Payment opens only when an earlier check returned a non-empty basketResponseId. Otherwise an
     * error dialog is shown, and both its button and cancelling it start a new check.
     */
    @Override
    public void onbtnOrderResponsePlaceOrderClick() {
        if (Accessor.getCurrent().getCurrentBasket().basketResponseId != null &&
                Accessor.getCurrent().getCurrentBasket().basketResponseId.length() > 0) {
            Log.d("TXD/API8", "on btn order response");
            openPaymentSheet();
        } else {
            ApiError error = new ApiError(0, PAYMENT_ERROR_TITLE, PAYMENT_ERROR_MSG);
            DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getBasket();
                }
            };
            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getBasket();
                }
            };
            basketView.showErrorDialog(error.getTitle(), error.getMessage(), rightListener, onCancelListener);
        }
    }

    @Override
    public void onClickMenuDelete() {
        // The total quantity of every selected entry becomes the count shown in the confirmation
        // dialog.
        int quantity = 0;
        for (BasketItem item : basketItemsToBeDeleted) {
            quantity += item.getQuantity();
        }
        for (DaoVoucher item : vouchersToBeDeleted) {
            quantity += item.getQuantity();
        }
        for (RewardItem item : rewardsToBeDeleted) {
            quantity += item.getQuantity();
        }

        // The first runnable clears the whole basket and the second deletes only the selected
        // entries. When the selection takes every item, all rewards are credited back in the same
        // pass, so no reward is credited twice.
        basketView.onShowCountableDelete(context, getEntityNameFOrRemovingItems(), quantity, new Runnable() {
            @Override
            public void run() {
                clearAllBasket();
                selectedRewards.clear();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (basketItemsToBeDeleted.containsAll(Accessor.getCurrent().getCurrentBasket().getItems()) &&
                        Accessor.getCurrent().getCurrentBasket().getRewards().size() > 0) {
                    rewardsToBeDeleted.clear();
                    rewardsToBeDeleted.addAll(Accessor.getCurrent().getCurrentBasket().getRewards());
                    onDelete(true);
                } else {
                    onDelete(false);
                }
                selectedRewards.clear();
            }
        });

    }

    /**
     * Returns whether a re-check is due, meaning there are local changes and live basket is on.
     * When the caller asks for it and one is due, the cached response is dropped and the subtotal
     * refreshed; the check itself is left to the caller. Reward selections are cleared in every
     * case.
     */
    @Override
    public boolean onEditDoneMenuClicked(boolean doCheckBasket) {
        boolean itemsCheckedOut = mPendingCheckBasket && StyleHelper.getInstance().isLiveBasketEnabled();
        selectedRewards.clear();
        if (doCheckBasket && itemsCheckedOut) {
            Accessor.getCurrent().setCurrentBasketResponseItems(null);
            onUpdateSubTotal();
        }
        return itemsCheckedOut;

    }

    /**
     * The reward phrase is used only when every selected entry is a reward, and "voucher" only
     * when every selected entry is a voucher; any mix, or any item, gives "item".
     */
    private String getEntityNameFOrRemovingItems() {
        String string = "item";

        if (rewardsToBeDeleted.size() > 0 && vouchersToBeDeleted.size() == 0 &&
                basketItemsToBeDeleted.size() == 0) {
            string = StyleHelper.getInstance().getLoyaltyRewardPhrase();

        } else if (vouchersToBeDeleted.size() > 0 && rewardsToBeDeleted.size() == 0 &&
                basketItemsToBeDeleted.size() == 0) {
            string = "voucher";
        }
        return string;
    }

    @Override
    public void onToggleEdit() {
        // Clear pending deletions
        basketItemsToBeDeleted.clear();
        vouchersToBeDeleted.clear();
        rewardsToBeDeleted.clear();
    }

    /**
     * Restores the static table flag from the extra written by setTablePromptLeavingScreenFlag and
     * removes it so it is used once.
     */
    @Override
    public void setTablePromptSession() {
        if (getIntent().hasExtra(BasketPresenterImpl.INTENTKEY_SET_TABLE_PROMPT_SESSION)) {
            setSelectedTableInCurrectActivitySession(true);
            getIntent().removeExtra(BasketPresenterImpl.INTENTKEY_SET_TABLE_PROMPT_SESSION);
        } else if (!getIntent().hasExtra(INTENTKEY_DONT_DO_BASKET_CALL)) {
            // we left the screen but not for the table. Set this
            // flag to false for the next time we enter the screen
            hasConfirmedLocation = false;
        }
    }

    private boolean isSecondScreen() {
        return this.isSecondScreen;
    }

    /**
     * Runs when the screen returns. A pending payment-sheet request wins. Otherwise, unless the
     * don't-check flag is set, a live basket with items is checked again. If the don't-check flag
     * is set it is only removed. The force-check flag is handled after this, on its own.
     */
    @Override
    public void checkIntentRedirection() {
        boolean gettingBackFromTable = getIntent().hasExtra(BasketPresenterImpl.INTENTKEY_BACK_FROM_TABLE_SCREEN);
        boolean isBasketLiveNow = StyleHelper.getInstance().isLiveBasketEnabled();
        // Whenever the back-from-table extra is present, gettingBackFromTable makes this condition
        // true, so the extra is removed here after being read into the local.
        if (isBasketLiveNow || !isSecondScreen() || gettingBackFromTable) {
            getIntent().removeExtra(BasketPresenterImpl.INTENTKEY_BACK_FROM_TABLE_SCREEN);
        }
        // Any of these three extras means payment was requested before the screen was left. They
        // are removed before openPaymentSheet so the same extras cannot open it again.
        if (getIntent().hasExtra(BasketPresenterImpl.INTENTKEY_OPEN_PAYMENTSHEET)
                || (getIntent().getExtras() != null && getIntent().getExtras().containsKey(BasketPresenterImpl.INTENTKEY_SUBMIT_BASKET_ON_START))
                || getIntent().hasExtra("backFromLog")) {

            // the payment sheet was requested before leaving the screen
            getIntent().removeExtra(BasketPresenterImpl.INTENTKEY_OPEN_PAYMENTSHEET);
            getIntent().removeExtra(BasketPresenterImpl.INTENTKEY_SUBMIT_BASKET_ON_START);
            getIntent().removeExtra("backFromLog");
            openPaymentSheet();
        } else if (!getIntent().hasExtra(INTENTKEY_DONT_DO_BASKET_CALL)) {

            boolean currentBasketAvailable = Accessor.getCurrent().getCurrentBasket().getItems() != null &&
                    Accessor.getCurrent().getCurrentBasket().getItems().size() > 0;

            // Location must be confirmed again on every return. When the user comes back from the
            // table picker, the check is not started here.
            if (isBasketLiveNow && currentBasketAvailable) {
                hasConfirmedLocation = false;
                if (!gettingBackFromTable) {

                    proceedWithCHeckBasket();

                }
            }
        } else {
            getIntent().removeExtra(INTENTKEY_DONT_DO_BASKET_CALL);
        }
        // Runs on top of whichever branch ran above, so a basket check can start in addition to
        // one already started.
        if (getIntent().hasExtra(INTENTKEY_DO_CHECKBASKETCALL) &&
                getIntent().getBooleanExtra(INTENTKEY_DO_CHECKBASKETCALL, false)) {
            getBasket();
            getIntent().removeExtra(INTENTKEY_DO_CHECKBASKETCALL);
        }
    }

    /**
     * Returns true only when the basket has no table number, table selection is supported, and no
     * line whose record has a division forbids paying on the bar account; lines without a record
     * or a division are skipped. A basket that already has a table returns false, so
     * shouldShowTablePrompt still asks the user to confirm the table unless the session flag is
     * set.
     */
    public boolean canContinueWithoutTable() {
        if (accessor.getCurrentBasket().getTableNumber() == null
                && Accessor.getCurrent().getOrderingMode().isTableSelectionSupported()) {

            for (BasketItem basketItem : accessor.getCurrentBasket().getItems()) {

                if (basketItem.getDisplayRecord() != null &&
                        basketItem.getDisplayRecord().getAztecProduct().getAztecDivision() != null &&
                        !basketItem.getDisplayRecord().getAztecProduct().getAztecDivision().getCanPayOnBarAccount()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private void showOrderIssuePrompt() {
        BasketDialog.IDialogSimple dialogListener = new BasketDialog.IDialogSimple() {
            @Override
            public void onButtonClicked() {
                basketView.closeActivity();
            }
        };

        BasketDialog.showOrderIssueDialog(context, dialogListener);
    }

    /**
     * The gates are tried in order, and the first one that fails shows its prompt and stops:
     * unavailable lines, no network, table prompt, sign-in, location, then the check. Several
     * prompts call back into this method, so the chain starts again from the top. For example, a
     * signed-in user with live basket, no response id and location confirmed gets getBasket(true);
     * its success calls this method again, now with a response id, and payment proceeds.
     */
    private void openPaymentSheet() {

        boolean isNetworkAvailable = Accessor.getCurrent().isNetworkAvailable();
        boolean isBasketLive = StyleHelper.getInstance().isLiveBasketEnabled();
        boolean shouldShowTablePrompt = shouldShowTablePrompt();
        boolean proceedWithoutSignIn = (isGuest() || Accessor.getCurrent().isSignedIn());
        // A non-empty response id is the sign that a basket check has already succeeded for the
        // current contents.
        boolean basketTotalCallExecuted = ((Accessor.getCurrent()
                .getCurrentBasket().basketResponseId != null) && (Accessor.getCurrent()
                .getCurrentBasket().basketResponseId.length() > 0));

        if (!isBasketLineCorrect()) {
            SlidingMenuActivity.showProductUnavailability(context, "", false, true);
        } else if (!isNetworkAvailable) {
            showInternetPrompt();
        } else if (shouldShowTablePrompt) {
            showTablePrompt();
        } else if (!proceedWithoutSignIn) {
            basketView.goToSignInScreen(BasketPresenterImpl.INTENTKEY_SUBMIT_BASKET_ON_START,
                    BasketPresenterImpl.INTENTKEY_SET_TABLE_PROMPT_SESSION);
        } else if (!hasConfirmedLocation) {
            showLocationPrompt();
        } else if (isBasketLive && !basketTotalCallExecuted) {
            // No basket response yet: check the basket, then open the payment sheet
            getBasket(true);
        } else {

            // Without live basket, the pending flag forces one check. That getBasket does not
            // reopen the sheet, so the user taps again to pay.
            if (isBasketLive) {
                if (basketTotalCallExecuted) {
                    basketView.proceedToPayment();
                    StepsLogHelper.logActionWithParameters(context, StepAction
                            .PROCEED_TO_PAYMENT, tipAdditionMethod);
                } else {
                    getBasket();
                }

            } else if (mPendingCheckBasket) {
                // Check basket if there are new items
                getBasket();
            } else {
                basketView.proceedToPayment();
                StepsLogHelper.logActionWithParameters(context,
                        StepAction.PROCEED_TO_PAYMENT, tipAdditionMethod);
            }
        }
    }

    /**
     * Returns false with the display name of the first item that has no portion. Any exception in
     * the loop is logged and the result becomes available with an empty name.
     */
    private Pair<Boolean, String> checkBasketAvailable() {
        List<BasketItem> basketItems = Accessor.getCurrent().getCurrentBasket().getItems();
        try {
            for (BasketItem basketItem : basketItems) {
                if (basketItem.getAztecPortion() == null) {
                    return new Pair<>(false, basketItem.getDisplayRecord().getDisplayName());
                }
            }
        } catch (Exception e) {
            Log.e("TXD/API", e.getMessage());
        }
        return new Pair<Boolean, String>(true, "");
    }

    protected boolean checkBasket() {
        return checkBasket(false);
    }

    /**
     * True only with a network connection, at least one item, and no item that needs a table; each
     * failure except the table case shows an alert.
     */
    protected boolean checkBasket(boolean skipTable) {
        if (!Accessor.getCurrent().isNetworkAvailable()) {
            APIError noInternetError = APIError.noInternetConnectionError();
            basketView.showAlert(noInternetError.getTitle(), noInternetError.getMessage());
            return false;
        } else {
            if (accessor.getCurrentBasket().getItems().size() == 0) {
                basketView.showAlert("Check Prices Issue",
                        "Please add some items to your order before checking prices.");
                return false;
            } else {
                return checkTableOrContinueWithout() == null;
            }
        }
    }

    /**
     * Skips while a check is in flight; with an empty basket it only refreshes the screen.
     */
    @Override
    public void submitBasketNoChecks() {
        if (isGettingBasket()) {
            Log.e("TXD/API", "Already getting basket. Ignoring...");
            return;
        }

        if (accessor.getCurrentBasket().getItems().size() > 0) {
            Log.d("TXD/API7", "on submit basket no checks");
            getBasket();
        } else {
            basketView.refreshData();
            Log.d("TXD/APP", "No items in basket not submitting");
        }
    }

    @Override
    public void setPendingBasket(boolean pendingCheckBasket) {
        mPendingCheckBasket = pendingCheckBasket;
    }

    private void getBasket() {
        getBasket(false);
    }

    //Must get basket to calculate fee .
    private void getBasket(boolean openBottomSheetLayoutAfter) {
        // With a line missing its display record no request is sent; the unavailable dialog is
        // shown and the totals are refreshed instead. Otherwise the in-flight flag is set before
        // the request, and the progress dialog is passed to the callbacks, which dismiss it.
        if (isBasketLineCorrect()) {
            setGettingBasket(true);
            lProgressDialog = new ProgressDialog(context);
            StyleHelper.getInstance().setStyledProgressDialog(context, lProgressDialog);
            lProgressDialog.setTitle("Checking Price & Promotions");
            lProgressDialog.setCancelable(false);
            RootDialogHandler.getSingleton().show(context, lProgressDialog);
            executeBasketRequest(lProgressDialog, openBottomSheetLayoutAfter);
        } else {
            showUnavailableDialog("");
            onUpdateSubTotal();
            updateSubmitButton();
        }

    }

    /**
     * Also marks the screen as the second screen, which checkIntentRedirection reads. The grand
     * total is formatted with the venue locale; with en_GB, 12.5 becomes "£12.50".
     */
    @Override
    public void updateSubmitButton() {

        isSecondScreen = true;
        double total = getBasketCost();
        // Payment total with currency
        NumberFormat format = NumberFormat.getCurrencyInstance(accessor.getCurrentVenue().getVenueLocale());
        String lPaymentTotal = format.format(total);
        basketView.updateSubmitButton("Proceed to Payment (", ")", lPaymentTotal);
    }

    @Override
    public void setAdditionTipMethod(String additionMethod) {
        this.tipAdditionMethod = additionMethod;
    }

    @Override
    public void setConfirmLocation(boolean isConfirmed) {
        hasConfirmedLocation = isConfirmed;
    }


    /**
     * Clears the pending flag straight away, then stores the response with each reward spread into
     * one row per unit: a reward of quantity 3 becomes three entries of one copy with quantity 1.
     * The dialog, the forfeited-amount notice, the in-flight flag and the refresh are handled on
     * the UI thread, and when asked, payment opens again once the refresh is done.
     */
    private void onSuccessCheckBasketRequest(final ProgressDialog lProgressDialog,
                                             List<IBasketableVisitor.Basketable> basketables, final boolean openBottomSheetLayoutAfter) {

        mPendingCheckBasket = false;

        List<IBasketableVisitor.Basketable> items = new ArrayList<>();

        // Flatten rewards into one row per unit
        for (IBasketableVisitor.Basketable basketable : basketables) {
            if (basketable instanceof RewardItem) {
                RewardItem originalRewardItem = (RewardItem) basketable;
                int quantity = originalRewardItem.getQuantity();
                RewardItem rewardItem = new RewardItem(originalRewardItem);
                rewardItem.setQuantity(1);

                for (int i = 0; i < quantity; i++) {
                    items.add(rewardItem);
                }

            } else {
                items.add(basketable);
            }
        }
        Accessor.getCurrent().setCurrentBasketResponseItems(items);
        basketView.updateOptionMenu();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lProgressDialog.dismiss();
                onDisplayForfeitedInformation();
                setGettingBasket(false);
                basketView.refreshData();

                if (openBottomSheetLayoutAfter)
                    openPaymentSheet();
            }
        });
    }

    /**
     * Shown only for a non-zero forfeited amount. The style phrase is used as the format pattern
     * with the formatted amount as its argument. With more than one voucher the action leads back
     * to review the basket; otherwise it removes the first voucher from the basket and voids it
     * through the API.
     */
    private void onDisplayForfeitedInformation() {
        double forfeited = accessor.getCurrentBasket().getForfeitedAmount();
        boolean hasMoreVouchers = accessor.getCurrentBasket().getVouchers().size() > 1;
        if (forfeited != 0) {
            String title = StyleHelper.getInstance().getForfeitedAmountPhrase();
            String forfeitedString = NumberFormat.getCurrencyInstance(accessor.getCurrentVenue().getVenueLocale()).format(forfeited);
            String message = String.format(title, forfeitedString);
            String action;
            final DialogInterface.OnClickListener rightListener;

            if (hasMoreVouchers) {
                action = "Review Basket";
                rightListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        basketView.backFromMyBasketToMyOrder();
                    }
                };
            } else {
                action = "Remove voucher";
                rightListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        basketView.backFromMyBasketToMyOrder();
                        DaoVoucher lCurrentVoucher = null;
                        if (Accessor.getCurrent().getCurrentBasket().getVouchers().size() > 0) {
                            lCurrentVoucher = Accessor.getCurrent().getCurrentBasket().getVouchers().get(0);
                        }
                        Accessor.getCurrent().getCurrentBasket().removeVouchers();
                        basketView.refreshData();
                        if (lCurrentVoucher != null) {
                            voidVoucher(lCurrentVoucher);
                        }
                    }
                };
            }
            DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    basketView.closeErrorDialog();
                }
            };

            basketView.showErrorDialog("Review your voucher(s)", message, "Continue", action, leftListener, rightListener);
        }
    }

    /**
     * The progress dialog is created and passed to the void call but not shown here; the
     * completion runnable does nothing, and any exception is only logged.
     */
    private void voidVoucher(DaoVoucher voucher) {
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setTitle(DELETING_VOUCHER_MESSAGE);
            dialog.setCancelable(false);
            VoucheringActivity.onVoidVoucherRequest(baseActivity, voucher, new Runnable() {
                @Override
                public void run() {
                }
            }, dialog);
        } catch (Exception ex) {
            Log.e("TXD/API", " eror " + ex.getMessage());
        }
    }

    /**
     * Drops the cached response before the UI work, so payment cannot go on using an old response.
     * A null title falls back to a generic one. Code -204 makes the dialog's button and cancel
     * flash the timeslot row. Code -216 marks matching products as out of stock. Codes -302 and
     * -993 only change the title.
     */
    private void onFailCheckBasketRequest(final ProgressDialog lProgressDialog, final ApiError pApiError) {

        Accessor.getCurrent().setCurrentBasketResponseItems(null);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                basketView.hideBottomFragment();
                lProgressDialog.dismiss();
                setGettingBasket(false);
                String errorTitle;

                errorTitle = pApiError.getTitle() != null ? pApiError.getTitle() :
                        "Error with Basket";

                String errorMessage = pApiError.getMessage();

                DialogInterface.OnClickListener clickListener = null;
                DialogInterface.OnCancelListener onCancelListener = null;

                switch (pApiError.getHttpCode()) {
                    case -204:
                        clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                executeTimeSlotAnimation();
                            }
                        };
                        onCancelListener = new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                                executeTimeSlotAnimation();
                            }
                        };

                        break;
                    case -216:
                        errorTitle = "Product Unavailable";

                        // mark the products with this ProductId as out of stock
                        AztecProductDao availabilityDao = accessor.getDaoSession().getAztecProductDao();
                        List<AztecProduct> availabilities = availabilityDao.queryBuilder()
                                .where(AztecProductDao.Properties.ProductId.eq(pApiError.getIngredientId()))
                                .list();

                        if (availabilities.size() > 0) {
                            for (AztecProduct aztecProduct : availabilities) {
                                aztecProduct.setIsOutOfStock(true);
                                availabilityDao.update(aztecProduct);
                            }

                            // Reset the basket so the user can continue ordering
                            accessor.resetCurrentBasket();
                            accessor.resetCurrentBasketResponseItemsCache();
                            accessor.getDaoSession().clear();
                        }
                        break;
                    case -302:
                    case -993:
                        errorTitle = "Voucher Error";
                        break;
                }

                basketView.refreshData();
                basketView.showErrorDialog(errorTitle, errorMessage, clickListener, onCancelListener);
            }
        });

    }

    /**
     * The JSON-error path only dismisses the dialog and clears the in-flight flag; no error dialog
     * is shown and the cached response is left as it was.
     */
    private void executeBasketRequest(final ProgressDialog lProgressDialog, final boolean openBottomSheetLayoutAfter) {

        BasketInteractor.CheckBasketCallback checkBasketCallback = new BasketInteractor.CheckBasketCallback() {

            @Override
            public void checkBasketSuccess(List<IBasketableVisitor.Basketable> items) {
                onSuccessCheckBasketRequest(lProgressDialog, items, openBottomSheetLayoutAfter);
            }

            @Override
            public void onError(ApiError error) {
                onFailCheckBasketRequest(lProgressDialog, error);
            }

            @Override
            public void onJsonError() {
                lProgressDialog.dismiss();
                setGettingBasket(false);
            }
        };


        interactor.checkBasket(checkBasketCallback, baseActivity);
    }

    /**
     * Fades the timeslot background from the normal row colour to the error colour.
     */
    private void executeTimeSlotAnimation() {

        ColorDrawable[] color = {new ColorDrawable(Util.findColor(StyleHelper.getInstance().getListViewRowBackgroundColor())),
                new ColorDrawable(getErrorColor())};

        TransitionDrawable trans = new TransitionDrawable(color);
        basketView.changeTimeSlotBackground(trans);
        trans.startTransition(TIMESLOT_ANIMATION_DURATION);
    }

    /**
     * A result of 0 from findColor counts as not resolved. The keyword "transparent", in any case,
     * then gives Color.TRANSPARENT, and anything else falls back to the style's default error
     * colour.
     */
    private int getErrorColor() {
        int errorColor = Util.findColor(StyleHelper.getInstance().getViewErrorBackgroundColor());

        if (errorColor == 0) {
            if (StyleHelper.getInstance().getViewErrorBackgroundColor().equalsIgnoreCase("transparent")) {
                errorColor = Color.TRANSPARENT;
            } else {
                errorColor = Util.findColor(StyleHelper.getInstance().getDefaultErrorBackgroundColor());
            }
        }
        return errorColor;
    }

    /**
     * Uses the server total when it exists and every line is correct, otherwise the local cost.
     * The tip is added only when the server total is positive, and the result is also written to
     * the basket's grandTotal. For example, a total of 20.0 with a tip of 2.0 gives 22.0, while a
     * null total with a local cost of 18.5 gives 18.5 with no tip.
     */
    private double getBasketCost() {

        float subTotal = accessor.getCurrentBasket().getBasketCost();
        float basketTotal = accessor.getCurrentBasket().basketTotal != null &&
                isBasketLineCorrect() ? accessor.getCurrentBasket().basketTotal.floatValue() : subTotal;

        double tip = 0;
        if (accessor.getCurrentBasket().basketTotal != null && accessor.getCurrentBasket().basketTotal > 0) {
            tip = Accessor.getCurrent().getCurrentBasket().tip;
        }

        Accessor.getCurrent().getCurrentBasket().grandTotal = basketTotal + tip;

        return Accessor.getCurrent().getCurrentBasket().grandTotal;

    }

    @Override
    public final void onUpdateSubTotal() {
        // Goes through getBasketCost, so refreshing the subtotal also rewrites the basket's
        // grandTotal.
        basketView.updateSubTotalText(NumberFormat.getCurrencyInstance(accessor.getCurrentVenue().getVenueLocale()).format(getBasketCost()));
        basketView.enableProceedToPaymentButton();
    }

    @Override
    public void showUnavailableDialog(String sugAllergens) {
        RootDialogHandler.getSingleton().dismissAllAlertDialogs();
        SlidingMenuActivity.showProductUnavailability(context, sugAllergens, false, false);
    }

    @Override
    public void onSubmitButtonClicked() {
        Pair<Boolean, String> availabilityResult = checkBasketAvailable();
        // With live basket on, payment goes ahead even when a portion is missing; the unavailable
        // dialog with the item's name appears only when live basket is off. Edit mode is switched
        // off before the payment sheet opens.
        if (availabilityResult.first || StyleHelper.getInstance().isLiveBasketEnabled()) {
            if (basketView.getIsEditing()) {
                Log.d("TXD/API", "detected editing on submit");
                basketView.toggleEditing(false);
            }
            Log.d("TXD/API8", "on submit button");

            openPaymentSheet();

        } else {
            showUnavailableDialog(availabilityResult.second);
        }
    }

    @Override
    public void setSelectedTableInCurrectActivitySession(boolean value) {
        // Static, so the value applies to every presenter instance.
        BasketPresenterImpl.selectedTableInCurrectActivitySession = value;
    }

    private void showLocationPrompt() {
        // Marked first so that, when openPaymentSheet runs again after confirmation, the table
        // gate does not prompt a second time.
        setSelectedTableInCurrectActivitySession(true);
        DaoLapse.handle(
                Accessor.getCurrent().getDaoSession(), new LocationWarningRunnable(context) {
                    @Override
                    public final void onPositiveButton() {
                        hasConfirmedLocation = true;
                        Log.d("TXD/API8", "location positive button");
                        openPaymentSheet();
                    }

                    @Override
                    public final void onDialogFailed() {
                        super.onDialogFailed();
                        Log.e("TXD/API", "Failed to show location prompt on basket submission!");
                    }

                    @Override
                    public final String getNegativeString() {
                        return "Cancel";
                    }

                    @Override
                    public final String getNeutralString() {
                        return "";
                    }

                    @Override
                    public final String getPositiveString() {
                        return "Proceed";
                    }
                }
        );
    }

    /**
     * Returns the first item whose division forbids paying on the bar account, and only when there
     * is no table number and table selection is supported; otherwise returns null. Unlike
     * canContinueWithoutTable, this reads each line's display record without a null check.
     */
    private BasketItem checkTableOrContinueWithout() {
        if (accessor.getCurrentBasket().getTableNumber() == null
                && Accessor.getCurrent().getOrderingMode().isTableSelectionSupported()) {

            for (BasketItem basketItem : accessor.getCurrentBasket().getItems()) {
                if (basketItem.getDisplayRecord().getAztecProduct().getAztecDivision() != null &&
                        !basketItem.getDisplayRecord().getAztecProduct()
                                .getAztecDivision().getCanPayOnBarAccount())
                    return basketItem;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * When no item needs a table, the dialog asks whether the user is still at the table, and
     * cancelling goes on to payment. When an item needs a table, the only choice is to pick one.
     * After the picker returns OK, the extras make checkIntentRedirection open the payment sheet
     * when the screen comes back.
     */
    private void showTablePrompt() {
        final BasketItem basketItemWithDivisionRequiringTable = checkTableOrContinueWithout();
        DialogInterface.OnClickListener keepTableListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                basketView.onAnticipateResult(REQUEST_TABLE_NUMBER, new CoreActivity.IActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK
                                && requestCode == REQUEST_TABLE_NUMBER) {
                            setSelectedTableInCurrectActivitySession(true);
                            getIntent().putExtra(BasketPresenterImpl.INTENTKEY_OPEN_PAYMENTSHEET, true);
                            Log.d("TXD/API8", "put ftable flag");
                            getIntent().putExtra(BasketPresenterImpl.INTENTKEY_BACK_FROM_TABLE_SCREEN, true);
                        }
                    }
                });

                basketView.openTablePicker(REQUEST_TABLE_NUMBER);
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSelectedTableInCurrectActivitySession(true);
                Log.d("TXD/API8", "after table prompt");
                openPaymentSheet();
            }
        };
        // Table picker supports pay at bar
        if (basketItemWithDivisionRequiringTable == null) {
            TableDialogHelper.onShouldPromptUserStillInTable
                    (context, cancelListener, keepTableListener, null);
        } else {
            TableDialogHelper.onShouldPromptUserToPickTable(context, keepTableListener);
        }
    }

    /**
     * Inserts pChild and its whole subtree depth-first. The id is cleared so that insertOrReplace
     * writes a new row, and the returned row id becomes the parent id of each child. For a parent
     * with children A and B, each with one child, the rows are written in the order parent, A, A's
     * child, B, B's child.
     */
    public void addBasketItemChoices(BasketItem pChild) {

        BasketItemDao basketItemDao = Accessor.getCurrent().getDaoSession().getBasketItemDao();

        pChild.__setDaoSession(accessor.getDaoSession());
        // insert as a new row, then insert its children recursively
        pChild.setDateAdded(new Date());
        pChild.setId(null);
        pChild.setId(basketItemDao.insertOrReplace(pChild));
        for (BasketItem child : pChild.getChildren()) {
            child.setParentId(pChild.getId());
            child.setDateAdded(new Date());
            addBasketItemChoices(child);
        }

    }

    private int getLocalVoucherPosition(int pIndex) {

        // With the response button hidden, rows are items then vouchers (the getListData order),
        // so the item count is subtracted. Otherwise every BasketItem in the response, regular or
        // promotion, is subtracted: with 2 regular lines and 1 promotion, row 4 becomes voucher 1.
        if (basketView.getbtnOrderResponseVisibility() == View.GONE) {

            return pIndex - accessor.getCurrentBasket().getItems().size();
        }

        int regularItemCount = 0;
        int promotionCount = 0;

        for (IBasketableVisitor.Basketable item : accessor.getCurrentBasketResponseItems()) {
            if (item instanceof BasketItem) {
                if (((BasketItem) item).promotionId > 0)
                    promotionCount++;
                else
                    regularItemCount++;
            }
        }

        return pIndex - regularItemCount - promotionCount;
    }

    private int getLocalBasketPosition(int pIndex) {

        if (basketView.getbtnOrderResponseVisibility() == View.GONE) {

            return pIndex;
        }
        int lGlobalIndex = 0;
        int lPromotionsCount = 0;
        int lLocalIndex = 0;

        for (IBasketableVisitor.Basketable item : accessor.getCurrentBasketResponseItems()) {
            if (item instanceof BasketItem) {
                if (((BasketItem) item).promotionId > 0)
                    lPromotionsCount++;
                else {
                    if (lGlobalIndex + lPromotionsCount == pIndex)
                        lLocalIndex = lGlobalIndex;
                    lGlobalIndex++;
                }
            }
        }

        if (accessor.getCurrentBasket().getItems().size() + lPromotionsCount <= pIndex) {

            return pIndex;
        }

        return lLocalIndex;
    }

    private final void setGettingBasket(boolean b) {
        mGettingBasket = b;
    }

    private final boolean isGettingBasket() {
        return mGettingBasket;
    }

    /**
     * Writes the extra only while the static flag is true; setTablePromptSession reads it back and
     * removes it.
     */
    @Override
    public void setTablePromptLeavingScreenFlag() {
        // Keep the table prompt session flag while leaving the screen
        if (isSelectedTableInCurrectActivitySession()) {
            getIntent().putExtra(INTENTKEY_SET_TABLE_PROMPT_SESSION, true);
        }
    }

    @Override
    public boolean isVoucherToDelete(DaoVoucher voucher) {
        return vouchersToBeDeleted.contains(voucher);
    }

    @Override
    public boolean isBasketItemToDelete(BasketItem item) {
        return basketItemsToBeDeleted.contains(item);
    }

    @Override
    public boolean isRewardItemToDelete(RewardItem item) {
        return rewardsToBeDeleted.contains(item);
    }

    @Override
    public void onBasketItemCheckBoxVisit(BasketItem basketItem, boolean pIncluded) {
        // The checks keep each item in the list at most once.
        if (pIncluded) {
            if (!basketItemsToBeDeleted.contains(basketItem)) {
                basketItemsToBeDeleted.add(basketItem);
            }
        } else {
            if (basketItemsToBeDeleted.contains(basketItem)) {
                basketItemsToBeDeleted.remove(basketItem);
            }
        }
    }

    /**
     * Keeps vouchersToBeDeleted free of duplicates.
     */
    @Override
    public void onVoucherCheckBoxVisit(DaoVoucher daoVoucher, boolean isChecked) {
        if (isChecked) {
            if (!vouchersToBeDeleted.contains(daoVoucher)) {
                vouchersToBeDeleted.add(daoVoucher);
            }
        } else {
            vouchersToBeDeleted.remove(daoVoucher);
        }
    }

    @Override
    public void onRewardCheckBoxVisit(RewardItem rewardItem, boolean isChecked, int currentPosition) {
        // No duplicate check: checking two rows of the same flattened reward adds it twice, and
        // onDelete sums the two into one credit of quantity 2. The row position is recorded so
        // isRewardSelected can tell identical rows apart.
        if (isChecked) {
            rewardsToBeDeleted.add(rewardItem);
        } else {
            rewardsToBeDeleted.remove(rewardItem);
        }

        selectedRewards.put(currentPosition, isChecked);
    }

    /**
     * Rows come in the order items, vouchers, reward units, which is the order the position
     * arithmetic in getLocalVoucherPosition and onEditButtonClicked expects. Each reward is copied
     * with quantity 1 and added once per unit, so quantity 2 gives two rows that share one copy
     * and the basket's own objects keep their quantities.
     */
    @Override
    public List<IBasketableVisitor.Basketable> getListData() {
        Basket basket = Accessor.getCurrent().getCurrentBasket();
        Log.d("TXD/API", "hashcode of basket in basketactivity is " + basket.hashCode());
        List<IBasketableVisitor.Basketable> baskets = new ArrayList<>(0);
        baskets.addAll(basket.getItems());
        baskets.addAll(basket.getVouchers());

        //flattening
        for (RewardItem rewardItem : basket.getRewards()) {
            int quantity = rewardItem.getQuantity();
            rewardItem = new RewardItem(rewardItem);
            rewardItem.setQuantity(1);
            for (int i = 0; i < quantity; i++) {
                baskets.add(rewardItem);
            }
        }

        return baskets;

    }

    /**
     * Leaving the payment step resets the second-screen, location and table flags, so the next
     * attempt asks the user again.
     */
    @Override
    public void onBackTOMyBasketScreen() {
        isSecondScreen = false;
        hasConfirmedLocation = false;
        setSelectedTableInCurrectActivitySession(false);
    }

    @Override
    public void onDestroy() {
        // Clears the response id and total on the shared basket, so the next screen that reads
        // them needs a fresh check.
        onClearBasketResponse();
        basketSession.unregister(this);
    }

    @Override
    public void onPause(BottomSheetPaymentFragment mBottomSheetPaymentFragment) {
        this.mBottomSheetPaymentFragment = mBottomSheetPaymentFragment;
        // While the fragment reports an extended payment or a payment in progress, the session is
        // reset rather than paused.
        if (mBottomSheetPaymentFragment != null &&
                (mBottomSheetPaymentFragment.isMakingExtendedPayment()
                        || mBottomSheetPaymentFragment.isDuringPayment()
                )
                ) {
            // User launches another activity to make payment
            basketSession.reset();
        } else {
            basketSession.onPause();
        }
    }

    @Override
    public void onResume() {
        basketSession.onResume();
        // Passes the external-screen flag to the fragment once, then clears it so a later resume
        // does not carry it over.
        if (mBottomSheetPaymentFragment != null) {
            mBottomSheetPaymentFragment.setMakingExtendedPayment(googlePaymentScreenIsResumed);
            googlePaymentScreenIsResumed = false;
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result resets the session and clears the fragment's extended-payment state before
        // the request code is examined.
        basketSession.reset();
        if (mBottomSheetPaymentFragment != null) {
            mBottomSheetPaymentFragment.setMakingExtendedPayment(false);
        }

        if (requestCode == REQUEST_LOGIN
                && (Accessor.getCurrent().isSignedIn() || isGuest())) {
            openPaymentSheet();
        }

        // A table-picker result with the session-expired extra removes the payment-sheet request
        // that the picker's OK listener may have written, so payment does not open when the screen
        // returns.
        if (requestCode == REQUEST_TABLE_NUMBER && data != null && data.hasExtra("SESSION_EXPIRED_KEY")) {
            getIntent().removeExtra(BasketPresenterImpl.INTENTKEY_OPEN_PAYMENTSHEET);
        }
        // Request code 712 and the table, voucher and rewards codes show the session-expired
        // dialog when the extra is present. Otherwise, with live basket on, the voucher, timeslot,
        // edit and rewards codes price the basket again.
        if ((requestCode == 712 || requestCode == REQUEST_TABLE_NUMBER
                || requestCode == BasketPresenterImpl.REQUEST_VOUCHER || requestCode == BasketPresenterImpl.REQUEST_REWARDS) && data != null && data.hasExtra("SESSION_EXPIRED_KEY")) {
            showSessionExpiredDialog();
        } else if (StyleHelper.getInstance().isLiveBasketEnabled() &&
                (requestCode == BasketPresenterImpl.REQUEST_VOUCHER
                        || requestCode == BasketPresenterImpl.REQUEST_TIMESLOT
                        || requestCode == BasketPresenterImpl.RESULT_BASKET_EDIT
                        || requestCode == BasketPresenterImpl.REQUEST_REWARDS
                )) {
            getBasket();
        }

    }

    @Override
    public void onLeftToIOrderActivity() {
        // Resets the session and closes the payment fragment when the user goes back to ordering.
        basketSession.reset();
        basketView.dismissBraintreeFragment();
    }

    @Override
    public void onRewardRowClicked() {
        // Vouchers and rewards cannot both be in the basket, so a basket with a voucher gets the
        // blocking dialog instead of the rewards list.
        if (Accessor.getCurrent().getCurrentBasket().getVouchers().size() > 0) {
            showAvoidVoucherandRewardsDialog();
        } else {
            Intent intent = new Intent(context, RewardsListActivity.class);
            basketView.startIntent(intent, REQUEST_REWARDS);
        }
    }

    @Override
    public void googlePaymentScreenIsOpened() {
        googlePaymentScreenIsResumed = true;
    }

    private void showAvoidVoucherandRewardsDialog() {
        String title = StyleHelper.getInstance().getPluralLoyaltyRewardPhrase() + " and Vouchers";
        String voucheringKey = "voucher";
        String rewardKey = StyleHelper.getInstance().getLoyaltyRewardPhrase().toLowerCase();

        // The blocker is whichever kind is already present. With rewards in the basket and a
        // reward phrase of "reward", the message reads "You currently cannot add a voucher whilst
        // you have a reward in your basket".
        String addingName = Accessor.getCurrent().getCurrentBasket().getRewards().size() > 0 ? voucheringKey : rewardKey;
        String blockerName = Accessor.getCurrent().getCurrentBasket().getRewards().size() > 0 ? rewardKey : voucheringKey;
        String message = String.format("You currently cannot add a %s whilst you have a " +
                "%s in your basket.\n\nPlease remove all %ss before adding a %s.", addingName, blockerName, blockerName, addingName);

        BaseDialogHelper.openDialog(context, title, message, "OK");
    }

    @Override
    public boolean isRewardSelected(int position) {
        // A position that was never recorded counts as not selected.
        return selectedRewards.containsKey(position) && selectedRewards.get(position);
    }

    @Override
    public void onVoucherRowClickedWhenRewardsInBasket() {
        showAvoidVoucherandRewardsDialog();
    }

    private void onClearBasketResponse() {
        // Clearing the response id makes openPaymentSheet and the place-order button ask for a new
        // check.
        if (Accessor.getCurrent().getCurrentBasketResponseItems() != null)
            Accessor.getCurrent().getCurrentBasketResponseItems().clear();
        Accessor.getCurrent().getCurrentBasket().basketResponseId = null;
        Accessor.getCurrent().getCurrentBasket().basketTotal = null;
    }

    @Override
    public final ArrayList<DaoVaultedCard> getVaultedCardsBuffer() {
        return mVaultedCardsBuffer;
    }

    /**
     * With location services on and either the fine or the coarse permission granted, it only
     * records that the question was asked. Otherwise the turn-on dialog appears only while the GPS
     * flag is false, which the constructor sets when services were off. After that, if the
     * question has not been asked and services are on, both permissions are requested with request
     * code 99.
     */
    @Override
    public void checkLocation() {
        // Location services and permission are requested before continuing with the basket screen
        if (LocationProgressDialog.isLocationServicesAvailable(context) &&
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(baseActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            Accessor.getCurrent().getPreferences().setAskedForLocationInBasket(true);
        } else if (!hasOrRequestedEnableGPS) {
            BasketDialog.IDialog listener = new BasketDialog.IDialog() {
                @Override
                public void onNeutralClicked() {
                    hasOrRequestedEnableGPS = true;
                }

                @Override
                public void onPositiveClicked() {
                    hasOrRequestedEnableGPS = true;
                    // Go to location settings:
                    try {
                        // A device with no location settings screen throws
                        // ActivityNotFoundException; it is only printed, and the flag stays set.
                        context.startActivity(new Intent(Settings
                                .ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            };

            BasketDialog.showTurnOnLocationDialog(context, listener);

        } else if (!Accessor.getCurrent().hasAskedForLocationInbasket() && LocationProgressDialog.isLocationServicesAvailable(context)) {
            ActivityCompat.requestPermissions(baseActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    99
            );
            Accessor.getCurrent().getPreferences().setAskedForLocationInBasket(true);
        }
    }

    private void proceedWithCHeckBasket() {
        proceedWithCHeckBasket(false);
    }

    /**
     * Posted to the main looper so it runs after the current work finishes. With live basket on it
     * checks the basket, optionally reopening the sheet; otherwise it goes straight to the payment
     * gates.
     */
    private void proceedWithCHeckBasket(final boolean openBottomSheet) {
        Log.d("TXD/API8", "proceed with check basket");

        Runnable checkBasketCall = new Runnable() {
            @Override
            public void run() {
                if (StyleHelper.getInstance().isLiveBasketEnabled()) getBasket(openBottomSheet);
                else openPaymentSheet();
            }
        };

        new Handler(Looper.getMainLooper()).post(checkBasketCall);

    }

    /**
     * Adds every item, voucher and reward to the pending lists, on top of anything already
     * checked, and then applies them with clearAll set.
     */
    private void clearAllBasket() {
        basketItemsToBeDeleted.addAll(accessor.getCurrentBasket().getItems());
        vouchersToBeDeleted.addAll(accessor.getCurrentBasket().getVouchers());
        rewardsToBeDeleted.addAll(accessor.getCurrentBasket().getRewards());

        // Clean from static basket object
        onDelete(true);

    }

    /**
     * The don't-check extra is set and the force-check extra removed before
     * checkIntentRedirection, so that call only consumes the flag and starts no check. In the
     * dialog, the neutral choice empties the basket and the positive choice checks it again when
     * live basket is on.
     */
    private void showSessionExpiredDialog() {
        basketView.dismissBraintreeFragment();

        basketView.backFromMyBasketToMyOrder();

        getIntent().removeExtra(INTENTKEY_DO_CHECKBASKETCALL);
        getIntent().putExtra(INTENTKEY_DONT_DO_BASKET_CALL, true);
        checkIntentRedirection();

        BasketDialog.IDialog dialogListener = new BasketDialog.IDialog() {
            @Override
            public void onNeutralClicked() {
                clearAllBasket();
            }

            @Override
            public void onPositiveClicked() {
                if (StyleHelper.getInstance().isLiveBasketEnabled()) {
                    getBasket();
                }
            }
        };

        BasketDialog.showSessionExpiredDialog(context, dialogListener);
    }

    @Override
    public void sessionExpired() {
        // Every expiry resets the pending, table and location state; the dialog appears only when
        // a checked response exists.
        setPendingBasket(true);
        setSelectedTableInCurrectActivitySession(false);
        hasConfirmedLocation = false;

        if ((Accessor.getCurrent()
                .getCurrentBasket().basketResponseId != null) &&
                (Accessor.getCurrent()
                        .getCurrentBasket().basketResponseId.length() > 0)) {

            showSessionExpiredDialog();
        }
    }

    @Override
    public void onTipRowClicked() {
        // Whether tipping can open depends on the current server total; when it cannot, a dialog
        // explains why and an analytics event is logged.
        boolean canOpenTipping = TipHelper.canOpenTippingSheet(Accessor.getCurrent()
                .getCurrentBasket().basketTotal);

        if (canOpenTipping) {
            basketView.openTipSheet();
        } else {
            TipHelper.showUnavailableTippingDialog(context);
            FirebaseAnalyticsLogs.logEventRegister(context, TipLogsType.TIP_UNAVAILABLE,
                    TipParameters.getInstance(""));
        }

    }

    @Override
    public void checkTipVisibility() {

        // The tip is reset only when the style does not support tipping and the payment sheet is
        // neither open nor in an extended payment. The updates after this also rewrite the grand
        // total and mark the second screen.
        if (!StyleHelper.getInstance().supportTip() &&
                (mBottomSheetPaymentFragment == null ||
                        (!mBottomSheetPaymentFragment.isBottomSheetOpen() &&
                                !mBottomSheetPaymentFragment.isMakingExtendedPayment()
                        )
                )
        ) {
            TipHelper.resetTip();
        }
        basketView.setTipVisibility(TipHelper.getTippingVisibility());
        updateTipValue();
        onUpdateSubTotal();
        updateSubmitButton();

    }

    @Override
    public void updateTipValue() {
        int lButtonColor = Util.findColor(StyleHelper.getInstance().getButtonBackgroundColor());
        boolean isSubtotalNull = true;
        boolean isSubTotalRed = false;
        int lProgressBarVisibility = View.GONE;

        // Only a server total of exactly 0 changes the defaults: the progress bar shows, the
        // button turns gray, and the subtotal turns red when a tip is set. A null total keeps the
        // defaults.
        if (accessor.getCurrentBasket().basketTotal != null &&
                accessor.getCurrentBasket().basketTotal == 0) {
            lProgressBarVisibility = View.VISIBLE;
            isSubtotalNull = false;
            isSubTotalRed = accessor.getCurrentBasket().tip > 0;
            // Set gray color
            lButtonColor = Color.GRAY;
        }

        basketView.updateTipValue(TipHelper.getTipValueText(Accessor.getCurrent().getCurrentBasket().basketTotal),
                isSubTotalRed, isSubtotalNull, lButtonColor, lProgressBarVisibility);
    }

    /**
     * Every caller in this class receives these callbacks on the main looper, because
     * creditReward, successCredit and removeAllRewardForUnsupportedRedeem post before calling
     * them.
     */
    private interface CreditListener {

        void onSuccess();
        void onError();
    }

}
