/*
 * Binds each panel to the hour at the same position in the hourly list, so panel 0 shows the first
 * Hour element of the data; temperatures follow the user's units.
 */
package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.view.View;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.HourlyForecast;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.StringsHelper;

import java.util.List;

/**
 * Fills the panels, in order, with the first hours of the forecast: the time, the temperature
 * and the weather.
 */
public class HourlyPanelAdapter extends ForecastPanelAdapter {

    public HourlyPanelAdapter(Context context, List<View> panels) {
        super(context, panels);
    }

    public void update(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager) {
        final WSIMapMeasurementUnitsSettings units = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
        // Hours keep the order of the Hour elements in the data; unlike the daily forecasts,
        // nothing sorts them.
        final List<HourlyForecast> hours = weatherInfo.getHourlyForecasts();
        for (int i = 0; i < mPanels.size(); i++) {
            if (i < hours.size()) {
                final HourlyForecast hour = hours.get(i);
                // Both the Fahrenheit and Celsius values go to StringsHelper with the units
                // settings; the fourth argument is true here and false in the daily adapter.
                bind(i, hour.getTime(), StringsHelper.getTemperatureString(mContext.getResources(), hour.getTempF(),
                        hour.getTempC(), true, null, units), hour.getWeather());
            } else {
                // With three panels and two hours, panel 2 is cleared to empty strings.
                bind(i, "", "", "");
            }
        }
    }
}
