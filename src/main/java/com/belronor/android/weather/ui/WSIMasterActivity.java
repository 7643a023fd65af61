/*
 * Main activity of the weather app. onCreate builds the progress indicator and the navigator, maps
 * each end point to its fragment class, listens for surveys updates and opens HOME. The options
 * menu is built from the settings' page list with each end point's ordinal as the item id, so a
 * selected item maps straight back to its end point. A surveys update that finds new surveys may
 * open the surveys dialog, and getMapView creates the shared map on first use.
 */
package com.belronor.android.weather.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.settings.survey.WSIAppSurveySettings;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.survey.SurveysUpdateListener;
import com.belronor.android.framework.app.ui.ProgressIndicatorController;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.app.WeatherApp;
import com.belronor.android.weather.ui.fragment.AlertsListFragment;
import com.belronor.android.weather.ui.fragment.DailyForecastFragment;
import com.belronor.android.weather.ui.fragment.HeadlineFragment;
import com.belronor.android.weather.ui.fragment.HomeFragment;
import com.belronor.android.weather.ui.fragment.RssDetailsFragment;
import com.belronor.android.weather.ui.fragment.RssListFragment;
import com.belronor.android.weather.ui.fragment.SurveysFragment;

import java.util.List;

/**
 * The launcher activity: it opens HOME, and its options menu opens each page of the settings'
 * page list that has a screen. When a surveys update finds new surveys, it shows the surveys
 * dialog, if the survey settings allow it. It owns the one map view that its screens share.
 */
public class WSIMasterActivity extends WSIAppFragmentActivity implements SurveysUpdateListener, WSIMapViewHolder {

    private WSIMapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        mProgressIndicatorController = new ProgressIndicatorController(findViewById(R.id.progress_indicator));
        mNavigator = new Navigator(this, R.id.fragment_container);
        mNavigator.registerScreen(DestinationEndPoint.HOME, HomeFragment.class);
        mNavigator.registerScreen(DestinationEndPoint.DAILY, DailyForecastFragment.class);
        mNavigator.registerScreen(DestinationEndPoint.ALERTS, AlertsListFragment.class);
        mNavigator.registerScreen(DestinationEndPoint.HEADLINES, HeadlineFragment.class);
        mNavigator.registerScreen(DestinationEndPoint.SURVEYS, SurveysFragment.class);
        mNavigator.registerScreen(DestinationEndPoint.RSS, RssListFragment.class);
        mNavigator.registerScreen(DestinationEndPoint.RSS_DETAILS, RssDetailsFragment.class);
        // No screen is registered for REQUEST_LOCATION_FOR_SURVEY, so the menu, which checks
        // hasScreen, never offers it.
        mNavigator.registerScreen(DestinationEndPoint.LOCATIONS, LocationFragment.class);
        mNavigator.registerScreen(DestinationEndPoint.LOCATION_NICKNAME, LocationNicknameFragment.class);
        mNavigator.registerScreen(DestinationEndPoint.LOCATION_SEARCH, LocationSearchFragment.class);
        mSurveysManager.addSurveysUpdateListener(this);
        // HOME opens only after every screen is registered with the navigator.
        mNavigator.openRootScreen(DestinationEndPoint.HOME);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final List<PageConfiguration> pages = ((WeatherApp) getApplication()).getSettingsManager()
                .getSettings(WSIAppUiSettings.class).getPagesConfiguration().getPageConfigurations();
        // The list index i becomes the menu order, so items keep the settings' page order; page
        // ids matching no end point, HOME and pages without a screen are skipped.
        for (int i = 0; i < pages.size(); i++) {
            final DestinationEndPoint page = DestinationEndPoint.fromStrID(pages.get(i).getPageId());
            if (page != null && page != DestinationEndPoint.HOME && mNavigator.hasScreen(page)) {
                // The item id is the ordinal: ALERTS has ordinal 2, so its item id is 2, and
                // onOptionsItemSelected reads values()[2] to get ALERTS back.
                menu.add(Menu.NONE, page.ordinal(), i, pages.get(i).getShortPageName());
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mNavigator.navigateTo(DestinationEndPoint.values()[item.getItemId()], null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        return true;
    }

    @Override
    public void onPreSurveysUpdate() {
    }

    @Override
    public void onSurveysUpdateSucceeded(boolean isNewSurveyFound) {
        if (isNewSurveyFound && ((WeatherApp) getApplication()).getSettingsManager()
                .getSettings(WSIAppSurveySettings.class).showSurveysNotificationAlert()) {
            // The id is the one under which WSIMasterActivityDialogProvider adds the surveys
            // dialog builder for each screen.
            mNavigator.showDialog(WSIMasterActivityDialogProvider.ACTIVE_SURVEYS_NOTIFICATION_DIALOG);
        }
    }

    @Override
    public void onSurveysUpdateFailed() {
    }

    @Override
    public WSIMapView getMapView() {
        // Created on the first request and reused afterwards, so every screen gets the same map
        // view.
        if (mMapView == null) {
            mMapView = new WSIMapView(this);
        }
        return mMapView;
    }

    @Override
    public void handleGooglePlayServicesError(int errorCode) {
        // The Google Play services error code is put into the message text.
        Toast.makeText(this, getString(R.string.map_unavailable, errorCode), Toast.LENGTH_LONG).show();
    }
}
