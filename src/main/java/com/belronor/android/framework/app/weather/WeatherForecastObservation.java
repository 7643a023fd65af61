/*
 * Reads the Current element's attributes as the present conditions; each numeric getter gives null
 * for a missing or non-numeric value, except wind speed.
 */
package com.belronor.android.framework.app.weather;

import org.xml.sax.Attributes;

/**
 * Current conditions at a location.
 */
public class WeatherForecastObservation extends WeatherDataRecord {

    WeatherForecastObservation(Attributes attributes) {
        super(attributes);
    }

    public Integer getTempF() {
        return number("tempF");
    }

    public Integer getTempC() {
        return number("tempC");
    }

    public Integer getFeelsLikeF() {
        return number("feelsLikeF");
    }

    public Integer getFeelsLikeC() {
        return number("feelsLikeC");
    }

    public Integer getDewPtF() {
        return number("dewPtF");
    }

    public Integer getDewPtC() {
        return number("dewPtC");
    }

    /**
     * Relative humidity in percent, as the data gives it (no sign).
     */
    public String getHumidity() {
        // Returned as the attribute text, without parsing, and null when the attribute is absent.
        return text("humidity");
    }

    public int getWndSpdMph() {
        // A missing or unparsable speed reads as 0, so callers get an int and cannot tell it apart
        // from a calm reading.
        final Integer speed = number("windSpeedMph");
        return speed == null ? 0 : speed;
    }

    public String getWndDirCardinal() {
        return text("windDir");
    }

    public String getWeather() {
        return text("weather");
    }

    public String getSky() {
        return text("sky");
    }
}
