/*
 * Reads one Day element's attributes as a day's forecast; each number getter gives null for a
 * missing or non-numeric value, and WeatherInfo's parser drops any day whose number is null.
 */
package com.belronor.android.framework.app.weather;

import org.xml.sax.Attributes;

/**
 * The forecast for one day; day 1 is today.
 */
public class DailyForecast extends WeatherDataRecord {

    DailyForecast(Attributes attributes) {
        super(attributes);
    }

    public Integer getDayNumber() {
        // The key WeatherInfo sorts days by; of two days with the same number, only the later one
        // is kept.
        return number("number");
    }

    public String getDayName() {
        return text("name");
    }

    public Integer getHighF() {
        return number("highF");
    }

    public Integer getHighC() {
        return number("highC");
    }

    public Integer getLowF() {
        return number("lowF");
    }

    public Integer getLowC() {
        return number("lowC");
    }

    public String getWeather() {
        return text("weather");
    }

    public String getDetails() {
        return text("details");
    }

    /**
     * Chance of precipitation in percent.
     */
    public Integer getPrecipChance() {
        return number("precip");
    }
}
