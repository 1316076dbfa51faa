package com.obtavo.txdvenues;

import android.content.Intent;
import android.os.Bundle;

import com.ixvonor.api.iOrderClient;
import com.ixvonor.data.DaoAppSetting;
import com.ixvonor.types.EOpenAppWith;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.prefs.StyleHelper;
import com.obtavo.util.Util;

/**
 * The launcher. TXDApplication has opened the database and Accessor has made the venue of the
 * venue data file current before this runs; CoreActivity logs funnel step 1. It opens what the
 * settings row's "open app with" choice names (the settings file's default when it holds none)
 * and closes: the venue list for BROWSE_ALL, the nearby venue list for NEARBY, and the venue
 * screen of the current venue, which is both the nearest and the latest visited, otherwise.
 */
public class StartActivity extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The global settings row must exist; load returns null otherwise, and getOpenAppWith then
        // throws.
        String lOpenAppWith = Accessor.getCurrent().getDaoSession().getDaoAppSettingDao().load(DaoAppSetting.GLOBAL_SETTING_ID).getOpenAppWith();
        // A stored value that isValidEntity rejects falls back to the style's default.
        EOpenAppWith lChoice = Util.getApiEnumForString(EOpenAppWith.class,
                iOrderClient.isValidEntity(lOpenAppWith) ? lOpenAppWith : StyleHelper.getInstance().getOpenAppWithDefaultSetting());
        // Any result but BROWSE_ALL and NEARBY opens the venue screen.
        Class<?> lScreen = VenueActivity.class;
        if (lChoice == EOpenAppWith.BROWSE_ALL) {
            lScreen = VenueListActivity.class;
        } else if (lChoice == EOpenAppWith.NEARBY) {
            lScreen = NearbyVenueListActivity.class;
        }
        startActivity(new Intent(this, lScreen));
        // Finishes so back from the first screen leaves the app rather than returning here.
        finish();
    }
}
