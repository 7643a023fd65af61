package com.belronor.android.framework.map.settings.measurementunits;

/**
 * The units that the app shows: metric (°C, km/h) or imperial (°F, mph).
 */
public interface WSIMapMeasurementUnitsSettings {
    boolean isMetric();
}
