package com.obtavo.txdvenues;

/**
 * The list of venues (funnel step 2 in StepsLogHelper). This app serves the one venue of its
 * venue data file, so no screen opens it.
 */
public class VenueListActivity extends CoreActivity {
}
