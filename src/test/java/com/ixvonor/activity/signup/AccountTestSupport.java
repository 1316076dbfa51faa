/*
 * Static helpers shared by the account screen tests. register creates an account through the real
 * TXDIOrderClient. waitFor polls a condition while advancing Robolectric's main looper. answer,
 * click, textOf and find walk a view tree to read text and press views by their label. Each poll
 * idles 20 ms of looper time, checks, then sleeps 10 ms of real time, for up to 500 rounds. Every
 * lookup goes by visible text, so tests break when labels or dialog wording change.
 */
package com.ixvonor.activity.signup;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvonor.api.TXDIOrderClient;
import com.ixvonor.api.callback.LoginUserCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.LoginUserResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the account screens' tests share: waiting for the client's answers, dialogs, views.
 */
public final class AccountTestSupport {

    /**
     * Only static helpers; no instances.
     */
    private AccountTestSupport() {
    }

    /**
     * Registers Ann's account through the client; pSignIn keeps its session as the app's.
     */
    public static void register(String pEmail, final boolean pSignIn) throws Exception {
        Map<String, Object> lUser = new HashMap<>();
        lUser.put("first_name", "Ann");
        lUser.put("last_name", "Smith");
        lUser.put("email", pEmail);
        lUser.put("password", "secret1");
        // A one-element array, because the anonymous callback can set an element but not a
        // captured local.
        final boolean[] lDone = {false};
        TXDIOrderClient.getInstance().onRegisterUser(lUser, null, new LoginUserCallback(RuntimeEnvironment.getApplication(), true) {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pApiResponse, LoginUserResponse pResponse) {
                // Without pSignIn the superclass handling is skipped, so the account exists on the
                // server while the app stays signed out. lDone is set either way, so waitFor ends
                // even on an error answer.
                if (pSignIn) {
                    super.onRequestResult(pClient, pApiResponse, pResponse);
                }
                lDone[0] = true;
            }
        });
        waitFor("registration", () -> lDone[0]);
    }

    public static void idle() {
        // Runs main-looper tasks due within the next 20 ms, including callbacks the client posts
        // to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static void waitFor(String pWhat, Callable<Boolean> pCondition) throws Exception {
        // At most 500 rounds of 10 ms real sleep, about five seconds, give background threads time
        // to answer. The condition is checked after each idle, and any exception it throws ends
        // the wait.
        for (int i = 0; i < 500; i++) {
            idle();
            if (pCondition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + pWhat);
    }

    /**
     * Waits for a showing dialog with the text, then presses its button with the label.
     */
    public static void answer(String pText, String pButton) throws Exception {
        waitFor("dialog \"" + pText + "\"", () -> {
            Dialog lDialog = ShadowDialog.getLatestDialog();
            // The latest dialog must be showing and contain the text anywhere among its TextViews.
            // Matching is by containment, so a fragment of a longer message is enough.
            return lDialog != null && lDialog.isShowing() && textOf(lDialog.getWindow().getDecorView()).contains(pText);
        });
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pButton);
    }

    /**
     * Clicks the shown button, or else text, that reads pText.
     */
    public static void click(View pRoot, String pText) {
        // Buttons come first, then every TextView, so buttons appear twice. A button therefore
        // wins over a plain label with the same text. Matching ignores case and skips views that
        // are not shown.
        List<TextView> lViews = new ArrayList<TextView>(find(pRoot, Button.class));
        lViews.addAll(find(pRoot, TextView.class));
        for (TextView lView : lViews) {
            if (lView.isShown() && pText.equalsIgnoreCase(lView.getText().toString())) {
                lView.performClick();
                // One idle after the click lets its posted work run before the caller continues.
                idle();
                return;
            }
        }
        // The failure message lists all text under the root, to show which labels were on screen.
        fail("no \"" + pText + "\" in " + textOf(pRoot));
    }

    public static String textOf(View pRoot) {
        StringBuilder lText = new StringBuilder();
        for (TextView lView : find(pRoot, TextView.class)) {
            // One line per TextView in tree order, so EditText contents and button labels are
            // included.
            lText.append(lView.getText()).append('\n');
        }
        return lText.toString();
    }

    /**
     * Depth-first: the root itself first, then each child's subtree in child order. isInstance
     * also matches subclasses, so searching for TextView finds Buttons, EditTexts and CheckBoxes.
     */
    public static <T extends View> List<T> find(View pRoot, Class<T> pType) {
        List<T> lFound = new ArrayList<>();
        if (pType.isInstance(pRoot)) {
            lFound.add(pType.cast(pRoot));
        }
        if (pRoot instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pRoot).getChildCount(); i++) {
                lFound.addAll(find(((ViewGroup) pRoot).getChildAt(i), pType));
            }
        }
        return lFound;
    }
}
