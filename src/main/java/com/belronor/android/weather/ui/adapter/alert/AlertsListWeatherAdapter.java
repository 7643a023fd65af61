/*
 * Shows weather alerts as title-and-description rows in the given list, backed by an ArrayAdapter
 * of two-string arrays. Both reset and updateView clear the rows and rebuild them, and both end by
 * appending the app's push alerts, so push rows sit after any location alerts. The constructor
 * calls reset, which leaves only push rows until weather data comes in.
 */
package com.belronor.android.weather.ui.adapter.alert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.framework.app.weather.WeatherAlertPushInfo;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.weather.app.WeatherApp;

/**
 * The ALERTS list: a row for each alert of the current location, then one for each alert that a
 * push brought; the list's empty view shows when there are none.
 */
public class AlertsListWeatherAdapter extends WeatherViewAdapter {

    private final WeatherApp mWeatherApp;
    /**
     * Row data as {title, description}; getView reads index 0 into the title view and index 1 into
     * the description view, and push rows carry an empty description.
     */
    private final ArrayAdapter<String[]> mRows;

    public AlertsListWeatherAdapter(ListView alertsList, TextView emptyView, Navigator navigator, WeatherApp weatherApp) {
        mWeatherApp = weatherApp;
        mRows = new ArrayAdapter<String[]>(alertsList.getContext(), R.layout.alert_list_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list offers one; inflating with attachToRoot
                // false leaves adding the row to the ListView.
                final View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.alert_list_item, parent, false);
                ((TextView) row.findViewById(R.id.alert_title)).setText(getItem(position)[0]);
                ((TextView) row.findViewById(R.id.alert_description)).setText(getItem(position)[1]);
                return row;
            }
        };
        alertsList.setAdapter(mRows);
        reset();
    }

    @Override
    public void reset() {
        mRows.clear();
        addPushAlerts();
    }

    @Override
    protected void updateView(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager) {
        // Clearing first stops rows piling up across updates: with two location alerts and one
        // push alert, each update yields three rows, the push one last.
        mRows.clear();
        for (WeatherAlert alert : weatherInfo.getAlerts()) {
            mRows.add(new String[] {alert.getTitle(), alert.getDescription()});
        }
        addPushAlerts();
    }

    private void addPushAlerts() {
        for (WeatherAlertPushInfo pushAlert : mWeatherApp.getWeatherAlertPushInfos()) {
            mRows.add(new String[] {pushAlert.getHeadline(), ""});
        }
    }
}
