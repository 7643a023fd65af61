/*
 * Sets up the home screen: its layout, its screen id, its dialog builders, and a photo weather bar
 * adapter that it returns to the base WeatherFragment.
 */
package com.belronor.android.weather.ui.fragment;

import android.view.View;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.fragment.WeatherFragment;
import com.belronor.android.framework.app.ui.widget.panels.PhotoWeatherBarAdaper;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;

/**
 * The HOME screen: the photo weather bar with the current location's conditions.
 */
public class HomeFragment extends WeatherFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.HOME;
    }

    @Override
    protected void initDialogBuilders() {
        // Dialog builders come from the shared provider and are keyed by getScreenId(), so they
        // belong to the HOME screen.
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
    }

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View content) {
        // The bar is looked up inside this fragment's content, so fragment_home must hold a
        // photo_weather_bar view.
        return new PhotoWeatherBarAdaper(content.findViewById(R.id.photo_weather_bar),
                mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class));
    }
}
