package com.obtavo.txdvenues;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. TXDApplication has opened the database and Accessor has made the venue of the
 * venue data file current before this runs; CoreActivity logs funnel step 1. It opens the venue
 * screen and closes.
 */
public class StartActivity extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, VenueActivity.class));
        finish();
    }
}
