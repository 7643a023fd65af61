/*
 * Turns each weather update into a headline set ordered by alert priority and passes it to every
 * registered listener. The manager joins the weather data provider when a listener registers and
 * leaves it when the last listener unregisters, so weather data reaches it only while someone
 * listens.
 */
package com.belronor.android.framework.app.headlines;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.framework.app.weather.WeatherDataProvider;
import com.belronor.android.framework.app.weather.WeatherInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes a location's headlines from its weather data, one for each alert, and hands them to its
 * listeners. While it has listeners it listens to the weather data provider; each registration
 * asks for the current location's data.
 */
public class HeadlinesManager implements WeatherDataProvider.WeatherDataListener {

    private final WSIApp mWsiApp;
    private final List<HeadlinesUpdatesListener> mListeners = new ArrayList<HeadlinesUpdatesListener>();

    public HeadlinesManager(WSIApp wsiApp) {
        mWsiApp = wsiApp;
    }

    public void registerHeadlinesUpdatesListener(HeadlinesUpdatesListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        // Runs on every registration, including one for a listener already in the list.
        mWsiApp.getWeatherDataProvider().registerListener(this);
    }

    public void unregisterHeadlinesUpdatesListener(HeadlinesUpdatesListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty()) {
            mWsiApp.getWeatherDataProvider().unregisterListener(this);
        }
    }

    @Override
    public void onWeatherDataUpdated(Location location, WeatherInfo weatherInfo) {
        final List<WeatherAlert> alerts = new ArrayList<WeatherAlert>();
        // A null weatherInfo still produces a delivery, with an empty set.
        if (weatherInfo != null) {
            alerts.addAll(weatherInfo.getAlerts());
        }
        // Ascending priority puts the most severe alert first, and the LinkedHashSet below keeps
        // that order. List.sort is stable, so alerts with equal priority keep the order they had
        // in getAlerts.
        alerts.sort(Comparator.comparingInt(WeatherAlert::getPriority));
        final Set<HeadlineItem> headlines = new LinkedHashSet<HeadlineItem>();
        for (WeatherAlert alert : alerts) {
            headlines.add(new HeadlineItem(alert.getTitle(), alert.getPriority(), alert.getColor()));
        }
        // Iterates over a copy so that a listener may unregister inside its callback without a
        // ConcurrentModificationException.
        for (HeadlinesUpdatesListener listener : new ArrayList<HeadlinesUpdatesListener>(mListeners)) {
            listener.onHeadlineUpdated(location, headlines);
        }
    }
}
