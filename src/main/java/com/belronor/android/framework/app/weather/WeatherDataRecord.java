package com.belronor.android.framework.app.weather;

import org.xml.sax.Attributes;

import java.util.HashMap;
import java.util.Map;

/**
 * One element of the weather data document, whose values are its attributes.
 */
class WeatherDataRecord {
    private final Map<String, String> mValues = new HashMap<String, String>();

    WeatherDataRecord(Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            mValues.put(attributes.getLocalName(i), attributes.getValue(i));
        }
    }

    String text(String name) {
        return mValues.get(name);
    }

    /**
     * The value as a whole number, or null when it is missing or not a number.
     */
    Integer number(String name) {
        try {
            return Integer.valueOf(mValues.get(name).trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
