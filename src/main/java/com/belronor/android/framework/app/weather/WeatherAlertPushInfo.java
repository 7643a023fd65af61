package com.belronor.android.framework.app.weather;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A weather alert that a push message brought. The push intent carries its alerts in the string
 * extra "alerts", one headline per line, and the id of the location they are for in "locAlias"
 * (none: the home location).
 */
public final class WeatherAlertPushInfo {

    private final String mHeadline;
    private final String mLocationId;

    private WeatherAlertPushInfo(String headline, String locationId) {
        mHeadline = headline;
        mLocationId = locationId;
    }

    /**
     * The alerts of the push intent, in their order; empty when it carries none.
     */
    public static Set<WeatherAlertPushInfo> fromPushIntent(Context context, Intent intent) {
        final Set<WeatherAlertPushInfo> alerts = new LinkedHashSet<WeatherAlertPushInfo>();
        final String lines = intent.getStringExtra("alerts");
        if (lines != null) {
            for (String line : lines.split("\n")) {
                if (!TextUtils.isEmpty(line.trim())) {
                    alerts.add(new WeatherAlertPushInfo(line.trim(), intent.getStringExtra("locAlias")));
                }
            }
        }
        return alerts;
    }

    public String getHeadline() {
        return mHeadline;
    }

    /**
     * The id of the location the alert is for, or null for the home location.
     */
    public String getLocationId() {
        return mLocationId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WeatherAlertPushInfo)) {
            return false;
        }
        final WeatherAlertPushInfo other = (WeatherAlertPushInfo) obj;
        return mHeadline.equals(other.mHeadline) && TextUtils.equals(mLocationId, other.mLocationId);
    }

    @Override
    public int hashCode() {
        return mHeadline.hashCode();
    }

    @Override
    public String toString() {
        return mHeadline;
    }
}
