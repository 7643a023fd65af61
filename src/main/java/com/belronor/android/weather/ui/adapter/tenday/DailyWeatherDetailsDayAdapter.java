/*
 * Fills a ten-day details view with a day's forecast text and its chance of precipitation.
 */
package com.belronor.android.weather.ui.adapter.tenday;

import android.view.View;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.utils.WeatherAppUtilConstants;

/**
 * Binds a day's details: the forecast text and the chance of precipitation.
 */
public class DailyWeatherDetailsDayAdapter {
    /**
     * Root under which both text views are looked up by id on each update.
     */
    private final View mView;

    public DailyWeatherDetailsDayAdapter(View view, WeatherAppSkinSettings skinSettings) {
        mView = view;
    }

    public void updateWithData(DailyForecast day, WSIAppSettingsManager settingsManager) {
        ((TextView) mView.findViewById(R.id.daily_details_text)).setText(day.getDetails());
        // The chance may be null; then the NO_DATA placeholder fills the daily_precip_chance
        // format, otherwise the number with a percent sign, so 40 becomes "40%".
        final Integer precip = day.getPrecipChance();
        ((TextView) mView.findViewById(R.id.daily_details_precip)).setText(mView.getContext().getString(
                R.string.daily_precip_chance, precip == null ? WeatherAppUtilConstants.NO_DATA : precip + "%"));
    }
}
