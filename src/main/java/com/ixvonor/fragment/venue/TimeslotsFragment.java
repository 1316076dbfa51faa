/*
 * Lists the pickup timeslots the server offers for the current venue and sales area, then records
 * the chosen one on the current basket. onCreateView builds the list and starts the request, and
 * the reply flows through showTimeslots. showTimeslots fills two parallel lists: readable labels
 * in the adapter and the raw server strings in mTimeslots, at the same positions. A row click uses
 * its position to pick the raw string, stores it on the basket, and finishes the host activity
 * with RESULT_OK.
 */
package com.ixvonor.fragment.venue;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.data.Basket;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.fragments.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The click-and-collect timeslot picker. It lists the slots the server offers for the current
 * sales area; the chosen one is stored on the current basket and the host activity finishes with
 * RESULT_OK.
 */
public class TimeslotsFragment extends BaseFragment {

    /** The timeslot format of the server, for example 2024-05-01T12:30:00+0100. */
    public static final DateFormat FORMAT_DATE_ISO_8601_TZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    public static final DateFormat FORMAT_DATE_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * 86,400,000 ms; getFriendlyDate compares a difference of two local midnights with it to spot
     * the next day.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Raw slot strings; each index matches the adapter row that shows it, so a clicked position
     * maps straight to a slot.
     */
    private final List<String> mTimeslots = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private View mEmptyView;

    /**
     * The same date at 00:00:00.000 local time.
     */
    public static Date getCoercedDate(Date pDate) {
        // Calendar.getInstance uses the default time zone, so the result is local midnight, not
        // UTC midnight.
        final Calendar lCalendar = Calendar.getInstance();
        lCalendar.setTime(pDate);
        lCalendar.set(Calendar.HOUR_OF_DAY, 0);
        lCalendar.set(Calendar.MINUTE, 0);
        lCalendar.set(Calendar.SECOND, 0);
        lCalendar.set(Calendar.MILLISECOND, 0);
        return lCalendar.getTime();
    }

    /**
     * Describes a slot. pDayDiff is the slot's day minus today in milliseconds: with pRelativeDay,
     * 0 gives "Today" and one day gives "Tomorrow"; other days give the date ("Mon 6 May") when
     * pShowDate is set. pShowTime adds the time, for example "Today, 12:30".
     */
    public static String getFriendlyDate(Date pDate, long pDayDiff, boolean pRelativeDay, boolean pShowDate, boolean pShowTime) {
        String lDay = "";
        // The relative checks run before pShowDate, so today and tomorrow never show a date. A
        // negative difference or one beyond a day falls through to the date. Example: a slot
        // tomorrow at 09:00 gives a difference of 86,400,000 and returns "Tomorrow, 09:00".
        if (pRelativeDay && pDayDiff == 0) {
            lDay = "Today";
        } else if (pRelativeDay && pDayDiff == DAY_MILLIS) {
            lDay = "Tomorrow";
        } else if (pShowDate) {
            lDay = new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(pDate);
        }
        if (!pShowTime) {
            return lDay;
        }
        final String lTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(pDate);
        // When lDay is empty, only the time is returned, with no leading comma.
        return lDay.length() > 0 ? lDay + ", " + lTime : lTime;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View lView = inflater.inflate(R.layout.fragment_timeslots, container, false);
        final ListView lListView = lView.findViewById(R.id.lv_timeslots);
        mEmptyView = lView.findViewById(R.id.txt_timeslotsEmpty);
        // The adapter gets its own empty list; showTimeslots fills it in step with mTimeslots.
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        lListView.setAdapter(mAdapter);
        lListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTimeslotSelected(mTimeslots.get(position));
            }
        });
        // A new request is sent each time the view is created.
        requestTimeslots();
        return lView;
    }

    private void requestTimeslots() {
        final Accessor lAccessor = Accessor.getCurrent();
        try {
            getBaseActivity().getTXDApplication().getIOrderClient().getTimeslots(lAccessor.getCurrentVenueId(),
                    lAccessor.getPreferences().getSalesAreaId(), new ApiCallback<JSONObject>() {
                        @Override
                        public void onRequestResult(iOrderClient pClient, ApiResponse pApiResponse, JSONObject pReply) {
                            super.onRequestResult(pClient, pApiResponse, pReply);
                            // If the fragment is no longer attached when the reply arrives, the UI
                            // work is skipped.
                            if (isAdded()) {
                                // optJSONArray returns null when the key is missing or is not an
                                // array; showTimeslots treats null as no slots.
                                showTimeslots(pReply.optJSONArray("timeslots"));
                            }
                        }

                        @Override
                        public void onRequestFailed(JSONObject pJSONObject, ApiError pApiError) {
                            super.onRequestFailed(pJSONObject, pApiError);
                            if (isAdded()) {
                                getBaseActivity().alert(pApiError.getTitle(), pApiError.getMessage());
                            }
                        }
                    });
        } catch (JSONException e) {
            // A failure while building the request is only printed, so no slots are shown.
            e.printStackTrace();
        }
    }

    private void showTimeslots(JSONArray pTimeslots) {
        // Both lists are cleared together so their positions stay aligned when results are shown
        // again.
        mTimeslots.clear();
        mAdapter.clear();
        // Today's midnight is taken once, so every slot is measured against the same day.
        final long lToday = getCoercedDate(new Date()).getTime();
        for (int i = 0; pTimeslots != null && i < pTimeslots.length(); i++) {
            final String lTimeslot = pTimeslots.optString(i);
            try {
                // A string that fails to parse is added to neither list, which keeps the two lists
                // aligned.
                final Date lDate = FORMAT_DATE_ISO_8601_TZ.parse(lTimeslot);
                // Each slot is coerced to midnight before subtracting, so the difference counts
                // whole days and ignores the time of day.
                mAdapter.add(getFriendlyDate(lDate, getCoercedDate(lDate).getTime() - lToday, true, true, true));
                mTimeslots.add(lTimeslot);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The empty view also shows when the array was null or no entry parsed.
        mEmptyView.setVisibility(mTimeslots.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onTimeslotSelected(String pTimeslot) {
        final Basket lBasket = Accessor.getCurrent().getCurrentBasket();
        lBasket.setTimeSlot(pTimeslot);
        lBasket.update();
        // The result is set only after the slot is stored on the basket and update() is called.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
