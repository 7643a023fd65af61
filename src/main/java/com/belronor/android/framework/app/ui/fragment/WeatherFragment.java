/*
 * Ties a screen to the weather data provider. initializeContent builds the adapter from the
 * inflated layout, onStart registers for updates, onStop unregisters, and each update for the
 * current location goes to the adapter. WSIAppFragment calls onStop and onStart when the screen is
 * hidden or shown, so a covered screen hears no updates.
 */
package com.belronor.android.framework.app.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.WeatherDataProvider;
import com.belronor.android.framework.app.weather.WeatherInfo;

/**
 * A screen that shows the current location's weather data through its WeatherViewAdapter, from
 * the data provider, while it is started.
 */
public abstract class WeatherFragment extends WSIAppFragment implements WeatherDataProvider.WeatherDataListener {

    private WeatherViewAdapter mWeatherViewAdapter;

    protected abstract WeatherViewAdapter initWeatherViewAdapter(View content);

    protected WeatherViewAdapter getWeatherViewAdapter() {
        return mWeatherViewAdapter;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        // Set during onCreateView, which comes before onStart, so the adapter exists before any
        // update can arrive.
        mWeatherViewAdapter = initWeatherViewAdapter(content);
    }

    @Override
    public void onStart() {
        super.onStart();
        mWsiApp.getWeatherDataProvider().registerListener(this);
    }

    @Override
    public void onStop() {
        mWsiApp.getWeatherDataProvider().unregisterListener(this);
        super.onStop();
    }

    @Override
    public void onWeatherDataUpdated(Location location, WeatherInfo weatherInfo) {
        // Updates for other locations are ignored; a null weatherInfo for the current one clears
        // the views through the adapter.
        if (location.equals(mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).getCurrentLocation())) {
            mWeatherViewAdapter.update(weatherInfo, mWsiApp.getSettingsManager());
        }
    }
}
