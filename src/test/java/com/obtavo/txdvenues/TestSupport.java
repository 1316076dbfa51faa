package com.obtavo.txdvenues;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnomex.logs.StepsLogHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvonor.api.callback.ApiCallback;
import com.ixvonor.api.callback.LoginUserCallback;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.api.response.ApiError;
import com.ixvonor.api.response.ApiResponse;
import com.ixvonor.api.response.LoginUserResponse;
import com.obtavo.txdvenues.prefs.StyleHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * What the tests share: the server stand-in in-process, a registered user, settings changed
 * for one test, client calls, and the main looper run until the stand-in has answered.
 */
public final class TestSupport {

    /** A loyalty card of the stand-in's data: PIN 1234, balances 3, 1 and 0 of rewards 7001-7003. */
    public static final String CARD = "6337000000000001";

    public final StubServer server;
    /**
     * The value each key had before its first change in this test, restored by stop(). Keys that
     * were absent are kept with a null value.
     */
    private final Map<String, Object> changedSettings = new HashMap<>();

    public TestSupport() throws IOException {
        this(new StubServer());
    }

    public TestSupport(StubServer pServer) throws IOException {
        server = startServer(pServer);
    }

    /** Starts the server stand-in on a free loopback port and points the base URL setting at it. */
    public static StubServer startServer(StubServer pServer) throws IOException {
        // Port 0 picks any free loopback port. Setting the base URL here makes every later client
        // call go to this server.
        pServer.start(0);
        StyleHelper.getInstance().setApiBaseUrl(pServer.baseUrl());
        return pServer;
    }

    public void stop() throws Exception {
        server.stop();
        // Writes each recorded value back into the live settings object. Putting null removes the
        // key in org.json, so a key that was absent before is absent again.
        for (Map.Entry<String, Object> lSetting : changedSettings.entrySet()) {
            settings().put(lSetting.getKey(), lSetting.getValue());
        }
    }

    /** Changes a value of the settings file until stop(). */
    public void setting(String pKey, Object pValue) throws Exception {
        // Only the first change of a key records the original. Setting the same key twice still
        // restores the value from before the test.
        if (!changedSettings.containsKey(pKey)) {
            changedSettings.put(pKey, settings().opt(pKey));
        }
        settings().put(pKey, pValue);
    }

    private static JSONObject settings() throws Exception {
        // Reads the private field by name, so renaming mSettings breaks every test that changes a
        // setting. Puts go into the singleton's live object.
        Field lField = StyleHelper.class.getDeclaredField("mSettings");
        lField.setAccessible(true);
        return (JSONObject) lField.get(StyleHelper.getInstance());
    }

    public static iOrderClient<?> client() {
        // The cast holds because the test application, TestTXDApplication, extends TXDApplication.
        return ((TXDApplication) RuntimeEnvironment.getApplication()).getIOrderClient();
    }

    /** Registers and signs in Ada Byron, with the loyalty card when given, verified with its PIN when asked. */
    public static void signIn(String pEmail, String pCard, boolean pVerify) throws Exception {
        Map<String, Object> lUser = new HashMap<>();
        lUser.put("first_name", "Ada");
        lUser.put("last_name", "Byron");
        lUser.put("email", pEmail);
        lUser.put("password", "secret1");
        if (pCard != null) {
            lUser.put("loyalty_card", pCard);
        }
        final AtomicBoolean lDone = new AtomicBoolean();
        client().onRegisterUser(lUser, null, new LoginUserCallback(RuntimeEnvironment.getApplication(), true) {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, LoginUserResponse pResult) {
                // The callback's own handling of the result runs before lDone is set, so await
                // returns only after it.
                super.onRequestResult(pClient, pResponse, pResult);
                lDone.set(true);
            }

            @Override
            public void onRequestFailed(JSONObject pReply, ApiError pError) {
                fail(pError.getMessage());
            }
        });
        await("sign-in", lDone::get);
        if (pVerify) {
            verifyCard(pCard);
        }
    }

    public static void verifyCard(String pCard) throws Exception {
        Map<String, Object> lFields = new HashMap<>();
        lFields.put("loyalty_card", pCard);
        // The PIN that goes with CARD in the server's data.
        lFields.put("pin", "1234");
        final AtomicBoolean lDone = new AtomicBoolean();
        client().verifyLoyaltyCard(lFields, true, new ApiCallback<JSONObject>() {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, JSONObject pResult) {
                lDone.set(true);
            }

            @Override
            public void onRequestFailed(JSONObject pReply, ApiError pError) {
                fail(pError.getMessage());
            }
        });
        await("card verification", lDone::get);
    }

    public interface Call<R> {
        void run(ApiCallback<R> pCallback) throws Exception;
    }

    /** A client call made directly, to set the test up; returns its result. */
    public static <R> R call(Call<R> pCall) throws Exception {
        // Lists, because the anonymous callback can only capture effectively final locals. Only
        // the first entry of each is read.
        final List<R> lResult = new ArrayList<>();
        final List<ApiError> lError = new ArrayList<>();
        pCall.run(new ApiCallback<R>() {
            @Override
            public void onRequestResult(iOrderClient pClient, ApiResponse pResponse, R pR) {
                lResult.add(pR);
            }

            @Override
            public void onRequestFailed(JSONObject pReply, ApiError pError) {
                lError.add(pError);
            }
        });
        // Waits for either outcome, so an error reply is reported with its message rather than as
        // a timeout.
        await("the answer", () -> !lResult.isEmpty() || !lError.isEmpty());
        assertTrue(lError.isEmpty() ? "" : lError.get(0).getMessage(), lError.isEmpty());
        // When the callback delivered null, null is returned.
        return lResult.get(0);
    }

    public static void await(BooleanSupplier pCondition) throws InterruptedException {
        await("the answer", pCondition);
    }

    /** Runs the main looper until the condition holds (the client answers on it). */
    public static void await(String pWhat, BooleanSupplier pCondition) throws InterruptedException {
        // A wall-clock limit of 15 s. Each idle runs the tasks queued on the main looper, and the
        // 5 ms sleep gives the client's other threads time to post their answers.
        long lEnd = System.currentTimeMillis() + 15000;
        // Idles once before the first check, so an answer already queued counts without any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!pCondition.getAsBoolean()) {
            assertTrue("waiting for " + pWhat, System.currentTimeMillis() < lEnd);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lays the list out on a tall screen, so that each of its rows has a view. */
    public static RecyclerView laidOut(RecyclerView pList) {
        // RecyclerView only creates views for rows that fit its height, so 20000 px lets every row
        // of a short list get one. Rows beyond that height have no view, and row() does not find
        // them.
        pList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        pList.layout(0, 0, 1080, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        return pList;
    }

    /** The row of a laid-out list that shows a text containing this one, or null. */
    public static View row(RecyclerView pList, String pText) {
        // Only rows that currently have a view are searched. The first match wins, and a substring
        // is enough.
        for (int i = 0; i < pList.getChildCount(); i++) {
            if (hasText(pList.getChildAt(i), pText)) {
                return pList.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View pView, String pText) {
        // Hidden text views do not count, even when their text matches.
        if (pView instanceof TextView && pView.isShown() && ((TextView) pView).getText().toString().contains(pText)) {
            return true;
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                if (hasText(((ViewGroup) pView).getChildAt(i), pText)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String text(View pParent, int pId) {
        // Throws when the id is not found or does not name a TextView.
        return ((TextView) pParent.findViewById(pId)).getText().toString();
    }

    public static String text(Activity pActivity, int pId) {
        return text(pActivity.getWindow().getDecorView(), pId);
    }

    /** The latest dialog's message, "" when there is none. */
    public static String dialogMessage() {
        Dialog lDialog = ShadowDialog.getLatestDialog();
        // Gives "" both when no dialog was shown and when the dialog has no message view.
        TextView lMessage = lDialog == null ? null : lDialog.findViewById(android.R.id.message);
        return lMessage == null ? "" : String.valueOf(lMessage.getText());
    }

    /** Starts a new journey of the ordering funnel, which StepsLogHelper keeps in statics, with no analytics events. */
    public static void resetFunnel() throws Exception {
        // StepsLogHelper numbers steps from a private static, so the counter is reset by
        // reflection. Renaming currentStepNo breaks this.
        Field lStepNo = StepsLogHelper.class.getDeclaredField("currentStepNo");
        lStepNo.setAccessible(true);
        lStepNo.setInt(null, 0);
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).clearLoggedEvents();
    }

    /** The names of the analytics events logged, in order. */
    public static List<String> events() {
        List<String> lNames = new ArrayList<>();
        for (FirebaseAnalytics.Event lEvent : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            lNames.add(lEvent.name);
        }
        return lNames;
    }

    /** Presses the positive button of the latest (framework or AppCompat) alert dialog. */
    public static void confirmDialog() {
        Dialog lDialog = ShadowDialog.getLatestDialog();
        // The two AlertDialog classes share no type but Dialog, so each needs its own cast. Any
        // other dialog type throws ClassCastException, and no dialog at all throws
        // NullPointerException.
        if (lDialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) lDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) lDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs the work the click posted, so the dialog's result has taken effect on return.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
