/*
 * Opens SettingsFragment through VenueActivity's rear menu under Robolectric and reads back what
 * the screen stored in the DaoAppSetting row with GLOBAL_SETTING_ID. Fingerprint hardware,
 * enrolled prints, location permissions and the GPS provider are set on Robolectric shadows. The
 * screen is then opened again in a new activity, so its rows are built under the new conditions.
 * The helpers find a choice row by its exact title text and walk up to its container.
 */
package com.ixvonor.fragment.app;

import static com.ixvonor.activity.signup.AccountTestSupport.find;
import static com.ixvonor.activity.signup.AccountTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvonor.data.DaoAppSetting;
import com.ixvonor.data.DaoAppSettingDao;
import com.obtavo.model.Accessor;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.VenueActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Job A7: the settings screen opened from the venue screen's rear menu; what it stores goes to
 * the settings row (DaoAppSetting id -1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class SettingsFragmentTest {

    @Test
    public void fingerprintSwitchIsOfferedOnlyWhenUsableAndItsChangeIsStored() {
        // With no fingerprint hardware shadowed, the list shows no switch at all.
        assertTrue(find(openSettings(), SwitchCompat.class).isEmpty());

        FingerprintManager lManager = (FingerprintManager) RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager lFingerprints = Shadow.extract(lManager);
        lFingerprints.setIsHardwareDetected(true);
        // Detected hardware plus one enrolled print makes fingerprint usable. The screen is then
        // opened fresh so the switch row is built.
        lFingerprints.setDefaultFingerprints(1);
        View lScreen = openSettings();
        SwitchCompat lSwitch = find(lScreen, SwitchCompat.class).get(0);
        assertFalse(lSwitch.isChecked());

        // The tap starts an authentication. The switch stays disabled and nothing is stored until
        // the shadow reports success; after idle the switch is enabled again and the stored value
        // is true.
        lSwitch.performClick();
        assertFalse(lSwitch.isEnabled());
        assertFalse(storedSetting().getFingerPrintSetting());
        lFingerprints.authenticationSucceeds();
        idle();
        assertTrue(lSwitch.isEnabled());
        assertTrue(storedSetting().getFingerPrintSetting());

        // Rebinding the rows shows the one switch again, not a second one beside it.
        ((RecyclerView) lScreen).getAdapter().notifyDataSetChanged();
        idle();
        // Checking both the count and the checked state shows the rebound row reflects the stored
        // value.
        assertEquals(1, find(lScreen, SwitchCompat.class).size());
        assertTrue(find(lScreen, SwitchCompat.class).get(0).isChecked());
    }

    @Test
    public void openAppWithChoiceIsStoredAndNearestNeedsLocation() {
        View lScreen = openSettings();
        // Browse all venues is checked when nothing else is stored.
        assertTrue(radio(lScreen, "Browse all venues").isChecked());
        // Clicking the row, not the radio button, stores "favourites" and moves the check to that
        // row.
        row(lScreen, "Latest 'favourite' venue visited").performClick();
        assertEquals("favourites", storedSetting().getOpenAppWith());
        assertTrue(radio(lScreen, "Latest 'favourite' venue visited").isChecked());
        assertFalse(radio(lScreen, "Browse all venues").isChecked());

        // Without location the nearest venue can't be chosen.
        assertFalse(radio(lScreen, "Nearest venue").isEnabled());
        // A click on the disabled Nearest venue row leaves the stored choice as it was.
        row(lScreen, "Nearest venue").performClick();
        assertEquals("favourites", storedSetting().getOpenAppWith());

        // Both permissions and the GPS provider are enabled before the screen is reopened, and
        // "favourites" must still be checked afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lScreen = openSettings();
        assertTrue(radio(lScreen, "Latest 'favourite' venue visited").isChecked());
        row(lScreen, "Nearest venue").performClick();
        assertEquals("nearest", storedSetting().getOpenAppWith());
    }

    /**
     * Builds a new VenueActivity on each call, clicks the settings entry and idles so the fragment
     * transaction commits. It returns the settings RecyclerView that the other helpers search.
     */
    private static View openSettings() {
        VenueActivity lVenue = Robolectric.buildActivity(VenueActivity.class).setup().get();
        lVenue.findViewById(R.id.txt_rearMenuSettings).performClick();
        idle();
        assertTrue(lVenue.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        return lVenue.findViewById(R.id.rv_settings);
    }

    /**
     * The row as stored, not the copy the screen holds.
     */
    private static DaoAppSetting storedSetting() {
        DaoAppSettingDao lDao = Accessor.getCurrent().getDaoSession().getDaoAppSettingDao();
        // detachAll drops the cached entities, so load reads the row from the database.
        lDao.detachAll();
        return lDao.load(DaoAppSetting.GLOBAL_SETTING_ID);
    }

    /**
     * Matches a title TextView by its id and exact text, then climbs parents until it reaches
     * rl_choiceContainer. It throws an AssertionError if no title matches.
     */
    private static View row(View pScreen, String pTitle) {
        for (TextView lTitle : find(pScreen, TextView.class)) {
            if (lTitle.getId() == R.id.txtChoiceTitle && pTitle.equals(lTitle.getText().toString())) {
                View lRow = lTitle;
                while (lRow.getId() != R.id.rl_choiceContainer) {
                    lRow = (View) lRow.getParent();
                }
                return lRow;
            }
        }
        throw new AssertionError("no choice " + pTitle);
    }

    private static RadioButton radio(View pScreen, String pTitle) {
        // Searches only inside the matched row, so each choice's own radio button is returned.
        return row(pScreen, pTitle).findViewById(R.id.cb_radioButton);
    }
}
