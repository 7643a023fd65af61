/*
 * Hosts the daily forecast screen around an ExpandableListView driven by DailyWeatherBarAdapter.
 * initWeatherViewAdapter styles the list, adds a layout listener that keeps the group indicator
 * near the right edge, and builds the adapter with the configured day count and a DetailListener
 * that reports expand and collapse to analytics. onStart opens the day passed in the fragment
 * arguments once, and the adapter keeps that day open when data arrives later. The screen also
 * reports its start and resume to the DailyDetailsUsageTracker singleton.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.skin.SkinColors;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.fragment.WeatherFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.weather.ui.adapter.tenday.DailyWeatherBarAdapter;
import com.belronor.android.weather.utils.DailyDetailsUsageTracker;

public class DailyForecastFragment extends WeatherFragment {

    private ExpandableListView mDailyListView;
    /**
     * Passed to the adapter as its OnDetailListener.
     */
    DetailListener mDetailListener;

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.DAILY;
    }

    /**
     * Converts density-independent pixels to pixels with rounding: at density 3.0, 35 dips gives
     * 35 * 3.0 + 0.5 = 105.5, which the cast truncates to 105.
     */
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View content) {

        WeatherAppSkinSettings skinSettings =
                mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class);

        mDailyListView = (ExpandableListView) content.findViewById(R.id.daily_list);
        mDetailListener = new DetailListener();

        if (skinSettings != null) {
            SkinColors skinTable = skinSettings.getTableSkin();
            mDailyListView.setDivider(new ColorDrawable(skinTable.separatorColor));
            mDailyListView.setDividerHeight(1);
        }

        // Update expand icon location upon display changes.
        mDailyListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        setExpandIconPosition();
                    }
                });

        // configured number of days
        int numDays = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getDailyPageSettings().getDailyPageDaysNumber();
        Navigator navigator = mComponentsProvider.getNavigator();
        // The configured day count caps which daily forecasts the adapter shows.
        return new DailyWeatherBarAdapter(
                this.getActivity(), mDailyListView, skinSettings, numDays,
                navigator, mDetailListener);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_daily_forecast;
    }

    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
        // Any navigator the tracker still holds is released before this screen's navigator,
        // activity and screen id are set.
        DailyDetailsUsageTracker.getInstance().releaseNavigator();
        DailyDetailsUsageTracker.getInstance().setNavigator(mComponentsProvider.getNavigator(),
                getActivity(), getScreenId());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called after onStart has reported the feature in use; the indicator is also placed again
        // for the current width.
        DailyDetailsUsageTracker.getInstance().onFeatureNotInUse(getActivity());
        setExpandIconPosition();
    }

    @Override
    public void onStart() {
        super.onStart();

        DailyDetailsUsageTracker.getInstance().onFeatureIsInUse(getActivity());

        // Expand day if required.
        int day = -1;
        Bundle args = getArguments();
        if (args != null) {
            // The requested day comes from the arguments, defaulting to -1 when the key is absent.
            day = args.getInt("ten_day_details_day_number", -1);
            // Clear day for next start.
            if (day != -1) {
                // Writing -1 back means a later start with the same arguments opens no day.
                args.putInt("ten_day_details_day_number", -1);
            }
        }
        // Called even when no day was requested, in which case -1 collapses every group. If data
        // has not loaded yet, the day is remembered and opened on the next refresh.
        getWeatherViewAdapter().expandDay(day);
    }

    @Override
    protected DailyWeatherBarAdapter getWeatherViewAdapter() {
        return (DailyWeatherBarAdapter)super.getWeatherViewAdapter();
    }

    /**
     * Places the group indicator between 35 and 5 dips from the right edge. For example, with a
     * width of 1080 at density 3.0, left is 1080 - 105 = 975 and right is 1080 - 15 = 1065.
     */
    public void setExpandIconPosition() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mWsiApp.getSystemService(Context.WINDOW_SERVICE)).
            getDefaultDisplay().getMetrics(dm);

        // Older releases use the display width. Newer ones use the list's measured width, fall
        // back to the display width before the list is measured, and set relative bounds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final int left = dm.widthPixels - this.getPixelsFromDips(35);
            final int right = dm.widthPixels - this.getPixelsFromDips(5);
            mDailyListView.setIndicatorBounds(left, right);
        } else {
            int width = mDailyListView.getMeasuredWidth();
            if (width <= 0) {
                width = dm.widthPixels;
            }
            final int left = width - this.getPixelsFromDips(35);
            final int right = width - this.getPixelsFromDips(5);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mDailyListView.setIndicatorBoundsRelative(left, right);
            }
        }

    }

    /**
     * DailyForecastFragment.DetailListener
     * Implementation of managed interface.
     */
    class DetailListener implements DailyWeatherBarAdapter.OnDetailListener {

        /**
         * DailyForecastFragment.DetailListener
         * Collapse daily details.  Notify analytics provider.
         * @param idx   Index/position of item to collapse.
         */
        @Override
        public void collapse(int idx) {
            // Sends the collapsed group index, as a string, with the close event.
            mWsiApp.getAnalyticsProvider().onEvent(
                AnalyticEvent.DAILYDETAILCLOSE, new String[]{String.valueOf(idx)});
        }

        /**
         * DailyForecastFragment.DetailListener
         * Expand daily details.  Notify analytics provider.
         * @param idx   Index/position of item to expand.
         */
        @Override
        public void expand(int idx) {
            // Sends the expanded group index, as a string, with the open event.
            mWsiApp.getAnalyticsProvider().onEvent(
                AnalyticEvent.DAILYDETAILOPEN, new String[]{String.valueOf(idx)});
        }
    }
}
