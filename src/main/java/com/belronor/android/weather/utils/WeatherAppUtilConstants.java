package com.belronor.android.weather.utils;

public final class WeatherAppUtilConstants {
    /**
     * Shown in place of a value that the weather data lacks.
     */
    public static final String NO_DATA = "--";

    private WeatherAppUtilConstants() {
    }
}
