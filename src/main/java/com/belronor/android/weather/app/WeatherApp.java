package com.belronor.android.weather.app;

import android.content.BroadcastReceiver;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.WSIAppDataUpdatesSchedulerReceiver;

/**
 * The weather app's application class, named in the manifest.
 */
public class WeatherApp extends WSIApp {

    @Override
    public Class<? extends BroadcastReceiver> getAppDataUpdatesSchedulerReceiverClass() {
        return WSIAppDataUpdatesSchedulerReceiver.class;
    }
}
