/*
 * Sets up process-wide services once, when the app process starts: a writable database session
 * opened through UpgradeHelper at DaoMaster.SCHEMA_VERSION, the Fresco and Universal Image Loader
 * image libraries, and the Facebook SDK. It then passes itself and the session to Accessor. The
 * static instance and the single session are kept for the life of the process and handed out
 * through the getters.
 */
package com.obtavo.txdvenues;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixvonor.api.TXDIOrderClient;
import com.ixvonor.api.iOrderClient;
import com.ixvonor.data.DaoMaster;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.migrations.UpgradeHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obtavo.model.Accessor;

/**
 * The application: opens the database, sets up the API client, the image loaders and the
 * Facebook SDK, and has Accessor load the venue the app serves.
 */
public class TXDApplication extends Application {

    public static final String DATABASE_NAME = "txdvenues-db";

    private static TXDApplication sInstance;

    private DaoSession mDaoSession;

    public static TXDApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so any code run by the steps below can reach this object through getInstance;
        // before this line getInstance returns null.
        sInstance = this;
        UpgradeHelper lHelper = new UpgradeHelper(this, DATABASE_NAME, DaoMaster.SCHEMA_VERSION);
        mDaoSession = new DaoMaster(lHelper.getWritableDb()).newSession();
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initFacebook();
        // Accessor is called last, after the session and the libraries it may use are ready.
        Accessor.getCurrent().onApplicationCreate(this, mDaoSession);
    }

    private void initFacebook() {
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.setClientToken(getString(R.string.facebook_client_token));
        // Auto-init, automatic app event logging and advertiser ID collection are switched off
        // before sdkInitialize, so the SDK starts with them already off.
        FacebookSdk.setAutoInitEnabled(false);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(false);
        FacebookSdk.sdkInitialize(this);
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public iOrderClient<?> getIOrderClient() {
        return TXDIOrderClient.getInstance();
    }
}
