package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.map.settings.Polling;

/**
 * Where the weather data of a location comes from (the URL, to which its id is appended) and how
 * long it stays fresh.
 */
public interface WSIAppWeatherDataSettings {
    String getWeatherDataURL();

    Polling getWeatherDataPolling();
}
