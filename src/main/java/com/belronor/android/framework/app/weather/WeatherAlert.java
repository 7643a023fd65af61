package com.belronor.android.framework.app.weather;

import android.graphics.Color;

import org.xml.sax.Attributes;

/**
 * An alert in force at a location; a lower priority number is more severe.
 */
public class WeatherAlert extends WeatherDataRecord {

    private static final int LOWEST_PRIORITY = 999;

    WeatherAlert(Attributes attributes) {
        super(attributes);
    }

    public String getTitle() {
        return text("title");
    }

    public String getDescription() {
        return text("description");
    }

    public int getPriority() {
        final Integer priority = number("priority");
        return priority == null ? LOWEST_PRIORITY : priority;
    }

    /**
     * The alert's colour, opaque grey when the data gives none that parses.
     */
    public int getColor() {
        try {
            return Color.parseColor(text("color"));
        } catch (RuntimeException e) {
            return Color.GRAY;
        }
    }
}
