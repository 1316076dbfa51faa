package com.ixvonor.lapsed.constants;

import android.content.DialogInterface;
import android.util.Log;

import com.ixvonor.data.DaoLapse;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.CoreActivity;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;
import com.ixvonor.utilities.RootDialogHandler;

/**
 * Asks the user to confirm that they are at the venue. run() shows the prompt; its positive
 * button records the confirmation (DaoLapse) and calls onPositiveButton, the negative one only
 * closes it, and an empty button text leaves that button out. When the prompt can't be shown, onDialogFailed is called instead.
 */
public abstract class LocationWarningRunnable implements Runnable {

    private final CoreActivity mActivity;

    public LocationWarningRunnable(CoreActivity activity) {
        mActivity = activity;
    }

    public abstract void onPositiveButton();

    public abstract String getNegativeString();

    public abstract String getNeutralString();

    public abstract String getPositiveString();

    public void onDialogFailed() {
        Log.e("TXD/API", "Location prompt could not be shown");
    }

    @Override
    public void run() {
        // A null or finishing activity gets no prompt, because a dialog cannot be shown for an
        // activity that is going away.
        if (mActivity == null || mActivity.isFinishing()) {
            onDialogFailed();
            return;
        }
        TXDAlertDialogBuilder lBuilder = new TXDAlertDialogBuilder(mActivity);
        // The current venue must be set, as its name goes into the title.
        lBuilder.setTitle(String.format("Are you at %s?", Accessor.getCurrent().getCurrentVenue().getName()))
                .setMessage("Please confirm that you are at the venue before you pay.")
                .setPositiveButton(getPositiveString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation is recorded before onPositiveButton runs, so the
                        // subclass already sees it renewed.
                        DaoLapse.renew(Accessor.getCurrent().getDaoSession(), DaoLapse.LOCATION_WARNING);
                        onPositiveButton();
                    }
                });
        // Subclasses must return "" rather than null to leave a button out, since length() is
        // called on the result.
        if (getNegativeString().length() > 0) {
            // A null listener makes this button only close the prompt; the neutral button below
            // does the same.
            lBuilder.setNegativeButton(getNegativeString(), null);
        }
        if (getNeutralString().length() > 0) {
            lBuilder.setNeutralButton(getNeutralString(), null);
        }
        StyleHelper.getInstance().styleAlert(lBuilder);
        // Going through RootDialogHandler lets dismissAllAlertDialogs close this prompt too.
        RootDialogHandler.getSingleton().show(mActivity, lBuilder.create());
    }
}
