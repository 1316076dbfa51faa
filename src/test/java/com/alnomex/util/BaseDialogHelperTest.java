/*
 * Opens dialogs through the openDialog overloads of BaseDialogHelper on a real BaseActivity,
 * fetches each with latest(), and checks its text, buttons and cancelability. It then clicks a
 * button and compares the recorded listener names. record wraps a name in a listener that appends
 * it to clicks, so both the order of calls and the absence of any call can be asserted. JUnit
 * creates a new instance for each test, so clicks starts empty in every test.
 */
package com.alnomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obtavo.txdvenues.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * N2: the dialogs of BaseDialogHelper, shown through RootDialogHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDialogHelperTest {

    private BaseActivity activity;
    /**
     * Listener names in the order their buttons were clicked, filled by record.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Each listener appends only its own name; which button and which dialog are ignored.
     */
    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(name);
            }
        };
    }

    private AlertDialog latest() {
        // Pending main-looper tasks run first, so a dialog shown from a posted task is already the
        // latest one.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void fullDialogShowsItsButtonsAndCallsTheirListeners() {
        // Only neutral and positive labels are passed, yet a negative button reading Cancel
        // appears too.
        BaseDialogHelper.openDialog(activity, "Title", "Message", "Later", record("neutral"), "Go", record("positive"), true);
        AlertDialog dialog = latest();
        assertTrue(dialog.isShowing());
        assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Without isCancelable the dialog can be cancelled.
        assertTrue(Shadows.shadowOf(dialog).isCancelable());

        // After the click the looper is idled so the listener and the dismissal both run before
        // the assertions.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("positive"), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mandatoryDialogHasOnlyItsButtonAndCannotBeCancelled() {
        // With false as the second argument the dialog cannot be cancelled. Negative and neutral
        // buttons exist but are GONE.
        BaseDialogHelper.openDialog(activity, false, "Title", "Message", "OK", record("ok"));
        AlertDialog dialog = latest();
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("ok"), clicks);
    }

    @Test
    public void neutralButtonOnlyDismisses() {
        // The neutral label Close comes with no listener. Clicking it must dismiss the dialog
        // without recording anything.
        BaseDialogHelper.openDialog(activity, "Title", "Message", "Go", record("positive"), "Close");
        AlertDialog dialog = latest();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(clicks.isEmpty());
    }
}
