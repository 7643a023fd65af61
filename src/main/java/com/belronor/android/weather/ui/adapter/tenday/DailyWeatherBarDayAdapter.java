/*
 * Fills a ten-day summary row, found by view ids under the given view, with a forecast day's name,
 * weather and formatted high and low temperatures.
 */
package com.belronor.android.weather.ui.adapter.tenday;

import android.view.View;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

/**
 * Binds a day's summary row of the ten-day list: the day, its weather, and its high and low.
 */
public class DailyWeatherBarDayAdapter {
    private final View mView;

    public DailyWeatherBarDayAdapter(View view, WeatherAppSkinSettings skinSettings) {
        mView = view;
    }

    /**
     * Both the F and C readings go to StringsHelper together with the unit settings, and the two
     * results fill the high_low_temperature format, high first, then low.
     */
    public void updateWithData(DailyForecast day, WSIAppSettingsManager settingsManager) {
        // Read on each update, so a change of measurement units shows at the next bind.
        final WSIMapMeasurementUnitsSettings units = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
        ((TextView) mView.findViewById(R.id.daily_day_name)).setText(day.getDayName());
        ((TextView) mView.findViewById(R.id.daily_condition)).setText(day.getWeather());
        ((TextView) mView.findViewById(R.id.daily_high_low)).setText(mView.getContext().getString(R.string.high_low_temperature,
                StringsHelper.getTemperatureString(mView.getResources(), day.getHighF(), day.getHighC(), false, null, units),
                StringsHelper.getTemperatureString(mView.getResources(), day.getLowF(), day.getLowC(), false, null, units)));
    }
}
