package com.belronor.android.framework.utils;

import android.content.res.Resources;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

/**
 * Weather values as text, in the units that the settings give.
 */
public final class StringsHelper {

    private static final double KMH_PER_MPH = 1.609344;

    private StringsHelper() {
    }

    /**
     * The temperature in °F or °C, with its unit when asked; a missing value gives the no-data
     * text, or the no-data sign when that is null.
     */
    public static String getTemperatureString(Resources res, Integer tempF, Integer tempC, boolean withUnit,
                                              String noDataText, WSIMapMeasurementUnitsSettings units) {
        final boolean metric = units != null && units.isMetric();
        final Integer value = metric ? tempC : tempF;
        if (value == null) {
            return noDataText != null ? noDataText : res.getString(R.string.no_data_sign);
        }
        return withUnit ? res.getString(metric ? R.string.temperature_celsius : R.string.temperature_fahrenheit, value)
                : res.getString(R.string.temperature_degrees, value);
    }

    /**
     * The speed in mph or km/h, with its unit when asked.
     */
    public static String getSpeedString(Resources res, int speedMph, boolean withUnit, WSIMapMeasurementUnitsSettings units) {
        final boolean metric = units != null && units.isMetric();
        final long value = metric ? Math.round(speedMph * KMH_PER_MPH) : speedMph;
        return withUnit ? res.getString(metric ? R.string.speed_kmh : R.string.speed_mph, value) : String.valueOf(value);
    }
}
