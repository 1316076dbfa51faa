package com.obtavo.txdvenues;

/**
 * The list of nearby venues (funnel step 2 in StepsLogHelper). This app serves the one venue of
 * its venue data file, so it lists what the venue list lists.
 */
public class NearbyVenueListActivity extends VenueListActivity {
}
