/*
 * Binds each panel to the day at the same position in the daily forecast, taking days in
 * day-number order; the shared bind writes the title, temperature and condition text views.
 */
package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.view.View;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.StringsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the panels, in order, with the first days of the forecast: the day, its high and low,
 * and its weather.
 */
public class DailyPanelAdapter extends ForecastPanelAdapter {

    public DailyPanelAdapter(Context context, List<View> panels) {
        super(context, panels);
    }

    public void update(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager) {
        final WSIMapMeasurementUnitsSettings units = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
        // The sorted map's values come in ascending day number, so with days 1 to 7 and three
        // panels, panels 0, 1 and 2 show days 1, 2 and 3.
        final List<DailyForecast> days = new ArrayList<DailyForecast>(weatherInfo.getDailyForecasts().values());
        for (int i = 0; i < mPanels.size(); i++) {
            if (i < days.size()) {
                final DailyForecast day = days.get(i);
                // High and low are each formatted with the user's measurement units and joined by
                // the high_low_temperature string resource.
                bind(i, day.getDayName(), mContext.getString(R.string.high_low_temperature,
                        StringsHelper.getTemperatureString(mContext.getResources(), day.getHighF(), day.getHighC(), false, null, units),
                        StringsHelper.getTemperatureString(mContext.getResources(), day.getLowF(), day.getLowC(), false, null, units)),
                        day.getWeather());
            } else {
                // Panels beyond the last day are blanked, so a shorter forecast leaves no text
                // from an earlier update.
                bind(i, "", "", "");
            }
        }
    }
}
