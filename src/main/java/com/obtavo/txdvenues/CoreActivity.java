package com.obtavo.txdvenues;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alnomex.logs.StepsLogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every screen: logs the ordering funnel step the screen stands for, and hands activity
 * results to the listener registered for their request code.
 */
public class CoreActivity extends AppCompatActivity {

    /**
     * Receives the result of an activity started for a request code.
     */
    public interface IActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * One listener per request code; registering again for a code replaces the listener waiting on
     * it.
     */
    private final Map<Integer, IActivityResultListener> mResultListeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StepsLogHelper.enterActivity(this, this);
    }

    /**
     * Registers the listener for the next result with this request code.
     */
    public void onAnticipateResult(Integer requestCode, IActivityResultListener listener) {
        mResultListeners.put(requestCode, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Removed rather than read, so each listener fires once; a later result with the same code
        // reaches a listener only if one is registered again.
        IActivityResultListener lListener = mResultListeners.remove(requestCode);
        if (lListener != null) {
            lListener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
