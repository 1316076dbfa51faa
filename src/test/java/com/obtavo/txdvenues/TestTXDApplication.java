package com.obtavo.txdvenues;

import com.facebook.FacebookSdk;

/**
 * The application of every test (Robolectric takes "Test" + the manifest's application class by
 * name): the Facebook SDK's background work (app settings, event logs, Graph calls to Facebook's
 * servers) is dropped, so that tests stay on this machine and run alike.
 */
public class TestTXDApplication extends TXDApplication {

    @Override
    public void onCreate() {
        // Set before super.onCreate, so SDK work queued while the application starts already goes
        // to the no-op executor and never runs.
        FacebookSdk.setExecutor(pCommand -> { });
        super.onCreate();
    }
}
