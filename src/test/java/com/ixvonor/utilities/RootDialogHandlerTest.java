/*
 * Checks that RootDialogHandler's singleton calls the listener stored under key -503 once a dialog
 * it showed goes away, whether the dialog is closed by its positive button or by
 * dismissAllAlertDialogs. buttons() builds a new map for each dialog, and both of its listeners
 * write into the shared calls list. The test compares that list after each phase. The main looper
 * is idled after every show and close so that posted work has run before the asserts.
 */
package com.ixvonor.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.views.TXDAlertDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The -503 entry of a dialog's button map runs when the dialog goes away, after its button and
 * also when all dialogs are dismissed.
 */
@RunWith(RobolectricTestRunner.class)
public class RootDialogHandlerTest {

    /**
     * Shared by every listener that buttons() creates, so its order is the order of the callbacks;
     * JUnit builds a new instance for each test, so it starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    private HashMap<Integer, Pair<String, DialogInterface.OnClickListener>> buttons() {
        HashMap<Integer, Pair<String, DialogInterface.OnClickListener>> map = new HashMap<>();
        map.put(DialogInterface.BUTTON_POSITIVE, new Pair<String, DialogInterface.OnClickListener>("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                calls.add("continue");
            }
        }));
        // Records the which value it is called with, so "dismissed -503" also shows that the
        // listener received -503 rather than a button constant.
        map.put(-503, new Pair<String, DialogInterface.OnClickListener>("~", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                calls.add("dismissed " + which);
            }
        }));
        return map;
    }

    @Test
    public void dismissEntryRunsAfterTheButtonAndOnDismissAll() {
        // setup() takes the activity through create, start and resume, so it can host a dialog.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        AlertDialog first = RootDialogHandler.getSingleton().show(activity, new TXDAlertDialogBuilder(activity).setTitle("Success"), buttons());
        // Lets the show finish, so getButton returns the laid-out button.
        ShadowLooper.idleMainLooper();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The button's own listener runs first and the -503 entry after it.
        assertEquals(List.of("continue", "dismissed -503"), calls);

        // Emptied so the last assert sees only the second dialog's calls.
        calls.clear();
        AlertDialog second = RootDialogHandler.getSingleton().show(activity, new TXDAlertDialogBuilder(activity).setTitle("Again"), buttons());
        ShadowLooper.idleMainLooper();
        RootDialogHandler.getSingleton().dismissAllAlertDialogs();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isShowing());
        // No "continue" here: dismissing all dialogs runs the -503 entry but not the positive
        // button's listener.
        assertEquals(List.of("dismissed -503"), calls);
    }
}
