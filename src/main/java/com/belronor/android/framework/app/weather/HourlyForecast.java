/*
 * Reads one Hour element's attributes; the temperatures are null when missing or not whole
 * numbers.
 */
package com.belronor.android.framework.app.weather;

import org.xml.sax.Attributes;

/**
 * The forecast for one hour.
 */
public class HourlyForecast extends WeatherDataRecord {

    HourlyForecast(Attributes attributes) {
        super(attributes);
    }

    public String getTime() {
        return text("time");
    }

    public Integer getTempF() {
        return number("tempF");
    }

    public Integer getTempC() {
        return number("tempC");
    }

    public String getWeather() {
        return text("weather");
    }
}
