package com.ixvonor.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;

/**
 * Shows the fragment whose class name is given in the "INTENTKEY_FRAGMENT" extra, for example
 * the basket's timeslot picker. The fragment sets this activity's result.
 */
public class FragmentWrapperActivity extends BaseActivity {

    public static final String INTENTKEY_FRAGMENT = "INTENTKEY_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            final Fragment lFragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(INTENTKEY_FRAGMENT));
            // All extras become the fragment's arguments, including INTENTKEY_FRAGMENT.
            lFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragmentContainer, lFragment).commit();
        }
    }
}
