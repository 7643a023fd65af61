/*
 * Handles an incoming push broadcast by reading the message type and location alias extras. It
 * acts only when the push names the stored home location or names no location at all. For such a
 * push it stores each weather alert parsed from the intent on the app, then hands the intent to
 * the push notification manager if the type was recognized.
 */
package com.belronor.android.framework.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.notification.PushNotificationType;
import com.belronor.android.framework.app.weather.WeatherAlertPushInfo;

import java.util.Set;

public class PushNotificationReceiver extends BroadcastReceiver {

    private static final String KEY_MSG_TYPE = "typ";
    private static final String KEY_MSG_TXT = "msg";
    private static final String KEY_LOCATION_ALIAS = "locAlias";

    private static final String TAG = PushNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // fromStringId can yield null for a missing or unknown type. That null skips only the
        // manager step below; alerts are still stored.
        PushNotificationType type = PushNotificationType.fromStringId(intent.getStringExtra(KEY_MSG_TYPE));
        String locationId = intent.getStringExtra(KEY_LOCATION_ALIAS);

        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onReceive :: intent = " + intent + "; type = " + type + "; message = [" + intent.getStringExtra(KEY_MSG_TXT)
                    + "; location id = " + locationId + "]");
        }

        // The application context must be a WSIApp, otherwise this cast throws.
        WSIApp wsiApp = (WSIApp) context.getApplicationContext();

        WSIAppLocationsSettings locationSettings = wsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        final Location homeLocation = locationSettings.getHomeLocation();

        // A push for any other location is dropped with no trace. So is any push carrying a
        // location while no home location is set.
        if ((homeLocation != null && homeLocation.getLocationId().getId().equals(locationId))
                || TextUtils.isEmpty(locationId)) {
            Set<WeatherAlertPushInfo> weatherAlertPushInfos = WeatherAlertPushInfo.fromPushIntent(context, intent);

            if (weatherAlertPushInfos != null) {
                for (WeatherAlertPushInfo alertPushInfo : weatherAlertPushInfos) {
                    wsiApp.addWeatherAlertPushInfo(alertPushInfo);
                }
            }

            PushNotificationManager pushNotificationManager = wsiApp.getPushNotificationManager();
            if (type != null) {
                ((PushNotificationManagerImpl)pushNotificationManager).onPushNotificationReceived(intent, type);
            }
        }
    }

}
