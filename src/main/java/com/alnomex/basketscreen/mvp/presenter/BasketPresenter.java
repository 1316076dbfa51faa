/*
 * Declares the presenter side of the basket screen. The hosting screen forwards lifecycle events
 * (onCreate, onResume, onPause, onDestroy, onActivityResult) and user actions to it, such as edit,
 * delete, tip, voucher, reward and submit taps. In return it hands back list data, flags and the
 * vaulted-card buffer.
 */
package com.alnomex.basketscreen.mvp.presenter;

import android.content.Intent;

import com.ixvonor.data.BasketItem;
import com.ixvonor.data.DaoVaultedCard;
import com.ixvonor.data.DaoVoucher;
import com.ixvonor.data.IBasketableVisitor;
import com.ixvonor.data.RewardItem;
import com.obtavo.txdvenues.fragments.venue.BottomSheetPaymentFragment;

import java.util.ArrayList;
import java.util.List;

public interface BasketPresenter {

	void setPendingBasket(boolean isPendingBasket);

	void onResume();

	void onCreate();

	void onDestroy();

	void showUnavailableDialog(String msg);

	void checkLocation();

	void setConfirmLocation(boolean isConfirm);

	/**
	 * There is one deletion query per basketable kind, so a row can ask about a basket item, a
	 * reward or a voucher separately.
	 */
	boolean isBasketItemToDelete(BasketItem item);

	boolean isRewardItemToDelete(RewardItem item);

	boolean isVoucherToDelete(DaoVoucher voucher);

	void onToggleEdit();

	void onDelete(boolean confirm);

	boolean onEditDoneMenuClicked(boolean doCheckBasket);

	boolean isRewardSelected(int position);

	void onVoucherRowClickedWhenRewardsInBasket();

	void onRewardRowClicked();

	void onbtnOrderResponsePlaceOrderClick();

	void onPause(BottomSheetPaymentFragment fragmnet);

	void onUpdateSubTotal();

	void onTipRowClicked();

	void setTablePromptSession();

	void updateTipValue();

	void setAdditionTipMethod(String method);

	void updateSubmitButton();

	void setTablePromptLeavingScreenFlag();

	void onVoucherCheckBoxVisit(DaoVoucher daoVoucher, boolean isChecked);

	/**
	 * Row callbacks carry both the list position and the basketable, so an implementation has the
	 * item and its place in the list.
	 */
	void onDeleteButtonClicked(int position, IBasketableVisitor.Basketable basketable);

	void onEditButtonClicked(int position, IBasketableVisitor.Basketable basketable);

	void onRewardCheckBoxVisit(RewardItem rewardItem, boolean isChecked, int position);

	void onBasketItemCheckBoxVisit(BasketItem basketItem, boolean isChecked);

	void onBackTOMyBasketScreen();

	void onSubmitButtonClicked();

	void setSelectedTableInCurrectActivitySession(boolean isSelected);

	void setIntent(Intent intent);

	void checkIntentRedirection();

	void submitBasketNoChecks();

	void onClickMenuDelete();

	List<IBasketableVisitor.Basketable> getListData();

	boolean isBasketLineCorrect();

	void checkTipVisibility();

	ArrayList<DaoVaultedCard> getVaultedCardsBuffer();

	void checkIfShowUnavailiblity();

	void onLeftToIOrderActivity();

	/**
	 * Mirrors Android's activity-result callback, so the screen can forward requestCode,
	 * resultCode and data unchanged.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void googlePaymentScreenIsOpened();
}
