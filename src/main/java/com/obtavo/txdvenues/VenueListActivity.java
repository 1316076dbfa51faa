package com.obtavo.txdvenues;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonor.data.AztecSalesArea;
import com.ixvonor.data.AztecSalesAreaDao;
import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.prefs.StyleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of venues (funnel step 2 in StepsLogHelper): the venues in the database, one row each
 * with its name and address. A tap makes that venue and its first sales area current and opens
 * the venue screen on its home.
 */
public class VenueListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_list);
        ((TextView) $(R.id.txt_venueListTitle)).setText(StyleHelper.getInstance().getGlobalPluralVenuePhrase());

        // Every venue in the database, in the order loadAll returns them.
        final List<Venue> lVenues = getAccessor().getDaoSession().loadAll(Venue.class);
        final List<String> lRows = new ArrayList<>();
        for (Venue lVenue : lVenues) {
            lRows.add(lVenue.getName() + "\n" + lVenue.getAddress());
        }
        final ListView lListView = $(R.id.lv_venues);
        lListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lRows));
        lListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // lRows was built in the same order as lVenues, so the position picks the tapped
                // venue.
                final Venue lVenue = lVenues.get(position);
                // limit(1) keeps unique to at most one row: the first sales area the query
                // returns, or null when the venue has none.
                final AztecSalesArea lSalesArea = getAccessor().getDaoSession().getAztecSalesAreaDao().queryBuilder()
                        .where(AztecSalesAreaDao.Properties.VenueId.eq(lVenue.getId())).limit(1).unique();
                // A venue without sales areas becomes current with a null sales area id.
                getAccessor().setCurrentVenue(lVenue, lSalesArea == null ? null : lSalesArea.getId());
                // The list isn't finished, so back from the venue screen returns to it.
                startActivity(new Intent(VenueListActivity.this, VenueActivity.class));
            }
        });
    }
}
