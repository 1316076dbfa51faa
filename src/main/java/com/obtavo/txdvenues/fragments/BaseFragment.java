/*
 * Gives each content fragment its own ActivityBuffer, attached to the host activity only between
 * onResume and onPause. It also offers shortcuts to the host as a BaseActivity, including setting
 * the bar title.
 */
package com.obtavo.txdvenues.fragments;

import com.ixvonor.utilities.ActivityBuffer;
import com.obtavo.txdvenues.BaseActivity;

/**
 * A content fragment of a BaseActivity; work handed to its ActivityBuffer runs while it is
 * resumed.
 */
public class BaseFragment extends CoreFragment {

    private final ActivityBuffer mActivityBuffer = new ActivityBuffer();

    @Override
    public void onResume() {
        super.onResume();
        // Attached only after super.onResume has run. onPause detaches before super.onPause, so
        // the attach and detach calls bracket exactly the resumed period.
        mActivityBuffer.onAttach(getActivity());
    }

    @Override
    public void onPause() {
        mActivityBuffer.onDetach();
        super.onPause();
    }

    public ActivityBuffer getActivityBuffer() {
        return mActivityBuffer;
    }

    public BaseActivity getBaseActivity() {
        // Unchecked cast. Only setBarTitle checks the host type first; other callers need a
        // BaseActivity host.
        return (BaseActivity) getActivity();
    }

    public void setBarTitle(String pTitle) {
        if (getActivity() instanceof BaseActivity) {
            getBaseActivity().setBarTitle(pTitle);
        }
    }
}
