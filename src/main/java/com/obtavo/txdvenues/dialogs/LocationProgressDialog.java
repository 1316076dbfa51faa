package com.obtavo.txdvenues.dialogs;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location helpers of the screens that ask for the user's location.
 */
public class LocationProgressDialog {

    /**
     * True when the GPS or the network location provider is switched on.
     */
    public static boolean isLocationServicesAvailable(Context context) {
        // getSystemService can give null, and that counts as location being off; either provider
        // being on is enough.
        final LocationManager lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lManager != null && (lManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
