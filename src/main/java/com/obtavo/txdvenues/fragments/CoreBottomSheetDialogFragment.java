/*
 * Gives a bottom sheet the same ActivityBuffer lifecycle as BaseFragment. The buffer is attached
 * to the host activity in onResume after the superclass runs, and detached in onPause before it.
 */
package com.obtavo.txdvenues.fragments;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixvonor.utilities.ActivityBuffer;

/**
 * A bottom sheet; work handed to its ActivityBuffer runs while it is resumed.
 */
public class CoreBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private final ActivityBuffer mActivityBuffer = new ActivityBuffer();

    public CoreBottomSheetDialogFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivityBuffer.onAttach(getActivity());
    }

    @Override
    public void onPause() {
        // Detached before super.onPause, mirroring the attach order in onResume.
        mActivityBuffer.onDetach();
        super.onPause();
    }

    public ActivityBuffer getActivityBuffer() {
        return mActivityBuffer;
    }
}
