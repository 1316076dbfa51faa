package com.obtavo.txdvenues;

import android.os.Bundle;

/**
 * Loyalty set-up, opened from the loyalty card screen's settings item and empty view: it hands
 * over to the loyalty card verification (link account) screen.
 */
public class LoyaltyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLoyaltyCardVerificationScreen(true);
        // Finishes at once, so back from the verification screen skips this screen, which has no
        // layout.
        finish();
    }
}
