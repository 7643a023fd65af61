package com.belronor.android.weather.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.settings.location.Location;

/**
 * Which locations the user has pinpointed, that is, placed on the map of the nickname screen; kept
 * in the app's preferences by location id.
 */
public final class LocationUtils {

    private static final String PREFERENCES_NAME = "pinpointed_locations";

    private LocationUtils() {
    }

    public static boolean isLocationPinpointed(Context context, Location location) {
        return preferences(context).getBoolean(location.getLocationId().getId(), false);
    }

    public static void setLocationAsPinPointed(Context context, Location location) {
        preferences(context).edit().putBoolean(location.getLocationId().getId(), true).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
