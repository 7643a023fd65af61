/*
 * Application class of the weather app: it registers the skin settings with the settings manager
 * under their own class, so getSettings(WeatherAppSkinSettings.class) finds them, and it names the
 * framework's receiver as the one that schedules data updates.
 */
package com.belronor.android.weather.app;

import android.content.BroadcastReceiver;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.WSIAppDataUpdatesSchedulerReceiver;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

/**
 * The weather app's application class, named in the manifest.
 */
public class WeatherApp extends WSIApp {

    @Override
    protected void registerAppSettings(WSIAppSettingsManager settingsManager) {
        settingsManager.register(WeatherAppSkinSettings.class, new WeatherAppSkinSettings(this, settingsManager));
    }

    @Override
    public Class<? extends BroadcastReceiver> getAppDataUpdatesSchedulerReceiverClass() {
        return WSIAppDataUpdatesSchedulerReceiver.class;
    }
}
