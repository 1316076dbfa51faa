/*
 * Binds a mixed list of basket entries (basket items, vouchers and reward items) to RecyclerView
 * rows, grouped by basket group id, with a header and a quantity count on the first row of each
 * group. setBasketables groups the input, rebuilds the per-group counts and refreshes the list.
 * onBindViewHolder then runs the header, editing and detail steps in turn, and each step uses the
 * visitor to branch on the entry type. mCourseCountsMap supplies the header counts, and
 * mCourseViewMap records which holder shows each header so a stepper change can refresh it in
 * place. Row clicks go to the listeners, and positions are mapped into the current basket through
 * getDirectPosition.
 */
package com.obtavo.txdvenues.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.data.AztecProduct;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.DaoVoucher;
import com.ixvonor.data.DisplayRecord;
import com.ixvonor.data.IBasketableVisitor;
import com.ixvonor.data.RewardItem;
import com.ixvonor.data.Venue;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.UserOrderActivity;
import com.obtavo.txdvenues.layouts.ProductContainerLayout;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.StepperView;
import com.alnomex.choices.util.ChoiceUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple adapter to encapsulates the list of basket items.
 * 
 */
public class BasketableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static final String ENTITY_NAME = "Item";

	/**
	 * Header title for voucher groups once the current basket has a response id, except on the
	 * my-order screen, which uses its own title.
	 */
	private static final String VOUCHERS_APPLIED = "Vouchers applied";

	/**
	 * When true, product titles are set as plain text from the display name instead of the
	 * spannable that StyleHelper builds with drawables.
	 */
	private boolean mDisableProductIcon;
	/**
	 * Allows swiping to reveal the edit and delete controls, and tapping a row to open the swipe.
	 * The setter does not rebind, so a change shows only on the next bind.
	 */
	private boolean mIsEditable;

	/**
	 * On the order screen, payment and discount vouchers show their name but hide their amount.
	 */
	private boolean isOrderScreen = false;
	/**
	 * On the my-order screen, voucher and reward headers use fixed titles instead of the group
	 * name or the applied wording.
	 */
	private boolean isMyOrderScreen = false;

	/**
	 * The constructor only stores the row view. onCreateViewHolder fills every field through
	 * findViewById, and the bind steps use these references instead of searching the view again.
	 */
	static class BasketableViewHolder extends RecyclerView.ViewHolder {

		TextView txtBasketItemCourseTitle;
		TextView txtBasketItemProductTitle;
		TextView txtBasketItemChoiceDetails;
		TextView txtBasketItemPrice;
		ProductContainerLayout rl_basketItemContainer;
		ImageButton btn_checkBox;
		ImageButton btnEdit;
		ImageButton btnDelete;
		StepperView svQuantity;

		BasketableViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Interface declaration to expose click events.
	 *
	 */
	public interface OnBasketableClickListener {

		/**
		 * The position is the row's index in the current basket, as mapped by getDirectPosition,
		 * not the adapter position.
		 */
		void onEditButtonClick(View view, int position, IBasketableVisitor.Basketable pBasketable);

		/**
		 * For vouchers and reward items the position is the adapter position. For basket items it
		 * is the basket index from getDirectPosition.
		 */
		void onDeleteButtonClick(View view, int position, IBasketableVisitor.Basketable pBasketable);
	}

	public interface OnBasketableCheckBoxToggleListener {

		/**
		 * Called after a click has flipped the checkbox, with its new selected state.
		 */
		void onCheckBoxToggle(int position, IBasketableVisitor.Basketable pBasketable, boolean pSelected);

		/**
		 * Queried on every bind in editing mode so a recycled row shows the selection that belongs
		 * to its entry.
		 */
		boolean isItemSelected(int position, IBasketableVisitor.Basketable pBasketable);
	}

	public interface OnBasketItemStepperListener {
		/**
		 * Called only after the new quantity has been stored and the header and row title have
		 * been refreshed.
		 */
		void onStepperChanged(BasketItem pItem, int pAmount);
	}

	private final Activity mContext;
	private final LayoutInflater mLayoutInflater;
	private final OnBasketableClickListener mListener;
	private final OnBasketableCheckBoxToggleListener mCheckBoxListener;
	private final OnBasketItemStepperListener mBasketStepperListener;

	/**
	 * Switches rows between checkbox-and-stepper mode and price mode. Change it through
	 * setIsEditing so every row is bound again.
	 */
	private boolean mIsEditing;
	/**
	 * When set, rows whose product is marked out of stock get the struck-through, out-of-stock
	 * look.
	 */
	private boolean mPrintOutOfStockProducts;
	/**
	 * Created from the venue locale, so amounts use that venue's currency. setVenue replaces it.
	 */
	private NumberFormat mCurrencyFormat;
	/**
	 * When true, prices come from the basket API response instead of unit cost times quantity.
	 */
	private final boolean mSuppressQuantityCalculation;

	/**
	 * Maps a group id to the holder whose header currently shows that group. Entries are removed
	 * when the holder is rebound to a row without a header, or to a different group.
	 */
	private final Map<Long, BasketableViewHolder> mCourseViewMap;
	/**
	 * Maps a group id to the summed quantity of its entries. updateCourseCounts rebuilds it
	 * completely.
	 */
	private final HashMap<Long, Integer> mCourseCountsMap;
	/**
	 * The grouped list in display order. The adapter owns it and replaces its contents only in
	 * setBasketables.
	 */
	private final ArrayList<IBasketableVisitor.Basketable> mBasketables;
	
	/**
	 * Reads the current venue's locale at construction, so a current venue must already be set.
	 * The stepper listener is checked for null before it is called.
	 */
	@SuppressLint("UseSparseArrays")
	public BasketableListAdapter(Activity activity, OnBasketableClickListener pListener, OnBasketableCheckBoxToggleListener pCheckBoxListener, OnBasketItemStepperListener pBasketStepperListener, boolean pSuppressQuantityCalculation, boolean printOutOfStockProducts) {
		mContext = activity;
		mLayoutInflater = LayoutInflater.from(activity);
		mListener = pListener;
		mCheckBoxListener = pCheckBoxListener;
		mBasketStepperListener = pBasketStepperListener;
		mIsEditing = false;
		mPrintOutOfStockProducts = printOutOfStockProducts;

		mCurrencyFormat = NumberFormat.getCurrencyInstance(Accessor.getCurrent().getCurrentVenue().getVenueLocale());
		mSuppressQuantityCalculation = pSuppressQuantityCalculation;

		mCourseViewMap = new HashMap<Long, BasketableViewHolder>(0);
		mCourseCountsMap = new HashMap<Long, Integer>(0);
		mBasketables = new ArrayList<IBasketableVisitor.Basketable>(0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every entry type uses this one layout. Type differences are handled at bind time by
		// showing and hiding views.
		View v = mLayoutInflater.inflate(R.layout.listitem_basketitem, parent, false);
		BasketableViewHolder basketableViewHolder = new BasketableViewHolder(v);

		basketableViewHolder.rl_basketItemContainer = (ProductContainerLayout) v.findViewById(R.id.rl_basket_item_container);

		basketableViewHolder.txtBasketItemCourseTitle = (TextView) v.findViewById(R.id.txt_basket_item_course_title);
		basketableViewHolder.txtBasketItemProductTitle = (TextView) v.findViewById(R.id.txt_basket_item_product_title);
		basketableViewHolder.txtBasketItemChoiceDetails = (TextView) v.findViewById(R.id.txt_basket_item_choice_details);
		basketableViewHolder.txtBasketItemPrice = (TextView) v.findViewById(R.id.txt_basket_item_price);
		basketableViewHolder.btn_checkBox = (ImageButton) v.findViewById(R.id.btn_check_box);
		basketableViewHolder.svQuantity = v.findViewById(R.id.sv_quantity);

		basketableViewHolder.btnEdit = (ImageButton) v.findViewById(R.id.btn_edit);
		basketableViewHolder.btnDelete = (ImageButton) v.findViewById(R.id.btn_delete);

		// Styling is applied once, when the holder is created, and not on each bind. Bind steps
		// restyle only the views whose text they change.
		StyleHelper.getInstance().setStyledListViewRow(basketableViewHolder.rl_basketItemContainer, true);
		StyleHelper.getInstance().setStyledPlainListViewHeader(basketableViewHolder.txtBasketItemCourseTitle);
		StyleHelper.getInstance().setStyledTableViewPrimaryText(basketableViewHolder.txtBasketItemProductTitle);
		StyleHelper.getInstance().setStyledTableViewRowDetailTitle(basketableViewHolder.txtBasketItemChoiceDetails);
		StyleHelper.getInstance().setStyledListViewRowSecondaryText(basketableViewHolder.txtBasketItemPrice);
		StyleHelper.getInstance().setStyledImageButton(basketableViewHolder.btn_checkBox);
		StyleHelper.getInstance().setStyledStepperView(basketableViewHolder.svQuantity);

		Drawable drawable = basketableViewHolder.btnEdit.getDrawable();
		if (drawable != null) {
			// Mutating gives this button its own drawable state, so the toolbar styling does not
			// spread to other views that share the same drawable.
			drawable.mutate();
			StyleHelper.getInstance().setStyledToolbarItemDrawable(drawable);
		}

		return basketableViewHolder;
	}

	/**
	 * Rebinds every row so prices that are already shown are formatted again in the new venue's
	 * currency.
	 */
	public void setVenue(Venue pVenue) {
		mCurrencyFormat = NumberFormat.getCurrencyInstance(pVenue.getVenueLocale());
		notifyDataSetChanged();
	}

	/**
	 * Groups entries by group id. Groups keep the order in which their id first appears, and
	 * entries keep input order within a group; null entries are dropped. Example: A1, B1, A2
	 * becomes A1, A2, B1. On an exception it logs and returns finalList as far as it was built,
	 * which is empty if the failure happened while grouping.
	 */
	private List<IBasketableVisitor.Basketable> sortList(List<IBasketableVisitor.Basketable> pBaskets) {
		Map<Long, ArrayList<IBasketableVisitor.Basketable>> map =
				new LinkedHashMap<Long, ArrayList<IBasketableVisitor.Basketable>>();

		List<IBasketableVisitor.Basketable> finalList = new ArrayList<IBasketableVisitor.Basketable>();
		try {
			for (IBasketableVisitor.Basketable b : pBaskets) {
				ArrayList<IBasketableVisitor.Basketable> entry;
				if (b != null) {
					if (map.get(b.getBasketGroupId()) != null) {
						entry = map.get(b.getBasketGroupId());
					} else {
						entry = new ArrayList<IBasketableVisitor.Basketable>();
					}
					entry.add(b);
					// Putting an existing key again does not move it in a LinkedHashMap, so the
					// group keeps the position of its first entry.
					map.put(b.getBasketGroupId(), entry);
				}
			}

			for (Map.Entry<Long, ArrayList<IBasketableVisitor.Basketable>> entry : map.entrySet()) {
				finalList.addAll(entry.getValue());
			}
		}catch (Exception e){
			Log.d("TXD/API", e.getMessage());
		}

		return finalList;
	}

	/**
	 * The order of steps matters: grouping first, then counts, then notify. Headers read
	 * mCourseCountsMap while rows are bound.
	 */
	public void setBasketables(List<IBasketableVisitor.Basketable> pBaskets) {
		mBasketables.clear();
		mBasketables.addAll(sortList(pBaskets));
		updateCourseCounts();

		notifyDataSetChanged();

	}

	/**
	 * Relies on sortList having made each group one contiguous run. Example: items A with quantity
	 * 2 and A with quantity 1, then voucher B with quantity 1, give A=3 and B=1.
	 */
	private void updateCourseCounts() {
		mCourseCountsMap.clear();

		// A one-element array lets the anonymous visitor add to the running count, because a
		// captured local variable cannot be reassigned.
		final int[] count = new int[] { 0 };
		Long gid = null;
		for (final IBasketableVisitor.Basketable basketable : mBasketables) {
			// getBasketGroupId is a long, so != unboxes gid and compares the values. At each new
			// id the running count is stored under the previous id and restarted.
			if (gid == null || gid != basketable.getBasketGroupId()) {
				if (gid != null) {
					mCourseCountsMap.put(gid, count[0]);
					count[0] = 0;
				}

				gid = basketable.getBasketGroupId();
			}

			basketable.onVisited(new IBasketableVisitor() {
				
				@Override
				public void onVisit(DaoVoucher pBasketVoucher) {
					count[0] += pBasketVoucher.getQuantity();
				}
				
				@Override
				public void onVisit(BasketItem pBasketItem) {
					// Promotion lines (promotionId > 0) add nothing to their group's count.
					if (pBasketItem.promotionId <= 0) {
						count[0] += basketable.getQuantity();
					}
				}
				
				@Override
				public void onVisit(RewardItem pRewardItem) {
					count[0] += basketable.getQuantity();
				}
			});
		}

		// Stores the last group after the loop. With an empty list, gid stays null, so a null key
		// with count 0 is stored.
		mCourseCountsMap.put(gid, count[0]);
	}

	/**
	 * A row shows the course header only when its group id differs from the row above. Position 0
	 * always shows it. Group ids are long values, so == compares them by value.
	 */
	private void handleCourseDeclaration(final IBasketableVisitor.Basketable pBasketable, int pPosition, BasketableViewHolder pHolder) {
		boolean isDistinctCourse = true;
		IBasketableVisitor.Basketable previousBasket = (pPosition == 0) ? null : getItem(pPosition - 1);
		if (previousBasket != null && previousBasket.getBasketGroupId() == pBasketable.getBasketGroupId()) {
			isDistinctCourse = false;
		}
		// clear views that are previously used.
		if (!isDistinctCourse) {
			// Copies the keys first, because removing entries while iterating the key set directly
			// would throw ConcurrentModificationException.
			List<Long> keys = new ArrayList<Long>(mCourseViewMap.keySet());
			for (Long key : keys) {
				if (pHolder.equals(mCourseViewMap.get(key))) {
					// Dropping the mapping keeps a later stepper change from writing a header into
					// a row that no longer shows one.
					mCourseViewMap.remove(key);
				}
			}

			// hide this header.
			pHolder.txtBasketItemCourseTitle.setVisibility(View.GONE);
		} else {
			// Maps the group to the holder that shows its header. The stepper uses this to refresh
			// the count in place without rebinding the whole list. A recycled holder leaves the
			// group it showed before.
			mCourseViewMap.values().remove(pHolder);
			mCourseViewMap.put(pBasketable.getBasketGroupId(), pHolder);
			onUpdateBasketGroupTitle(pHolder, pBasketable);
		}
	}

	/**
	 * Editing mode: left padding is removed, the checkbox is shown with its selection restored
	 * from the listener, and the price is hidden. A stepper limited to 1..99 appears only for
	 * basket items that have a display record whose product is missing or in stock.
	 */
	private void handleEditing(IBasketableVisitor.Basketable pBasketable, int pPosition, BasketableViewHolder pBasketableViewHolder) {
		pBasketableViewHolder.rl_basketItemContainer.setPadding(0, pBasketableViewHolder.rl_basketItemContainer.getPaddingTop(), pBasketableViewHolder.rl_basketItemContainer.getPaddingRight(), pBasketableViewHolder.rl_basketItemContainer.getPaddingBottom());
		pBasketableViewHolder.btn_checkBox.setVisibility(View.VISIBLE);
		// The selection is cleared first, so a recycled row does not keep a previous entry's
		// selection before the listener is asked.
		pBasketableViewHolder.btn_checkBox.setSelected(false);
		pBasketableViewHolder.svQuantity.setVisibility(View.GONE);

		SwipeLayout swipeLayout = (SwipeLayout) pBasketableViewHolder.itemView.findViewById(R.id.swipe_layout);
		swipeLayout.setSwipeEnabled(true);

		pBasketable.onVisited(new IBasketableVisitor() {

            @Override
            public void onVisit(DaoVoucher pBasketVoucher) {
                pBasketableViewHolder.svQuantity.setVisibility(View.GONE);
            }

            @Override
            public void onVisit(BasketItem pBasketItem) {

				Log.d("TXD/API8", "onvisit basketitem " + (pBasketItem.getDisplayRecord() != null ? pBasketItem.getDisplayRecord().getDisplayName() : null));
                if(pBasketItem.getDisplayRecord() != null && (pBasketItem.getDisplayRecord().getAztecProduct() == null || !pBasketItem.getDisplayRecord().getAztecProduct().getIsOutOfStock())) {
                    pBasketableViewHolder.svQuantity.setVisibility(View.VISIBLE);
                } else {
                    pBasketableViewHolder.svQuantity.setVisibility(View.GONE);
                }
                pBasketableViewHolder.svQuantity.setAmount(pBasketItem.getQuantity());
                pBasketableViewHolder.svQuantity.setMaxAmount(99);
                pBasketableViewHolder.svQuantity.setMinAmount(1);
                // Each bind replaces the listener, so a recycled stepper always updates the item
                // that is bound now.
                pBasketableViewHolder.svQuantity.setAmountChangedListener(new StepperView.IStepperValueListener() {

                    @Override
                    public void onChanged(final int pAmount) {
                        // Updates the model first, because the later header and title refreshes
                        // read the quantity from the items.
                        pBasketItem.setQuantity(pAmount);

                        // Stores the new quantity through the DAO, then recomputes all group
                        // counts so the header total includes the change.
                        Accessor.getCurrent().getDaoSession().getBasketItemDao().insertOrReplace(pBasketItem);

                        updateCourseCounts();

                        // The header holder is looked up by the item's course id. If no header for
                        // it is on screen, only the row title is refreshed.
                        BasketableViewHolder view = mCourseViewMap.get(pBasketItem.getCourseId());
                        if (view != null) {
                            onUpdateBasketGroupTitle(view, pBasketItem);
                        }

                        onUpdateTitle(pBasketableViewHolder, pBasketItem, pBasketItem.getDisplayRecord());

                        if (mBasketStepperListener != null) {
                            mBasketStepperListener.onStepperChanged(pBasketItem, pAmount);
                        }
                    }
                });
            }

            @Override
            public void onVisit(RewardItem pRewardItem) {
                Log.d("TXD/API8", "reward basketable list adapter");
            }
        });
		
		pBasketableViewHolder.btn_checkBox.setSelected(mCheckBoxListener.isItemSelected(pPosition, pBasketable));

		pBasketableViewHolder.txtBasketItemPrice.setVisibility(View.GONE);

		pBasketableViewHolder.btn_checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flips the view's state first and then reports that new state. The position is
				// read at click time, so it follows any moves since the bind.
				view.setSelected(!view.isSelected());

				IBasketableVisitor.Basketable basketable = getItem(pBasketableViewHolder.getAdapterPosition());
				if (mCheckBoxListener != null) {
					mCheckBoxListener.onCheckBoxToggle(pBasketableViewHolder.getAdapterPosition(), basketable, view.isSelected());
				}
			}
		});

		// Removing the touch listener leaves the row to the swipe layout and the click listeners.
		pBasketableViewHolder.rl_basketItemContainer.setOnTouchListener(null);
	}

	/**
	 * Price mode: the checkbox and stepper are hidden, the price is shown, and the left padding is
	 * restored to 16dp.
	 */
	private void handleNotEditing(IBasketableVisitor.Basketable pBasketable, BasketableViewHolder pBasketableViewHolder) {
		pBasketableViewHolder.btn_checkBox.setSelected(false);
		pBasketableViewHolder.btn_checkBox.setVisibility(View.GONE);
		pBasketableViewHolder.svQuantity.setVisibility(View.GONE);
		pBasketableViewHolder.txtBasketItemPrice.setVisibility(View.VISIBLE);

		pBasketableViewHolder.rl_basketItemContainer.setPadding(UserOrderActivity.dp2px(mContext, 16), pBasketableViewHolder.rl_basketItemContainer.getPaddingTop(), pBasketableViewHolder.rl_basketItemContainer.getPaddingRight(), pBasketableViewHolder.rl_basketItemContainer.getPaddingBottom());
	}

	/**
	 * Sets the swipe and the edit and delete controls. Because it runs after the editing step, its
	 * swipe setting is the one that takes effect.
	 */
	private void handleEditable(IBasketableVisitor.Basketable pBasketable, final BasketableViewHolder pBasketableViewHolder) {
		if (mIsEditable) {

			final SwipeLayout swipeLayout = (SwipeLayout) pBasketableViewHolder.itemView.findViewById(R.id.swipe_layout);
			swipeLayout.setSwipeEnabled(true);

			pBasketable.onVisited(new IBasketableVisitor() {

				@Override
				public void onVisit(DaoVoucher pBasketVoucher) {
					pBasketableViewHolder.btnEdit.setVisibility(View.GONE);
				}

				@Override
				public void onVisit(BasketItem pItem) {

					ImageButton imageButton = (ImageButton) pBasketableViewHolder.itemView.findViewById(R.id.btn_edit);

					// The edit button appears only for items with choice children or with a
					// loyalty reward. Vouchers and reward items always hide it.
					if ((pItem.getChildren() != null && !pItem.getChildren().isEmpty()) || pItem.loyaltyRewardId > 0) {
						imageButton.setVisibility(View.VISIBLE);

						imageButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								IBasketableVisitor.Basketable item = getItem(pBasketableViewHolder.getAdapterPosition());
                                mListener.onEditButtonClick(view, getDirectPosition(pBasketableViewHolder.getAdapterPosition()   ), item);
							}
						});
					} else {
						imageButton.setVisibility(View.GONE);
					}

					// Promotion lines without a loyalty reward cannot be swiped, so they cannot be
					// deleted from the row.
					if(pItem.promotionId > 0 && pItem.loyaltyRewardId <= 0) {
						swipeLayout.setSwipeEnabled(false);
					} else {
						swipeLayout.setSwipeEnabled(true);
					}
				}

				@Override
				public void onVisit(RewardItem pRewardItem) {
					pBasketableViewHolder.btnEdit.setVisibility(View.GONE);
				}
			});

			pBasketableViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

                    IBasketableVisitor.Basketable item = getItem(pBasketableViewHolder.getAdapterPosition());
                    // Vouchers and reward items report the adapter position. Basket items are
                    // mapped to their index in the current basket.
                    int pos = (item instanceof DaoVoucher || (item instanceof RewardItem)) ? pBasketableViewHolder.getAdapterPosition() : getDirectPosition(pBasketableViewHolder.getAdapterPosition());
                    mListener.onDeleteButtonClick(view, pos, item);
                }
			});
		} else {
			pBasketableViewHolder.rl_basketItemContainer.setOnTouchListener(null);

			final SwipeLayout swipeLayout = (SwipeLayout) pBasketableViewHolder.itemView.findViewById(R.id.swipe_layout);
			// When the list is not editable, swiping is turned off for every row.
			swipeLayout.setSwipeEnabled(false);
		}
	}

    /**
     * Finds the index of the row's basket item in the current basket: the item itself when the
     * row shows a local line; for a priced line, the local line at its place among the priced
     * lines (the server answers the lines in the order they were sent); otherwise the last line
     * with the same display record UId. It returns -1 when there is no match or the row has no
     * basket item. Loyalty reward items always return the adapter position unchanged.
     */
    private int getDirectPosition(int position) {
        BasketItem basketItem = mBasketables.get(position).getBasketItem();

        Log.d("TXD/API8", "get direct position " + position + "  " + basketItem);
        int pos = -1;

        // The loop finds the last basket line with the same display record UId. A direct match in
        // the basket, or a match in the response, then replaces that result. Example: response
        // [promo, itemX, itemY] with itemY not in the basket gives 1, because only itemX is a
        // non-promotion basket item before it.
        if(basketItem != null){
            List<BasketItem> items = Accessor.getCurrent().getCurrentBasket().getItems();
            for(int i = 0; i < items.size(); i++){
                Log.d("TXD/API8", "check: " + i + "  " + basketItem.getDisplayRecordUId() + "  " + items.get(i).getDisplayRecordUId());

                if(basketItem.getDisplayRecordUId() != null && basketItem.getDisplayRecordUId().equals(items.get(i).getDisplayRecordUId())) {
                    pos = i;
                }
            }
            final List<IBasketableVisitor.Basketable> response = Accessor.getCurrent().getCurrentBasketResponseItems();
            // contains and indexOf use the item's equals, so the match can be an equal copy and
            // not only the same object.
            if(items.contains(basketItem)) {
                pos = items.indexOf(basketItem);
            } else if(response != null && response.contains(basketItem)) {
                pos = 0;
                for(IBasketableVisitor.Basketable line : response.subList(0, response.indexOf(basketItem))) {
                    if(line instanceof BasketItem && ((BasketItem) line).promotionId <= 0) pos++;
                }
            }

            // This return happens before the final log and ignores any pos found above.
            if(basketItem.loyaltyRewardId > 0){
                return position;
            }
        }

        Log.d("TXD/API8", "directPosition " + pos);
        return pos;
    }

    private void handleEditing(IBasketableVisitor.Basketable pBasketable, int pPosition, BasketableViewHolder pBasketableViewHolder, boolean pIsEditing) {
		if(pIsEditing) {
			// Only one of the two modes runs. handleEditable then runs in both, and its swipe
			// setting overrides the one made here.
			handleEditing(pBasketable, pPosition, pBasketableViewHolder);
		} else {
			handleNotEditing(pBasketable, pBasketableViewHolder);
		}
		handleEditable(pBasketable, pBasketableViewHolder);
	}

	private void handleDetails(final IBasketableVisitor.Basketable pBasketable, final BasketableViewHolder basketableViewHolder) {
		// The strike-through and out-of-stock state are reset on every bind, because holders are
		// recycled and may still carry them from an out-of-stock row.
		basketableViewHolder.rl_basketItemContainer.setOutOfStock(false);
		basketableViewHolder.txtBasketItemProductTitle.setPaintFlags(basketableViewHolder.txtBasketItemProductTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		basketableViewHolder.txtBasketItemPrice.setPaintFlags(basketableViewHolder.txtBasketItemPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		basketableViewHolder.txtBasketItemChoiceDetails.setPaintFlags(basketableViewHolder.txtBasketItemChoiceDetails.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

		pBasketable.onVisited(new IBasketableVisitor() {

			@Override
			public void onVisit(DaoVoucher pBasketVoucher) {
				Log.d("TXD/API8", "on details visit");
				basketableViewHolder.rl_basketItemContainer.setOutOfStock(false);
				basketableViewHolder.txtBasketItemProductTitle.setPaintFlags(basketableViewHolder.txtBasketItemProductTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				basketableViewHolder.txtBasketItemPrice.setPaintFlags(basketableViewHolder.txtBasketItemPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				basketableViewHolder.txtBasketItemChoiceDetails.setPaintFlags(basketableViewHolder.txtBasketItemChoiceDetails.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

				basketableViewHolder.txtBasketItemProductTitle.setText(pBasketVoucher.getName());
				// The price starts hidden. Only payment and discount vouchers can show it again,
				// and only when displayVoucherAmount allows it.
				basketableViewHolder.txtBasketItemPrice.setVisibility(View.GONE);
				// Check whether voucher amounts should be shown in the basket.
				if (displayVoucherAmount() == true) {
					String type = pBasketVoucher.getType();
					String formattedAmount = mCurrencyFormat.format(pBasketVoucher.getAmount());


					if (type.equalsIgnoreCase("payment")) {
						basketableViewHolder.txtBasketItemPrice.setVisibility(View.VISIBLE);
                        // A payment voucher with an invalid name is titled "Payment".
                        basketableViewHolder.txtBasketItemProductTitle.setText(iOrderClient.isValidEntity(pBasketVoucher.getName()) ? pBasketVoucher.getName() : "Payment");
						if (!isOrderScreen()) {
							basketableViewHolder.txtBasketItemPrice.setText(formattedAmount);
						} else {
							basketableViewHolder.txtBasketItemPrice.setVisibility(View.GONE);

						}
					} else if (type.equalsIgnoreCase("discount")) {
						basketableViewHolder.txtBasketItemPrice.setVisibility(View.VISIBLE);
						String discountDisplayName = "Discount Applied";
						if (pBasketVoucher.getName() != null && pBasketVoucher.getName().length() > 0) {
							discountDisplayName = pBasketVoucher.getName();
						}

						basketableViewHolder.txtBasketItemProductTitle.setText(discountDisplayName);

						if (!isOrderScreen()) {
							basketableViewHolder.txtBasketItemPrice.setText(formattedAmount);
						} else {
							basketableViewHolder.txtBasketItemPrice.setVisibility(View.GONE);
						}
					}
				}

				// Display the code of the loaded Voucher.
				if (iOrderClient.isValidEntity(pBasketVoucher.getVoucherCode())) {
					basketableViewHolder.txtBasketItemChoiceDetails.setVisibility(View.VISIBLE);
					basketableViewHolder.txtBasketItemChoiceDetails.setText(pBasketVoucher.getVoucherCode().toUpperCase());
				} else {
					basketableViewHolder.txtBasketItemChoiceDetails.setVisibility(View.GONE);
				}

				StyleHelper.getInstance().setStyledTableViewPrimaryText(basketableViewHolder.txtBasketItemProductTitle);
			}

			@Override
			public void onVisit(BasketItem pBasketItem) {
				// Display the price related to this basket item.
				DisplayRecord displayRecord = pBasketItem.getDisplayRecord();

				// Price cases are checked in this order: no display record and not a promotion
				// shows a formatted 0; no portion with live basket off hides it; editing hides it.
				// Otherwise, for example, a cost of 2.50 with quantity 3 shows 7.50, unless the
				// quantity is implicit or suppressed, in which case the response cost is shown.
				if (displayRecord == null && pBasketItem.promotionId == 0) {
					basketableViewHolder.txtBasketItemPrice.setVisibility(View.VISIBLE);
					basketableViewHolder.txtBasketItemPrice.setText(mCurrencyFormat.format(0));
				} else if ((pBasketItem.getAztecPortion() == null) && !StyleHelper.getInstance().isLiveBasketEnabled() && pBasketItem.promotionId == 0) {
					basketableViewHolder.txtBasketItemPrice.setVisibility(View.GONE);
				} else if (mIsEditing) {
					basketableViewHolder.txtBasketItemPrice.setVisibility(View.GONE);
				} else {
					basketableViewHolder.txtBasketItemPrice.setVisibility(View.VISIBLE);
					basketableViewHolder.txtBasketItemPrice.setText(!pBasketItem.isQuantityImplicit() && !isSuppressQuantityCalculation() ? mCurrencyFormat.format(pBasketItem.getItemCost() * pBasketItem.getQuantity()) : mCurrencyFormat.format(pBasketItem.getItemCostFromBasketApiResponse()));
					StyleHelper.getInstance().setStyledListViewRowSecondaryText(basketableViewHolder.txtBasketItemPrice);
				}

				// For non-promotion lines the details text is the portion name (display name
				// preferred), followed by the names of the leaf choices.
				if (pBasketItem.promotionId <= 0) {

					String description = "";
					List<String> descriptions = new ArrayList<>();
					try{

						if(iOrderClient.isValidEntity(pBasketItem.getAztecPortion().getDisplayName())){
							descriptions.add(pBasketItem.getAztecPortion().getDisplayName());
						} else if(iOrderClient.isValidEntity(pBasketItem.getAztecPortion().getName())){
							descriptions.add(pBasketItem.getAztecPortion().getName());
						} else {
							Log.e("TXD/API", "Found an invalid portion whilst parsing description text.");
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}



					// Display other descriptions related to this basket item.
					DisplayRecord record = pBasketItem.getDisplayRecord();
					if (record != null) {
						onUpdateTitle(basketableViewHolder, pBasketItem, record);
						List<BasketItem> items = pBasketItem.getChildren();
						ArrayList<BasketItem> allChildItems = new ArrayList<BasketItem>();
						// collect flattens nested choices, so only leaf choices are described, in
						// depth-first order.
						for (BasketItem c : items) {
							collect(allChildItems, c);
						}

						List<String> choiceDescriptions = BasketableListAdapter.getDescriptions(allChildItems, false);
						descriptions.addAll(choiceDescriptions);
						// Example: ["Large", "No Onion"] becomes "Large, No Onion.", while a
						// single part gets no period.
						description = BasketableListAdapter.getDescription(descriptions);

						final AztecProduct aztecProduct = record.getAztecProduct();
						if (mPrintOutOfStockProducts && aztecProduct != null && aztecProduct.getIsOutOfStock()) {
							setOutOfStockRow(basketableViewHolder);
						}
					} else {
						// A line without a display record is drawn as out of stock, with an empty
						// title.
						setOutOfStockRow(basketableViewHolder);

						onUpdateTitle(basketableViewHolder, pBasketItem, "");
					}

					// Set the description to the textview.
					basketableViewHolder.txtBasketItemChoiceDetails.setVisibility(!description.equalsIgnoreCase("") ? View.VISIBLE : View.GONE);
					basketableViewHolder.txtBasketItemChoiceDetails.setText(description);

					StyleHelper.getInstance().setStyledTableViewRowDetailTitle(basketableViewHolder.txtBasketItemChoiceDetails);
				} else {
					// A promotion line shows only a title: its item name, or "Promotion Applied"
					// when that name is empty.
					basketableViewHolder.txtBasketItemChoiceDetails.setVisibility(View.GONE);
					String promoDisplayName = "Promotion Applied";
					if (pBasketItem.itemName != null && pBasketItem.itemName.length() > 0) {
						promoDisplayName = pBasketItem.itemName;
					}
					basketableViewHolder.txtBasketItemProductTitle.setText(promoDisplayName);
					StyleHelper.getInstance().setStyledTableViewPrimaryText(basketableViewHolder.txtBasketItemProductTitle);
				}

				basketableViewHolder.rl_basketItemContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Tapping opens the swipe only when the list is editable, not in editing
						// mode, and the line is not a promotion or carries a loyalty reward.
						if (mIsEditable && !mIsEditing && (pBasketItem.promotionId == 0 || pBasketItem.loyaltyRewardId > 0)) {
							SwipeLayout swipeLayout = (SwipeLayout) basketableViewHolder.itemView.findViewById(R.id.swipe_layout);
							swipeLayout.open();
						}
					}
				});
			}

			@Override
			public void onVisit(RewardItem pRewardItem) {
				// The reward title is prefixed with the quantity in the same way as product
				// titles, for example "2 x ".
				String rewardDisplayName = getBasketQuantityText(pBasketable) + pRewardItem.getRewardName();

				basketableViewHolder.txtBasketItemProductTitle.setText(rewardDisplayName);
				basketableViewHolder.txtBasketItemPrice.setText(pRewardItem.getValueText());
				basketableViewHolder.txtBasketItemChoiceDetails.setText("");
				basketableViewHolder.txtBasketItemChoiceDetails.setVisibility(View.GONE);

				StyleHelper.getInstance().setStyledListViewRowSecondaryText(basketableViewHolder.txtBasketItemPrice);
				StyleHelper.getInstance().setStyledTableViewPrimaryText(basketableViewHolder.txtBasketItemProductTitle);

				basketableViewHolder.rl_basketItemContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (mIsEditable && !mIsEditing) {
							SwipeLayout swipeLayout = (SwipeLayout) basketableViewHolder.itemView.findViewById(R.id.swipe_layout);
							swipeLayout.open();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Always false while editing. Otherwise true when live basket is enabled or when the list is
	 * not editable.
	 */
	private boolean displayVoucherAmount() {
		// If Live basket enabled and not editing, then display the amount in list view.
		if (mIsEditing == false && StyleHelper.getInstance().isLiveBasketEnabled() == true) {
			return true;
		} else if (mIsEditable == false && mIsEditing == false) {
			return true;
		}

		return false;
	}

	private void setOutOfStockRow(BasketableViewHolder pBasketableViewHolder) {
		// Runs after handleEditable in the bind, so it hides an edit button that handleEditable
		// may have just shown.
		pBasketableViewHolder.btnEdit.setVisibility(View.GONE);

		pBasketableViewHolder.rl_basketItemContainer.setOutOfStock(true);
		pBasketableViewHolder.txtBasketItemProductTitle.setPaintFlags(pBasketableViewHolder.txtBasketItemProductTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		pBasketableViewHolder.txtBasketItemPrice.setPaintFlags(pBasketableViewHolder.txtBasketItemPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		pBasketableViewHolder.txtBasketItemChoiceDetails.setPaintFlags(pBasketableViewHolder.txtBasketItemChoiceDetails.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * Joins the given descriptions into a single comma separated string,
	 * ending with a period when there is more than one.
	 */
	public static final String getDescription(List<String> items) {
		return getDescription(items, true);
	}

	/**
	 * Joins the given descriptions into a single comma separated string.
	 *
	 * @param items the descriptions to join
	 * @param pPeriod whether to end with a period when there is more than one description
	 * @return the joined description
	 */
	public static final String getDescription(List<String> items, boolean pPeriod) {
		// Example: [] gives "", ["A"] gives "A", and ["A", "B"] with the period gives "A, B.".
		String description = "";

		for (int i = 0; i < items.size(); i++) {
			description = description + items.get(i);
			description = description + ((i < (items.size()-1)) ? ", " : ((items.size() > 1 && pPeriod) ? "." : ""));
		}
		return description;
	}

	/**
	 * Builds a description for each of the given basket items.
	 */
	public static final List<String> getDescriptions(List<BasketItem> items, boolean pPrice) {
		return getDescriptions(items, pPrice, null);
	}

	/**
	 * Builds a description for each of the given basket items.
	 *
	 * @param items the basket items to describe
	 * @param pPrice whether to append the formatted price
	 * @param pDeltaMap optional prices to use instead of the supplementary price
	 * @return the descriptions
	 */
	public static final List<String> getDescriptions(List<BasketItem> items, boolean pPrice, Map<BasketItem, Float> pDeltaMap) {
		// Each item gives one entry. An item whose text fails isValidEntity is dropped, and an
		// item that throws is logged and skipped, so the result can be shorter than the input.
		List<String> ds = new ArrayList<String>();

		for (int i = 0; i < items.size(); i++) {

			BasketItem item = items.get(i);

			try {

				String descriptionQualifier = "";

				//Add 'No' to the description if the item was de-selected by the user
				if (item.getQuantity() == -1) {
					descriptionQualifier += ("No ");
				}

				// default to display name.
				String displayName = item.getDisplayRecord() != null ? item.getDisplayRecord().getDisplayName() : item.itemName;

				descriptionQualifier += displayName;

				if (pPrice) {
					boolean hasDelta = ((pDeltaMap != null) && pDeltaMap.containsKey(item));
					// A price in the delta map replaces the supplementary price from ChoiceUtil
					// for that item.
					float price = hasDelta ? pDeltaMap.get(item) : ChoiceUtil.getSupplementaryPrice(item);
					descriptionQualifier += " " + ChoiceUtil.getFormatPrice(price, true);
				}

				if (iOrderClient.isValidEntity(descriptionQualifier)) {
					ds.add(descriptionQualifier);
				}
			} catch (Exception ex) {

				Log.e("TXD/API", ex.getMessage());
			}
		}
		return ds;
	}

	/**
	 * Collects all the leaf items below the given item.
	 *
	 * @param collector the list receiving the leaf items
	 * @param item the item to start from
	 */
	public static final void collect(List<BasketItem> collector, BasketItem item) {
		// Attaches the current DAO session so getChildren can resolve each item's children through
		// it.
		item.__setDaoSession(Accessor.getCurrent().getDaoSession());

		List<BasketItem> children = item.getChildren();
		// Items with no children are leaves. If the starting item has no children, it adds itself.
		if (children.size() > 0) {
				for(BasketItem i : children) {
					collect(collector, i);
				}
		} else {
			collector.add(item);
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

		Log.d("TXD/API8", "bind holder");
		// Only one holder type is created, so this check always holds for holders made by this
		// adapter.
		if (holder instanceof BasketableViewHolder) {

			final BasketableViewHolder basketableViewHolder = (BasketableViewHolder) holder;

			final IBasketableVisitor.Basketable basketable = getItem(position);

			// The order matters: header first, then the editing controls, then details. The
			// details step sets the final price visibility and may hide the edit button on
			// out-of-stock rows.
			handleCourseDeclaration(basketable, position, basketableViewHolder);
			handleEditing(basketable, position, basketableViewHolder, mIsEditing);
			handleDetails(basketable, basketableViewHolder);
		}
	}

	private void onUpdateBasketGroupTitle(final BasketableViewHolder pViewHolder, IBasketableVisitor.Basketable pBasketable) {
		// True when the current basket has a non-empty response id. Voucher and reward headers
		// then use the applied wording.
		final boolean hasResponse = Accessor.getCurrent().getCurrentBasket() != null && Accessor.getCurrent().getCurrentBasket().basketResponseId != null && Accessor.getCurrent().getCurrentBasket().basketResponseId.length() > 0;
		pBasketable.onVisited(new IBasketableVisitor() {
			
			@Override
			public void onVisit(DaoVoucher pBasketVoucher) {

				String  courseTitle = isMyOrderScreen() ? "Vouchers" : (hasResponse ? VOUCHERS_APPLIED : pBasketVoucher.getBasketGroupName());

				courseTitle = StyleHelper.getInstance().transformString(courseTitle, StyleHelper.getInstance().getListViewHeaderTextTransformation());

				// Headers read as name plus count, for example "Starters (3)", with the count
				// taken from mCourseCountsMap.
				pViewHolder.txtBasketItemCourseTitle.setText(String.format("%s (%s)", courseTitle, mCourseCountsMap.get(pBasketable.getBasketGroupId())));
			}
			
			@Override
			public void onVisit(BasketItem pBasketItem) {

				// Basket items with a negative group id get an "Other" header with no count.
				if (pBasketable.getBasketGroupId() > -1) {
					String  basketGroupName = StyleHelper.getInstance().transformString(pBasketable.getBasketGroupName(), StyleHelper.getInstance().getListViewHeaderTextTransformation());

					pViewHolder.txtBasketItemCourseTitle.setText(String.format("%s (%s)", basketGroupName, mCourseCountsMap.get(pBasketable.getBasketGroupId())));
				} else {
					pViewHolder.txtBasketItemCourseTitle.setText(StyleHelper.getInstance().transformString("Other", StyleHelper.getInstance().getListViewHeaderTextTransformation()));
				}
			}

			@Override
			public void onVisit(RewardItem pRewardItem) {
				String  courseTitle = isMyOrderScreen() ? StyleHelper.getInstance().getPluralLoyaltyRewardPhrase() : (hasResponse ? StyleHelper.getInstance().getPluralLoyaltyRewardPhrase() + " applied" : pRewardItem.getBasketGroupName());

				courseTitle = StyleHelper.getInstance().transformString(courseTitle, StyleHelper.getInstance().getListViewHeaderTextTransformation());

				pViewHolder.txtBasketItemCourseTitle.setText(String.format("%s (%s)", courseTitle, mCourseCountsMap.get(pBasketable.getBasketGroupId())));
			
			}
		});
		pViewHolder.txtBasketItemCourseTitle.setVisibility(View.VISIBLE);

		StyleHelper.getInstance().setStyledPlainListViewHeader(pViewHolder.txtBasketItemCourseTitle);
	}
	
	/**
	 * With icons disabled the display name is used directly. Otherwise the title is set when
	 * StyleHelper calls back with the styled spannable.
	 */
	private final void onUpdateTitle(final BasketableViewHolder pBasketableViewHolder, final IBasketableVisitor.Basketable pBasketItem, final DisplayRecord pDisplayRecord) {
		if(isDisableProductIcon()) {
			onUpdateTitle(pBasketableViewHolder, pBasketItem, pDisplayRecord.getDisplayName());
		} else {
			StyleHelper.getInstance().onRequestSpannableWithDrawables(mContext, pDisplayRecord, new StyleHelper.IStylizer<String>() {
				@Override
				public String stylize(String pInput) {
					return StyleHelper.getInstance().applyStyledTableViewPrimaryTextTransformation(pInput);
				}
			}, new StyleHelper.ISpannableListener() {
				@Override
				public final void onSpannableCreated(Spanned sequence) {
					onUpdateTitle(pBasketableViewHolder, pBasketItem, sequence);
				}
			});
		}
	}
	
	private final void onUpdateTitle(BasketableViewHolder pBasketableViewHolder, IBasketableVisitor.Basketable pBasketItem, String pDisplayName) {
		// An empty display name gives an empty title, without the quantity prefix.
		String productTitle = pDisplayName.length() > 0 ?  getBasketQuantityText(pBasketItem) + pDisplayName : "";

		pBasketableViewHolder.txtBasketItemProductTitle.setText(productTitle);
		StyleHelper.getInstance().setStyledTableViewPrimaryText(pBasketableViewHolder.txtBasketItemProductTitle);
	}
	
	private final void onUpdateTitle(BasketableViewHolder pBasketableViewHolder, IBasketableVisitor.Basketable pBasketItem, Spanned pSpannable) {
		String basketQuantityText = getBasketQuantityText(pBasketItem);
		StyleHelper.getInstance().setStyledTableViewPrimaryText(pBasketableViewHolder.txtBasketItemProductTitle);
		
		// Concatenating keeps the spans of the styled name after the plain quantity prefix.
		CharSequence spannableName = TextUtils.concat(new SpannableString(basketQuantityText), pSpannable);
		pBasketableViewHolder.txtBasketItemProductTitle.setText(spannableName, TextView.BufferType.SPANNABLE);
	}
	
	private String getBasketQuantityText(IBasketableVisitor.Basketable pBasketItem) {
		// Example: a quantity of 2 gives "2 x ". Zero or negative quantities give no prefix.
		return pBasketItem.getQuantity() > 0 ? pBasketItem.getQuantity() + " x " : "";
	}
	
	public boolean isDisableProductIcon() {
		return mDisableProductIcon;
	}

	public void setDisableProductIcon(boolean pDisableProductIcon) {
		mDisableProductIcon = pDisableProductIcon;
	}
	
	public boolean isOrderScreen() {
		return isOrderScreen;
	}

	public void setisOrderScreen(boolean pisOrderScreen) {
		this.isOrderScreen = pisOrderScreen;
	}

	public boolean isMyOrderScreen() {
		return isMyOrderScreen;
	}

	public void setMyOrderScreen(boolean pIsMyOrderScreen) { this.isMyOrderScreen = pIsMyOrderScreen; }

	@Override
	public int getItemCount() {
		return mBasketables.size();
	}

	public IBasketableVisitor.Basketable getItem(int pPosition) {
		return mBasketables.get(pPosition);
	}

	/**
	 * Does not rebind. Call notifyDataSetChanged or setIsEditing for the change to show on rows
	 * that are already bound.
	 */
	public void setIsEditable(boolean pIsEditable) {
		mIsEditable = pIsEditable;
	}

	/**
	 * Rebinds every row, because each row's controls, price visibility and swipe state depend on
	 * this flag.
	 */
	public void setIsEditing(boolean pIsEditing) {
		mIsEditing = pIsEditing;
		notifyDataSetChanged();
	}

	private final boolean isSuppressQuantityCalculation() {
		return mSuppressQuantityCalculation;
	}
}
