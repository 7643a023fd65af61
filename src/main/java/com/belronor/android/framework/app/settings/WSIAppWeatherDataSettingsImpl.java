/*
 * Reads the "WeatherData" section into three fields, using one end-of-text listener per child. The
 * manager registers this one object both as the weather data settings and as the measurement units
 * settings. Its parser still runs only once per parse, because the manager puts its instances into
 * a set first.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.PollingUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ParserUtils;

/**
 * The "WeatherData" element (URL, PollingIntervalSeconds, and MeasurementUnits: metric or
 * imperial), which gives both the weather data settings and the units the app shows.
 */
class WSIAppWeatherDataSettingsImpl extends AbstractWSIAppSettingsImpl
        implements WSIAppWeatherDataSettings, WSIMapMeasurementUnitsSettings {
    /**
     * 600 seconds, ten minutes: the interval before any parse, and the fallback given to
     * ParserUtils.intValue for the PollingIntervalSeconds text.
     */
    private static final int DEFAULT_POLLING_SECONDS = 600;

    /**
     * Null until a URL element has been read.
     */
    private String mURL;
    private Polling mPolling = new Polling(PollingUnit.SEC, DEFAULT_POLLING_SECONDS);
    /**
     * False, meaning imperial, until MeasurementUnits is read.
     */
    private boolean mMetric;

    WSIAppWeatherDataSettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
    }

    @Override
    public String getWeatherDataURL() {
        return mURL;
    }

    @Override
    public Polling getWeatherDataPolling() {
        return mPolling;
    }

    @Override
    public boolean isMetric() {
        return mMetric;
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<String>() {
            @Override
            protected String getTargetElementName() {
                return "WeatherData";
            }

            @Override
            protected void initSettingsElement(Element weatherData) {
                weatherData.getChild("URL").setEndTextElementListener(body -> mURL = body.trim());
                weatherData.getChild("PollingIntervalSeconds").setEndTextElementListener(body -> mPolling =
                        new Polling(PollingUnit.SEC, ParserUtils.intValue(body, DEFAULT_POLLING_SECONDS)));
                // Case and surrounding whitespace are ignored, so " Metric " gives metric, while
                // "imperial" or any other text gives imperial.
                weatherData.getChild("MeasurementUnits").setEndTextElementListener(
                        body -> mMetric = "metric".equalsIgnoreCase(body.trim()));
            }
        };
    }
}
