package com.belronor.android.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * Tracks the use of the ten-day details: how often the feature was taken into use, and whether
 * it is in use now, in the app's preferences; it keeps the navigator of the screen that shows it.
 */
public final class DailyDetailsUsageTracker {

    private static final String PREFERENCES_NAME = "daily_details_usage";
    private static final String KEY_USE_COUNT = "use_count";
    private static final String KEY_IN_USE = "in_use";

    private static final DailyDetailsUsageTracker INSTANCE = new DailyDetailsUsageTracker();

    private Navigator mNavigator;
    private DestinationEndPoint mScreen;

    private DailyDetailsUsageTracker() {
    }

    public static DailyDetailsUsageTracker getInstance() {
        return INSTANCE;
    }

    public void setNavigator(Navigator navigator, Context context, DestinationEndPoint screen) {
        mNavigator = navigator;
        mScreen = screen;
    }

    public void releaseNavigator() {
        mNavigator = null;
        mScreen = null;
    }

    public void onFeatureIsInUse(Context context) {
        final SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(KEY_USE_COUNT, prefs.getInt(KEY_USE_COUNT, 0) + 1).putBoolean(KEY_IN_USE, true).apply();
    }

    public void onFeatureNotInUse(Context context) {
        prefs(context).edit().putBoolean(KEY_IN_USE, false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
