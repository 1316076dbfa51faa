package com.ixvonor.utilities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs work against an activity only while one is attached (between its owner's resume and
 * pause). Work handed over while none is attached waits, in order, until one is. It always runs on
 * the UI thread.
 */
public class ActivityBuffer {

    public interface IRunnable {
        void run(Activity pActivity);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IRunnable> mPending = new ArrayList<>();
    private Activity mActivity;

    public void safely(final IRunnable pRunnable) {
        // Off the main thread the call re-posts itself, so mPending and mActivity are only ever
        // touched on the main thread and need no lock.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    safely(pRunnable);
                }
            });
            return;
        }
        if (mActivity != null) {
            // While an activity is attached, the work runs at once, inside this call.
            pRunnable.run(mActivity);
        } else {
            mPending.add(pRunnable);
        }
    }

    /**
     * Attaches the activity and runs the work that waited for it.
     */
    public void onAttach(Activity pActivity) {
        mActivity = pActivity;
        // mActivity is checked on each pass because a runnable may call onDetach. The rest then
        // keep waiting for the next attach.
        while (mActivity != null && !mPending.isEmpty()) {
            // The runnable is removed before it runs, so one that calls safely again is not run
            // twice.
            mPending.remove(0).run(mActivity);
        }
    }

    public void onDetach() {
        // Pending work is kept, not dropped, while no activity is attached.
        mActivity = null;
    }
}
