/*
 * Hosts the alerts list screen. It names itself as the alerts destination, sets up that screen's
 * dialog builders, and supplies the layout from which initWeatherViewAdapter builds an
 * AlertsListWeatherAdapter over the list and its empty text view. List dividers take the skin's
 * table separator color when skin settings exist.
 */
package com.belronor.android.weather.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.fragment.WeatherFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.app.WeatherApp;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.weather.ui.adapter.alert.AlertsListWeatherAdapter;

public class AlertsListFragment extends WeatherFragment {

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.ALERTS;
    }

    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_alerts_list;
    }

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View content) {
        TextView emptyView = (TextView) content.findViewById(android.R.id.empty);
        ListView alertsList = (ListView) content.findViewById(R.id.alert_list);

        // Skin settings may be absent, in which case the list keeps its default divider.
        WeatherAppSkinSettings skinSettings =
                mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class);
        if (skinSettings != null) {
            alertsList.setDivider(new ColorDrawable(skinSettings.getTableSkin().separatorColor));
            alertsList.setDividerHeight(1);
        }

        // The empty view is attached before the adapter is created, so the list shows it whenever
        // it has no rows; the adapter also receives it, along with the navigator and the app.
        alertsList.setEmptyView(emptyView);
        return new AlertsListWeatherAdapter(alertsList, emptyView,
                mComponentsProvider.getNavigator(), (WeatherApp) mWsiApp);
    }
}
