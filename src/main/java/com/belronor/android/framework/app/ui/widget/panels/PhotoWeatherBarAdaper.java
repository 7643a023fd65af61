/*
 * Fills a weather bar with the current conditions and hands its two daily and two hourly
 * sub-panels to their own adapters. The constructor looks up every child view once from the bar
 * view. After that, updateView writes temperature, condition, humidity, dew point, wind and
 * feels-like text from the current observation, then passes the whole WeatherInfo to the daily and
 * hourly adapters. When there is no current observation, the six text fields are blanked through
 * reset, but both sub-panel adapters are still updated with the same WeatherInfo.
 */
package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.utils.WeatherAppUtilConstants;

import java.util.ArrayList;
import java.util.List;

public class PhotoWeatherBarAdaper extends WeatherViewAdapter {

    /**
     * Taken from the bar view in the constructor. It is given to both sub-panel adapters and used
     * to read the fallback condition string.
     */
    private Context mContext;

    private TextView mTemp;
    private TextView mHumidity;
    private TextView mCond;
    private TextView mDewPoint;
    private TextView mWind;
    private TextView mFeelsLike;

    /**
     * Both panel adapters are built in the constructor, each with a list of two panel views in the
     * order current, then next.
     */
    private DailyPanelAdapter mDailyPanelAdapter;
    private HourlyPanelAdapter mHourlyPanelAdapter;

    public PhotoWeatherBarAdaper(View weatherBar, WeatherAppSkinSettings skinSettings) {
        mContext = weatherBar.getContext();

        // mContext must already be set here, because both panel adapters receive it when they are
        // built.
        initDailyPanelAdapter(weatherBar);
        initHourliesPanels(weatherBar);
        initWeatherBar(weatherBar);
    }

    @Override
    public void reset() {
        // Clears only the six text fields; the daily and hourly panels keep whatever they last
        // showed.
        mTemp.setText("");
        mCond.setText("");
        mHumidity.setText("");
        mWind.setText("");
        mDewPoint.setText("");
        mFeelsLike.setText("");
    }

    @Override
    protected void updateView(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager) {
        // The current observation may be null, which updateWithData handles; the panel adapters
        // get the full WeatherInfo in either case.
        updateWithData(weatherInfo.getCurrentForecastObs(),settingsManager);

        mDailyPanelAdapter.update(weatherInfo,settingsManager);
        mHourlyPanelAdapter.update(weatherInfo,settingsManager);
    }

    private void updateWithData(WeatherForecastObservation curObservations, WSIAppSettingsManager settingsManager){
        if (curObservations != null) {
            // Resources from the temperature view are used by StringsHelper to format every
            // temperature and speed below.
            Resources res = mTemp.getResources();

            WSIMapMeasurementUnitsSettings measurementUnitsSettings = settingsManager
                    .getSettings(WSIMapMeasurementUnitsSettings.class);

            final String curHum = curObservations.getHumidity();
            // A null or empty humidity shows the NO_DATA constant; otherwise a percent sign is
            // appended, so "65" becomes "65%".
            mHumidity.setText(curHum == null || "".equals(curHum) ? WeatherAppUtilConstants.NO_DATA : curHum
                    + "%");

            // StringsHelper receives both the Fahrenheit and Celsius readings along with the unit
            // settings, so the displayed unit follows the user's measurement setting.
            mDewPoint.setText(StringsHelper.getTemperatureString(res, curObservations.getDewPtF(),
                    curObservations.getDewPtC(), true, null, measurementUnitsSettings));

            // A speed of exactly zero mph shows the calm text instead of a direction and speed. A
            // null or empty cardinal direction leaves a leading space before the speed text.
            if (curObservations.getWndSpdMph() != 0) {
                final String curwindDir = curObservations.getWndDirCardinal();
                mWind.setText(new StringBuilder().append(TextUtils.isEmpty(curwindDir) ? "" : curwindDir)
                        .append(" ")
                        .append(StringsHelper.getSpeedString(res, curObservations.getWndSpdMph(), true,
                                measurementUnitsSettings)).toString());
            } else {
                mWind.setText(R.string.current_wind_calm);
            }

            mFeelsLike.setText(StringsHelper.getTemperatureString(res, curObservations.getFeelsLikeF(),
                    curObservations.getFeelsLikeC(), true, null, measurementUnitsSettings));

            String cond;
            // The condition falls back from the weather text, to the sky text, to the
            // current_condition_temp resource string, whichever is first non-null and non-empty.
            if (curObservations.getWeather() != null && !curObservations.getWeather().isEmpty()) {
                cond = curObservations.getWeather();
            } else {
                cond = curObservations.getSky();
            }

            if (cond == null || cond.isEmpty()) {
                cond = mContext.getString(R.string.current_condition_temp);
            }

            mTemp.setText(StringsHelper.getTemperatureString(res, curObservations.getTempF(),
                    curObservations.getTempC(), true, null, measurementUnitsSettings));

            mCond.setText(cond);
        } else {
            // With no observation, the fields are cleared rather than left showing stale values.
            reset();
        }
    }

    private void initWeatherBar(View weatherBar) {
        // These ids must exist in the bar layout; a missing view gives null here, and the later
        // setText calls would throw.
        mTemp = (TextView) weatherBar.findViewById(R.id.cur_temp);
        mCond = (TextView) weatherBar.findViewById(R.id.cur_cond);

        mHumidity = (TextView) weatherBar.findViewById(R.id.cur_cond_humidity);
        mDewPoint = (TextView) weatherBar.findViewById(R.id.cur_cond_dew_point);
        mWind = (TextView) weatherBar.findViewById(R.id.cur_cond_wind);
        mFeelsLike = (TextView) weatherBar.findViewById(R.id.cur_cond_feels_like);
    }

    private void initDailyPanelAdapter(View view) {
        List<View> panels = new ArrayList<View>();
        // The list order is the current day, then the next day, as handed to the daily adapter.
        panels.add(view.findViewById(R.id.photo_weather_bar_daily_current_day));
        panels.add(view.findViewById(R.id.photo_weather_bar_daily_next_day));
        mDailyPanelAdapter = new DailyPanelAdapter(mContext, panels);
    }

    private void initHourliesPanels(View view) {
        List<View> panels = new ArrayList<View>();

        // The list order is the current hour, then the next hour, as handed to the hourly adapter.
        panels.add(view.findViewById(R.id.photo_weather_bar_hourly_current_hour));
        panels.add(view.findViewById(R.id.photo_weather_bar_hourly_next_hour));
        mHourlyPanelAdapter = new HourlyPanelAdapter(mContext, panels);
    }

}
