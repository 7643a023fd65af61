package com.belronor.android.framework.app.settings.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Questions about the device's location providers.
 */
public final class LocationUtilities {

    private LocationUtilities() {
    }

    /**
     * Whether the GPS or the network provider is on, so that the device can find its location.
     */
    public static boolean isAnyLocationProviderEnabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
