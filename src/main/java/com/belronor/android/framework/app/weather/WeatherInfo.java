package com.belronor.android.framework.app.weather;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The weather data of one location: current conditions, hourly and daily forecasts, and alerts,
 * read from the weather data document by its Parser.
 */
public class WeatherInfo {
    private final long mLoadedAtMs = System.currentTimeMillis();
    private WeatherForecastObservation mCurrentForecastObs;
    private final List<HourlyForecast> mHourlyForecasts = new ArrayList<HourlyForecast>();
    private final SortedMap<Integer, DailyForecast> mDailyForecasts = new TreeMap<Integer, DailyForecast>();
    private final List<WeatherAlert> mAlerts = new ArrayList<WeatherAlert>();

    /**
     * Null when the data has no current observation.
     */
    public WeatherForecastObservation getCurrentForecastObs() {
        return mCurrentForecastObs;
    }

    public List<HourlyForecast> getHourlyForecasts() {
        return mHourlyForecasts;
    }

    /**
     * The days by day number, today first.
     */
    public SortedMap<Integer, DailyForecast> getDailyForecasts() {
        return mDailyForecasts;
    }

    public List<WeatherAlert> getAlerts() {
        return mAlerts;
    }

    boolean isActual(long pollingIntervalMs) {
        return System.currentTimeMillis() - mLoadedAtMs < pollingIntervalMs;
    }

    /**
     * Reads &lt;Weather&gt; with its Current, Hourly/Hour, Daily/Day and Alerts/Alert elements.
     */
    static class Parser extends DefaultHandler {
        final WeatherInfo mWeatherInfo = new WeatherInfo();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if ("Current".equals(localName)) {
                mWeatherInfo.mCurrentForecastObs = new WeatherForecastObservation(attributes);
            } else if ("Hour".equals(localName)) {
                mWeatherInfo.mHourlyForecasts.add(new HourlyForecast(attributes));
            } else if ("Day".equals(localName)) {
                final DailyForecast day = new DailyForecast(attributes);
                if (day.getDayNumber() != null) {
                    mWeatherInfo.mDailyForecasts.put(day.getDayNumber(), day);
                }
            } else if ("Alert".equals(localName)) {
                mWeatherInfo.mAlerts.add(new WeatherAlert(attributes));
            }
        }
    }
}
