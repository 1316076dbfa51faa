/*
 * Shows one past order that arrives as a parcelled Basket in the intent, and lets the user add
 * that order's items to an order-and-pay basket. onCreate reattaches the current DAO session to
 * the unparcelled items, vouchers and rewards. It then resolves the order's venue and locale and
 * fills in the item lists, venue block, QR code, table or timeslot row, payment row, tip rows and
 * total. The reorder button may show a confirmation dialog, then calls reorderItems, which clears
 * line ids, stores items through addBasketItem and appends them to reorderBasket before going back
 * to the venue menu or selecting the venue. orderLocale must be set before setTipRows and the
 * total are formatted, and reorderBasket is fetched once in onCreate and shared by the click
 * handlers.
 */
package com.obtavo.txdvenues;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ixvonor.analytics.TXDAnalytics;
import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.BasketItemDao;
import com.ixvonor.data.Course;
import com.ixvonor.data.DaoVoucher;
import com.ixvonor.data.RewardItem;
import com.ixvonor.data.Venue;
import com.ixvonor.fragment.venue.TimeslotsFragment;
import com.ixvonor.utilities.RootDialogHandler;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.adapters.BasketableListAdapter;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;
import com.obtavo.util.DividerItemDecoration;
import com.obtavo.util.PayPalUrlCreator;
import com.obtavo.util.QRCodeEncoder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserOrderActivity extends BaseActivity {
	/**
	 * Intent extra key for the Parcelable Basket; if the extra is missing or unreadable, userOrder
	 * stays null and the screen closes before inflating a layout.
	 */
	public static final String INTENTKEY_ORDER_BASKET = "INTENTKEY_ORDER_BASKET";
    
    /**
     * The order being displayed; every line after the early return in onCreate assumes it is
     * non-null.
     */
    protected Basket userOrder;
	protected Venue orderVenue;
	/**
	 * Locale used to format every currency amount here: the order's venue locale, or the current
	 * venue's locale when the order venue is unknown.
	 */
	protected Locale orderLocale;
	
	protected TextView tv_tableNumberLabel;
    
	protected RecyclerView rv_basketItems;
	protected BasketableListAdapter adaBasketItems;
	protected RecyclerView rv_rewardsItems;
	protected BasketableListAdapter adaRewardsItems;
	protected RecyclerView rv_voucherItems;
	protected BasketableListAdapter adaVoucherItems;

	/**
	 * Order-and-pay basket for the order's sales area; Clear Basket empties it and reorderItems
	 * appends to it.
	 */
	protected Basket reorderBasket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
            if (bundle.containsKey(INTENTKEY_ORDER_BASKET)) {
                try {
                    // If getParcelable throws, userOrder stays null and the screen closes below;
                    // an exception inside the loops instead leaves userOrder set with only some
                    // children reattached.
                    this.userOrder = bundle.getParcelable(INTENTKEY_ORDER_BASKET);
                    
                    // if Parcel stored a DAO object, reinitialize session
                    for (BasketItem basketItem : this.userOrder.getItems()) {
                        // Each of the three collections gets the accessor's current session, so
                        // DAO-backed calls made on them later in this screen go through that
                        // session.
                        basketItem.__setDaoSession(getAccessor().getDaoSession());
                    }
                    for (DaoVoucher daoVoucher : this.userOrder.getVouchers()) {
                        daoVoucher.__setDaoSession(getAccessor().getDaoSession());
                    }
                    for (RewardItem rewardItem : this.userOrder.getRewards()) {
                        rewardItem.__setDaoSession(getAccessor().getDaoSession());
                    }
                    
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // if there's no basket, close this screen
        if (this.userOrder == null) {
            // finish runs before setContentView, and the return stops the rest of onCreate from
            // dereferencing the null order.
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out);
            return;
        }
        
        setContentView(R.layout.activity_userorder);
        
        TXDAnalytics.getInstance().screenView(this, "User Previous Order Detail");

		setSupportActionBar((Toolbar) $(R.id.toolbar));

		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		catch (Exception e) {
			// without the action bar button the other ways of exiting
			// (physical back) still work
			e.printStackTrace();
		}

		String orderTimeStr = null;
		if (userOrder.orderTimeStamp != null) {
			// A fixed UK locale keeps month abbreviations independent of the device; the pattern
			// gives day without a leading zero, short month, four-digit year and 24-hour time.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "d MMM yyyy HH:mm", Locale.UK );
			orderTimeStr = simpleDateFormat.format(userOrder.orderTimeStamp);
		}

		// The subtitle is null when the order has no timestamp.
		setBarTitle(String.format("Order #%s", userOrder.accountNumber), orderTimeStr);

		// May be null; then the venue block and reorder button are hidden and the PayPal link gets
		// an empty venue name and currency code.
		orderVenue = Accessor.getCurrent().getVenueById(userOrder.venueID);
		// An order from a venue not stored here is priced in the current venue's locale.
		orderLocale = (orderVenue != null ? orderVenue : Accessor.getCurrent().getCurrentVenue()).getVenueLocale();

		// the order & pay basket that reordered items are added to
		this.reorderBasket = Accessor.getCurrent().getOrderAndPayBasket(userOrder.getSalesAreaId());
		// Debug trace of the basket that reorders will go into.
		Log.d("TXD/API", "reorder basket now has id "+this.reorderBasket.getId()+" and type "+this.reorderBasket.getOrderType());
        
        View mainlayout = findViewById(R.id.mainlayout);
		StyleHelper.getInstance().setStyledViewBackground(mainlayout);

		rv_basketItems = (RecyclerView) $(R.id.rv_basketItems);
		// The item list is always built; the voucher and reward lists below are built only when
		// they have entries, and their whole section is hidden otherwise.
		setBasketableList(rv_basketItems, adaBasketItems, userOrder.getItems());

		this.tv_tableNumberLabel = (TextView) $(R.id.tv_tableNumberLabel);
		// Builds the label from the configured table phrase, e.g. a phrase of "Table" gives "Table
		// Number"; updateTableNumberRow replaces it with the timeslot name for click-and-collect
		// orders that have a slot.
		this.tv_tableNumberLabel.setText(String.format("%s Number", StyleHelper.getInstance().getTablePhrase()));

		rv_voucherItems = (RecyclerView) this.findViewById(R.id.rv_voucherItems);
		if (userOrder.getVouchers().isEmpty()) findViewById(R.id.ll_userOrderVoucherItems).setVisibility(View.GONE);
        else {
        	findViewById(R.id.ll_userOrderVoucherItems).setVisibility(View.VISIBLE);
			setBasketableList(rv_voucherItems, adaVoucherItems, userOrder.getVouchers());
        }

		rv_rewardsItems = (RecyclerView) this.findViewById(R.id.rv_rewardsItems);
        if (userOrder.getRewards().isEmpty()) findViewById(R.id.ll_userOrderRewardsItems).setVisibility(View.GONE);
        else {
        	findViewById(R.id.ll_userOrderRewardsItems).setVisibility(View.VISIBLE);
			setBasketableList(rv_rewardsItems, adaRewardsItems, userOrder.getRewards());
        }

        // order venue
		LinearLayout ll_venueContainer = (LinearLayout) this.findViewById(R.id.ll_venueContainer);
		StyleHelper.getInstance().setStyledMenuProductRow(ll_venueContainer, false);

		// The name and address are filled in only for a known venue; otherwise the whole container
		// is hidden.
		if (orderVenue != null) {
            ll_venueContainer.setVisibility(View.VISIBLE);
			TextView tv_venueName = (TextView) $(R.id.tv_venueName);
			tv_venueName.setText(orderVenue.getName());
			StyleHelper.getInstance().setStyledTableViewPrimaryText(tv_venueName);
            
			TextView tv_venueAddressLines = (TextView) $(R.id.tv_venueAddressLines);
			tv_venueAddressLines.setText(orderVenue.getAddressString());
			StyleHelper.getInstance().setStyledTableViewRowDetailTitle(tv_venueAddressLines);
        }
		else {
			ll_venueContainer.setVisibility(View.GONE);
		}

        // qr & order code
        ImageView imgOrderQRCode = (ImageView) $(R.id.img_orderQRCode);
        TextView tvOrderQRCode = (TextView) $(R.id.tv_orderQRCode);
        
        String orderCode = userOrder.moaOrderIdentifier;
        // Without an order identifier, the QR image and code text keep their layout defaults.
        if (orderCode != null) {
            QRCodeEncoder qrCodeEncoder;
            // Encodes the identifier as a plain-text QR code, with 320 passed as the image
            // dimension.
            qrCodeEncoder = new QRCodeEncoder(orderCode, null, QRCodeEncoder.TEXT_TYPE,
                    BarcodeFormat.QR_CODE.toString(), 320);
            try {
                Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                imgOrderQRCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            tvOrderQRCode.setText(orderCode);
        }


        // order details rows
		LinearLayout ll_userOrderDetails = (LinearLayout) $(R.id.ll_userOrderDetails);
        LinearLayout ll_userOrderQRCode = (LinearLayout) $(R.id.ll_userOrderQRCode);
		StyleHelper.getInstance().setStyledMenuProductRow(ll_userOrderDetails, false);
        StyleHelper.getInstance().setStyledMenuBorderRow(ll_userOrderQRCode);
		StyleHelper.getInstance().styleSeparators(ll_userOrderDetails, "setBackgroundColor=tableView.row.separatorColor");

		// True exactly when the order carries a non-null table number.
		boolean hasTableNumber = userOrder.getTableNumber() != null ? true : false;
		// The row content depends on the ordering mode; see updateTableNumberRow.
		updateTableNumberRow(hasTableNumber, userOrder.getOrderMode());
        
		TextView tv_paidBy = (TextView) $(R.id.tv_paidBy);
		RelativeLayout rl_paidBy_row = (RelativeLayout) this.findViewById(R.id.rl_paidBy_row);

		StyleHelper.getInstance().setStyledListViewRowSecondaryText((TextView)$(R.id.tv_paidBy));

        // paymentMethod must be non-null here; an empty string hides the paid-by row.
        if (userOrder.paymentMethod.length() > 0) {
        	rl_paidBy_row.setVisibility(View.VISIBLE);
			tv_paidBy.setText(userOrder.paymentMethod);
        }
        else {
        	rl_paidBy_row.setVisibility(View.GONE);
        }

		StyleHelper.getInstance().setStyledTableViewPrimaryText((TextView) $(R.id.tv_paidByLabel));

		TextView tv_totalCost = (TextView) $(R.id.tv_totalCost);
		StyleHelper.getInstance().setStyledListViewRowSecondaryText(tv_totalCost);

		StyleHelper.getInstance().setStyledTableViewPrimaryText((TextView) $(R.id.tv_totalCostLabel));

        // total cost
        final String totalAmount;
		// Formats the grand total as currency in the order's locale, e.g. 12.5 in a UK locale
		// becomes "£12.50".
		totalAmount = NumberFormat.getCurrencyInstance(orderLocale).format(userOrder.grandTotal);
		tv_totalCost.setText(totalAmount);

		// Runs after orderLocale is set because it formats the subtotal and tip with it; it adds
		// nothing when the tip is zero or less.
		setTipRows();

        LinearLayout ll_userOrderBasketItems = (LinearLayout) $(R.id.ll_userOrderBasketItems);
		StyleHelper.getInstance().setStyledMenuProductRow(ll_userOrderBasketItems, false);

        LinearLayout ll_userOrderVoucherItems = (LinearLayout) $(R.id.ll_userOrderVoucherItems);
		StyleHelper.getInstance().setStyledMenuProductRow(ll_userOrderVoucherItems, false);

        LinearLayout ll_userOrderRewardsItems = (LinearLayout) $(R.id.ll_userOrderRewardsItems);
		StyleHelper.getInstance().setStyledMenuProductRow(ll_userOrderRewardsItems, false);

		Button btnReorderItems = (Button) findViewById(R.id.btnReorderItems);
		StyleHelper.getInstance().setStyledButton(btnReorderItems);

        // The reorder button is hidden for ordering modes that report they do not support
        // reordering, and for an order from a venue not stored here, which cannot be selected.
        if (!userOrder.getOrderMode().isReOrderingSupported() || orderVenue == null) {
            btnReorderItems.setVisibility(View.GONE);
        }

		getAccessor().getPreferences();

		// re-orders items from the current order
		btnReorderItems.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			    TXDAlertDialogBuilder alertDialogBuilder = new TXDAlertDialogBuilder(UserOrderActivity.this);
				// The button is hidden when orderVenue is null, so this handler only runs with a
				// venue and getName has one to read.
				alertDialogBuilder.setTitle(String.format("It looks like you already have items in your basket at %s", orderVenue.getName()))
				.setMessage("Would you like to add to your basket or would you like to clear basket and order?");

				// Clear Basket empties reorderBasket before adding the order's items; Add to
				// Basket keeps existing items and appends to them.
				alertDialogBuilder.setNeutralButton("Clear Basket", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reorderBasket.emptyBasket();
						reorderItems();
					}
				});

				alertDialogBuilder.setPositiveButton("Add to Basket", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reorderItems();
					}
				});


				// If there's nothing in the basket, don't prompt; just reorder
				if (reorderBasket.getItems().size() > 0) {
				    StyleHelper.getInstance().styleAlert(alertDialogBuilder);
					// The dialog is only shown when the basket already holds items; either button
					// then calls reorderItems.
					RootDialogHandler.getSingleton().show(UserOrderActivity.this, alertDialogBuilder.create());

				} else {
					reorderItems();
				}
			}
		});

        final Button btnSplitPaypal = (Button) findViewById(R.id.btnSplitPaypal);
		TextView textViewPayPalHint = (TextView) findViewById(R.id.textViewPayPalHint);
        
        // The split button appears only when styling enables it and the order total is non-zero,
        // although the click listener below is attached in every case.
        if (StyleHelper.getInstance().isSplitWithPayPalVisible() && !isZeroPricedOrder()) {
            btnSplitPaypal.setVisibility(View.VISIBLE);
            StyleHelper.getInstance().setStyledButtonBackgroundImage(btnSplitPaypal,
                    getResources().getDrawable(R.drawable.splitwithpaypal_default),
                    getResources().getDrawable(R.drawable.splitwithpaypal_active));

			// The hint frame stays hidden unless a non-empty description is configured.
			if (StyleHelper.getInstance().getSplitPaypalDescriptionText().length() > 0) {
				textViewPayPalHint.setText(StyleHelper.getInstance().getSplitPaypalDescriptionText());
				StyleHelper.getInstance().setStyledTableViewRowDetailTitle(textViewPayPalHint, false);
				FrameLayout paypalHintFrame = (FrameLayout) findViewById(R.id.framelayoutpaypalHint);
				paypalHintFrame.setVisibility(View.VISIBLE);
			}
        }
        btnSplitPaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the locale-formatted total string, currency symbol included, rather than
                // a raw number.
                String orderTotal = totalAmount;
                String venueName = "";
                String currencyCode = "";
                if (orderVenue != null) {
                    venueName = orderVenue.getName();
                    currencyCode = orderVenue.getCurrencyCode();
                }
                // The PayPal account comes from string resources, and the device argument is
                // always empty.
                String account = getResources().getString(R.string.settings_paypal_url);
				String whichDevice = "";

                openWebPageActivity(PayPalUrlCreator.createUrlSplitPayPal(account, orderTotal, venueName, currencyCode, whichDevice));
            }
        });
	}
    // true when the order's grand total is zero
    private boolean isZeroPricedOrder() {
        // Uses an exact comparison, so a total of 0.00 counts as zero; this check is used only to
        // hide the PayPal split button.
        return userOrder.grandTotal.doubleValue() == 0;
    }
	/**
	 * When the tip is positive, this shows a subtotal row from basketTotal and a tip row, each
	 * with its separator. For example, a basketTotal of 20 and a tip of 2 give "£20.00" and
	 * "£2.00" in a UK locale, while the total row keeps grandTotal. Otherwise, the rows keep their
	 * layout state.
	 */
	private void setTipRows() {
		if (userOrder.tip > 0) {
			RelativeLayout subTotalRow = (RelativeLayout) findViewById(R.id.rl_subTotal_row);
			subTotalRow.setVisibility(View.VISIBLE);
			TextView tv_subTotal = (TextView) findViewById(R.id.tv_subtotal);
			TextView tv_subTotalLabel = (TextView) findViewById(R.id.tv_subtotalLabel);
			tv_subTotal.setText(NumberFormat.getCurrencyInstance(orderLocale).format(userOrder.basketTotal));
			tv_subTotalLabel.setText("Subtotal");
			StyleHelper.getInstance().setStyledListViewRowSecondaryText(tv_subTotal);
			StyleHelper.getInstance().setStyledTableViewPrimaryText(tv_subTotalLabel);
			findViewById(R.id.subtotal_separator).setVisibility(View.VISIBLE);

			RelativeLayout tipRow = (RelativeLayout) findViewById(R.id.rl_tip_row);
			tipRow.setVisibility(View.VISIBLE);
			TextView tv_tip = (TextView) $(R.id.tv_tip);
			TextView tv_tipLabel = (TextView) $(R.id.tv_tipLabel);
			tv_tip.setText(NumberFormat.getCurrencyInstance(orderLocale).format(userOrder.tip));
			tv_tipLabel.setText("Tip");
			StyleHelper.getInstance().setStyledListViewRowSecondaryText(tv_tip);
			StyleHelper.getInstance().setStyledTableViewPrimaryText(tv_tipLabel);
			findViewById(R.id.tip_separator).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sets up a read-only order-screen list with vertical dividers; nested scrolling is turned off
	 * so the list moves with the page instead of scrolling on its own.
	 */
	private void setBasketableList(RecyclerView recyclerView, BasketableListAdapter adapter, List basketItems) {
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0, false, true));
		adapter = new BasketableListAdapter(this, null, null, null, true, false);
		adapter.setMyOrderScreen(true);
		adapter.setIsEditable(false);
		adapter.setDisableProductIcon(true);
		adapter.setisOrderScreen(true);
		if (orderVenue != null) adapter.setVenue(orderVenue);
		// Copies the source collection into a new list, so the adapter does not hold the order's
		// own list object.
		List basketables = new ArrayList(0);
		basketables.addAll(basketItems);
		adapter.setBasketables(basketables);
		recyclerView.setAdapter(adapter);
	}

    /**
     * Clears the line IDs on the cloned item.
     */
    private static final void onClearLineIds(BasketItem item) {
        // Recurses depth-first, so every descendant gets the current session and a line id of 0,
        // not just the top-level item.
        item.__setDaoSession(Accessor.getCurrent().getDaoSession());
        if (item.getChildren() != null && item.getChildren().size() > 0) {
            for (BasketItem child : item.getChildren()) {
                onClearLineIds(child);
            }
        }
        item.lineId = 0L;
    }
    
    /**
     * Adds the order's items to the reorder basket.
     */
	public void reorderItems() {		

        // Switches the app to order-and-pay before any items are added to that basket.
        Accessor.getCurrent().setOrderingMode(Basket.EOrderingMode.ORDER_AND_PAY);

		for (BasketItem item : userOrder.getItems()) {
			// clear the line ids of items added to the basket
			onClearLineIds(item);
            
			// only add non-promotion items to the basket
			if (item.promotionId == 0L) {
                // Each copied item is given the reorder basket's id and a fresh date, plus its
                // course sort order when the course row exists.
                item.setBasketId(this.reorderBasket.getId());
                item.setDateAdded(new Date());
                // load returns null when no course has this id, which the check below handles.
                Course course = this.getAccessor().getDaoSession().getCourseDao().load(item.getCourseId());
                if (course != null) {
                    item.setCourseSortOrder(course.getSortOrder());
                }
                
                // items with a basket group id are stored to the database
                if (item.getBasketGroupId() > -1) {
                    // Items whose basket group id is -1 or lower are not inserted, but they still
                    // go into the in-memory list on the next line.
                    this.addBasketItem(item);
                }
                
				// Every non-promotion item is added to the in-memory basket, whether or not it was
				// stored.
				this.reorderBasket.getItems().add(item);
			}
		}
		
		// show the new items in the order & pay
		Log.d("TXD/API", "reorder basket now has " + this.reorderBasket.getItems().size());
        
        // Clears the DAO session after the inserts and then clears the current basket before
        // navigating.
        Accessor.getCurrent().getDaoSession().clear();
		getAccessor().clearCurrentBasket();
		// When the order's sales area is already current, the app returns straight to
		// VenueActivity's menu with BasketActivity set to auto-launch; CLEAR_TOP brings an
		// existing VenueActivity to the top. Otherwise the order's venue and sales area are
		// selected.
		if (getAccessor().getCurrentSalesArea() != null && getAccessor().getCurrentSalesArea().getId().longValue() == reorderBasket.getSalesAreaId().longValue()) {
			Intent intent = new Intent(this, VenueActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("fragment", "menuList");
			intent.putExtra("autolaunch", "BasketActivity");
	        startActivity(intent);
	        this.finish();
		}
		else {
			selectVenue(this.orderVenue, this.reorderBasket.getSalesAreaId());
		}
	}
    
    /**
     * Adds a BasketItem to the database. Note that sub-items are
     * always added to the database, even if in a portion choice
     * group.
     */
    public BasketItem addBasketItem(BasketItem item) {
        // Stores the item and, recursively, all of its children; each child gets the parent's
        // newly assigned id before it is inserted.
        BasketItemDao basketItemDao = Accessor.getCurrent().getDaoSession().getBasketItemDao();
        
		item.setDateAdded(new Date());
        
        // An item in a portion choice group is detached from its display record before insert.
        if (item.getPortionChoiceGroupDisplayId() != null) {
            // detach the item from its display record
            item.setDisplayRecordUId(null);
            item.setDisplayRecord(null);
        }
        // Clearing the id first makes insert create a new row; the id that insert returns is then
        // written back onto the item.
        item.setId(null);
        item.setId(basketItemDao.insert(item));
        
        for (BasketItem child : item.getChildren()) {
            child.setParentId(item.getId());
			child.setDateAdded(new Date());
            this.addBasketItem(child);
        }
        // Runs only after every child has been inserted under the new parent id.
        item.resetChildren();
        
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen with its own slide animation; super is still called for
        // every item.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_forward_positive);
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Converts dp to pixels using the default display's density, adding 0.5 so the cast rounds to
     * the nearest pixel: a density of 1.5 and 15 dp give 22.5 + 0.5, which is 23.
     */
    public static int dp2px(Context context, int dp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return (int) (displayMetrics.density * dp + 0.5f);
    }
    
    /**
     * Fills the shared table-number row according to the mode: a table number for order-and-pay,
     * or a friendly timeslot for click-and-collect; other modes leave it unchanged apart from
     * styling.
     */
    public void updateTableNumberRow (boolean hasTableNumber, Basket.EOrderingMode mode) {

        RelativeLayout rl_tableNumber_row = (RelativeLayout) this.findViewById(R.id.rl_tableNumber_row);
        TextView tv_tableNumber = (TextView) this.findViewById(R.id.tv_tableNumber);
        TextView tv_tableNumberLabel = (TextView) this.findViewById(R.id.tv_tableNumberLabel);

        switch(mode){
            case ORDER_AND_PAY:
                // An order-and-pay order without a table number hides the row.
                if (!hasTableNumber) {
                    rl_tableNumber_row.setVisibility(View.GONE);
                }
                else {
                    tv_tableNumber.setText(userOrder.getTableNumber());
                }

                break;
            case CLICK_AND_COLLECT:

                // Without a timeslot, the row keeps the table label set in onCreate.
                if(userOrder.getTimeSlot() != null) {
                    tv_tableNumberLabel.setText(StyleHelper.getInstance().getTimeslotFriendlyName());
                    Date formattedDate = null; // "2016-08-29"
                    Date timeStampDate; // "2016-08-29T12:24:00Z"
                    try {
                        // A failed parse breaks out of the switch, so the styling calls at the end
                        // still run.
                        timeStampDate = TimeslotsFragment.FORMAT_DATE_ISO_8601_TZ.parse(userOrder.getTimeSlot());
                    } catch (ParseException e) {
                        // An unreadable timeslot leaves the row without a time.
                        break;
                    }
                    // Formatting to yyyy-MM-dd and parsing back removes the time of day, so the
                    // comparison below works on days.
                    String formattedDateString = TimeslotsFragment.FORMAT_DATE_yyyy_MM_dd.format(timeStampDate);
                    try {
                        formattedDate = TimeslotsFragment.FORMAT_DATE_yyyy_MM_dd.parse(formattedDateString);
                    } catch (ParseException e) {
                        formattedDate = null;
                    }

                    // The millisecond gap between the slot's day and the coerced current date,
                    // which getFriendlyDate uses to choose its wording.
                    long dateDiff = formattedDate.getTime() - TimeslotsFragment.getCoercedDate(new Date()).getTime();

                    tv_tableNumber.setText(
                            TimeslotsFragment.getFriendlyDate(timeStampDate
                                    , dateDiff
                                    , true // Include Day
                                    , true // Include Month
                                    , false // Include Year
                            )
                    );
                    // The time display follows the device's 12- or 24-hour setting.
                    StyleHelper.getInstance().setStyledTimeslot(tv_tableNumber,
                            false, // numberOnly
                            true, // includeTimeAmPm
                            false,
                            DateFormat.is24HourFormat(getApplicationContext())
                    );
                }

                break;
        }
        // Applied in every mode, including after a timeslot parse failure.
        StyleHelper.getInstance().setStyledListViewRowSecondaryText(tv_tableNumber);
        StyleHelper.getInstance().setStyledTableViewPrimaryText(tv_tableNumberLabel);
    }

}
