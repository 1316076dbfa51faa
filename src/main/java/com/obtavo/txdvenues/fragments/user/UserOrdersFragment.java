/*
 * Fetches the signed-in user's orders each time the view is created and turns each JSON order into
 * a Basket in mOrders. That list is bound to a two-line ListView, and a tap sends the chosen
 * Basket to UserOrderActivity. Both API callbacks clear mOrders before calling showOrders, so a
 * reply never adds to an earlier list. The empty view then carries either fixed strings or the
 * server error's title and message. Each row looks up its order's venue through the Accessor to
 * format the total and show the venue name.
 */
package com.obtavo.txdvenues.fragments.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonor.analytics.TXDAnalytics;
import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.data.Basket;
import com.ixvonor.data.Venue;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.TXDApplication;
import com.obtavo.txdvenues.UserOrderActivity;
import com.obtavo.txdvenues.fragments.BaseFragment;
import com.obtavo.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * My Orders: the signed-in user's past orders from the server, newest first; one opens in
 * UserOrderActivity. The venue screen shows it for its "myOrders" extra.
 */
public class UserOrdersFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /** Boolean extras of the venue screen after a payment: ask for a rating, share the order. */
    public static final String OPEN_RATING_INTENT = "OPEN_RATING_INTENT";
    public static final String OPEN_SHARE_INTENT = "OPEN_SHARE_INTENT";

    /**
     * Shared by the API callbacks, the adapter and onItemClick. The adapter is built on this same
     * list, so a clicked position indexes it directly.
     */
    private final List<Basket> mOrders = new ArrayList<>();
    private ListView mOrdersList;
    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View lView = pInflater.inflate(R.layout.fragment_user_orders, pContainer, false);
        mOrdersList = lView.findViewById(R.id.lv_userOrders);
        mOrdersList.setOnItemClickListener(this);
        mEmptyView = lView.findViewById(R.id.rl_emptyView);
        // Hidden once here; showOrders only sets the empty view's texts, so the button stays
        // hidden.
        mEmptyView.findViewById(R.id.btn_emptyView).setVisibility(View.GONE);
        TXDAnalytics.getInstance().screenView(getActivity(), "User Previous Orders");
        try {
            // A new request starts on every onCreateView, and its callbacks write to the views
            // found just above.
            TXDApplication.getInstance().getIOrderClient().getUserOrders(new ApiCallback<JSONObject>() {
                @Override
                public void onRequestResult(iOrderClient pClient, ApiResponse pApiResponse, JSONObject pReply) {
                    mOrders.clear();
                    try {
                        // A JSONException from one order ends the loop, keeping only the orders
                        // parsed before it; the list is still shown below.
                        for (JSONObject lOrder : Util.arrayJSONToList(pReply.optJSONArray("orders"))) {
                            mOrders.add(Basket.createOrderBasket(lOrder));
                        }
                    } catch (JSONException e) {
                        Log.e("TXD/API", "Unreadable order: " + e.getMessage());
                    }
                    // Empty-state texts for a successful reply with no orders; they become visible
                    // only if mOrders ended up empty.
                    showOrders(getString(R.string.user_orders_empty_title), getString(R.string.user_orders_empty_subtitle));
                }

                @Override
                public void onRequestFailed(JSONObject pReply, ApiError pApiError) {
                    // Cleared so that a failed reload shows the empty view with the error instead
                    // of the previous orders.
                    mOrders.clear();
                    showOrders(pApiError.getTitle(), pApiError.getMessage());
                }
            });
        } catch (JSONException e) {
            // Only a JSONException thrown while making the request lands here. No adapter is set
            // and showOrders is not called.
            Log.e("TXD/API", "getUserOrders: " + e.getMessage());
        }
        return lView;
    }

    /**
     * Lists the orders, or shows the empty view with the title and message when there are none.
     */
    private void showOrders(String pEmptyTitle, String pEmptyMessage) {
        // A new adapter on every call, backed directly by mOrders. text1 gets the number and
        // total; text2 gets the date and venue.
        mOrdersList.setAdapter(new ArrayAdapter<Basket>(mOrdersList.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, mOrders) {
            @Override
            public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
                View lRow = super.getView(pPosition, pConvertView, pParent);
                // Each row looks up its venue through Accessor. For example, account number 1042
                // and grandTotal 22.5 at a venue whose locale is en_GB give the text1 "Order #1042
                // £22.50".
                Basket lOrder = getItem(pPosition);
                // As on the order's own screen, the order's venue is one the app has.
                Venue lVenue = Accessor.getCurrent().getVenueById(lOrder.venueID);
                ((TextView) lRow.findViewById(android.R.id.text1)).setText(String.format("Order #%s  %s", lOrder.accountNumber,
                        NumberFormat.getCurrencyInstance(lVenue.getVenueLocale()).format(lOrder.grandTotal)));
                // An order without a timestamp shows an empty date before the venue name.
                // Otherwise the date is day, short month, year and 24-hour time in Locale.UK.
                String lDate = lOrder.orderTimeStamp == null ? "" : new SimpleDateFormat("d MMM yyyy HH:mm", Locale.UK).format(lOrder.orderTimeStamp);
                ((TextView) lRow.findViewById(android.R.id.text2)).setText(lDate + "  " + lVenue.getName());
                return lRow;
            }
        });
        // Visibility follows mOrders alone, so error texts show only when the list is also empty,
        // which the failure path ensures by clearing it.
        mEmptyView.setVisibility(mOrders.isEmpty() ? View.VISIBLE : View.GONE);
        ((TextView) mEmptyView.findViewById(R.id.title_emptyView)).setText(pEmptyTitle);
        ((TextView) mEmptyView.findViewById(R.id.subtitle_emptyView)).setText(pEmptyMessage);
    }

    @Override
    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
        Intent lIntent = new Intent(getActivity(), UserOrderActivity.class);
        // No header rows are added to the list, so the clicked position matches the index in
        // mOrders.
        lIntent.putExtra(UserOrderActivity.INTENTKEY_ORDER_BASKET, mOrders.get(pPosition));
        startActivity(lIntent);
    }
}
