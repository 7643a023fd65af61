package com.belronor.android.framework.app.ui.adapter;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.WeatherInfo;

/**
 * Binds a location's weather data to a screen's views.
 */
public abstract class WeatherViewAdapter {

    /**
     * Shows the data; null data clears the views.
     */
    public void update(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager) {
        if (weatherInfo == null) {
            reset();
        } else {
            updateView(weatherInfo, settingsManager);
        }
    }

    public abstract void reset();

    protected abstract void updateView(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager);
}
