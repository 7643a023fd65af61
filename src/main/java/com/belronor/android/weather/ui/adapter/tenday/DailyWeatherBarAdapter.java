/*
 * Drives the daily forecast expandable list. updateView filters the incoming day-keyed forecasts
 * down to the configured number of days and stores them in mForecastData, which the inner
 * DailyItemAdapter reads for every row. Each day is one group with a single detail child: group
 * rows are bound through DailyWeatherBarDayAdapter and children through
 * DailyWeatherDetailsDayAdapter, using the settings manager saved by the latest update. mExpandDay
 * remembers which day should stay open, and every data refresh re-applies it through expandDay,
 * while an expand listener on the list collapses the previously expanded group. Expand and
 * collapse events are forwarded to the OnDetailListener.
 */
package com.belronor.android.weather.ui.adapter.tenday;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;

/**
 * DailyWeatherBarAdapter
 * Implementation of Ten Day Forecast screen (expandable list view)
 */
public class DailyWeatherBarAdapter extends WeatherViewAdapter {

    private final static String TAG = DailyWeatherBarAdapter.class.getSimpleName();

    /**
     * Group rows use the summary layout, and the single child under each group uses the detail
     * layout.
     */
    private final static int SUMMARY_LAYOUT = R.layout.daily_forecast_day_block;
    private final static int DETAIL_LAYOUT = R.layout.daily_forecast_day_details;

    private final Context mContext;
    private final ExpandableListView mDailyTable;
    private OnDetailListener mOnDetailListener;

    private final WeatherAppSkinSettings mSkinSettings;
    /**
     * Upper bound on the day keys that updateView accepts; keys greater than this are dropped.
     */
    private int mNumberOfDays;
    /**
     * Shared with the inner adapter: updateView replaces it wholesale, and getGroupView and
     * getChildView read it by position, so group positions are indexes into this list.
     */
    private ArrayList<DailyForecast> mForecastData;
    private DailyItemAdapter mAdapter;
    /**
     * Saved on each updateView and passed to the per-row binders. Rows exist only after an update
     * has filled mForecastData, so this is set by the time any row is bound.
     */
    private WSIAppSettingsManager mSettingsManager;
    /**
     * Day to keep expanded across data refreshes; -1 means none. expandDay sets it and collapseAll
     * clears it.
     */
    private int mExpandDay = -1;

    /**
     * Told of each group expansion and collapse by the inner adapter's onGroupExpanded and
     * onGroupCollapsed.
     */
    public interface OnDetailListener {
        public void expand(int day);
        public void collapse(int day);
    }

    public DailyWeatherBarAdapter(final Context context,
                                  ExpandableListView dailyList,
                                  WeatherAppSkinSettings skinSettings,
                                  int numberOfDays,
                                  Navigator screenNavigator,
                                  OnDetailListener onDetailListener) {
        super();

        mContext = context;
        mDailyTable = dailyList;
        mSkinSettings = skinSettings;

        mNumberOfDays = numberOfDays;
        mOnDetailListener = onDetailListener;

        mForecastData = new ArrayList<DailyForecast>();

        // The list is bound to the inner adapter here, so it reads mForecastData from the start;
        // while that list is still empty it shows no rows.
        mAdapter = new DailyItemAdapter(mContext);
        mDailyTable.setAdapter(mAdapter);

        // Ensure only one group is expanded at a time.  Close the previous group.
        mDailyTable.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Remembers the last group expanded through the list, starting at -1 before any
            // expansion.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a different group collapses the one expanded before it, e.g. opening
                // day 2 and then day 5 closes day 2; expanding the same group again skips the
                // collapse.
                if(groupPosition != previousGroup)
                    mDailyTable.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });
    }

    @Override
    public void reset() {

        // Close and reset list.
        collapseAll();
    }

    @Override
    protected void updateView(WeatherInfo weatherInfo,
                              WSIAppSettingsManager settingsManager) {

        // The new list is filled separately and swapped in at the end, so the adapter never reads
        // a half-filled list.
        final ArrayList<DailyForecast> newForecastData = new ArrayList<DailyForecast>();
        mSettingsManager = settingsManager;

        SortedMap<Integer, DailyForecast> dailyForecasts = weatherInfo.getDailyForecasts();
        // A null or empty map leaves mForecastData unchanged and only collapses the groups through
        // reset.
        if(dailyForecasts != null && !dailyForecasts.isEmpty()) {
            for (Map.Entry<Integer, DailyForecast> daily : dailyForecasts.entrySet()) {
                int dayNumber = daily.getKey();
                // Keys beyond the configured day count are skipped: with mNumberOfDays of 10, a
                // key of 11 is left out and a key of 10 is kept. The SortedMap yields keys in
                // ascending order, so list positions follow day order.
                if (dayNumber > mNumberOfDays) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(TAG, "updateWithData: day forecast outside the range: [" + dayNumber
                                + "]");
                    }
                    continue; // out of current range
                }
                newForecastData.add(daily.getValue());
            }

            mForecastData = newForecastData;
            // The inner adapter's override also re-applies mExpandDay, so the chosen day stays
            // open after the refresh.
            mAdapter.notifyDataSetChanged();
        } else {
            // No data.  Collapse list.
            reset();
        }
    }

    public void collapseAll() {
        // Collapses every group the adapter currently has and forgets the pinned day, so a later
        // refresh opens nothing.
        int grpCnt = mAdapter.getGroupCount();
        for (int grpIdx = 0; grpIdx < grpCnt; grpIdx++) {
            mDailyTable.collapseGroup(grpIdx);
        }
        mExpandDay = -1;
    }

    /**
     * The day is recorded first, so if it is not yet a valid position the next
     * notifyDataSetChanged can open it once data arrives. Every other group is collapsed, and a
     * day of -1 or past the group count only collapses: with 7 groups, expandDay(9) opens nothing
     * for now.
     */
    public void expandDay(int day) {
        mExpandDay = day;
        int grpCnt = mAdapter.getGroupCount();
        for (int grpIdx = 0; grpIdx < grpCnt; grpIdx++) {
            if (day != grpIdx) {
                mDailyTable.collapseGroup(grpIdx);
            }
        }
        if (day >= 0 && day < grpCnt) {
            mDailyTable.expandGroup(day);
        }
    }

    /**
     * DailyItemAdapter.  Adapter contract implementation.
     */
    class DailyItemAdapter extends BaseExpandableListAdapter {

        private final LayoutInflater mInflater;

        public DailyItemAdapter(final Context context) {
            mInflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            // One group per stored day, and zero before the first update that carries data.
            return mForecastData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every day has exactly one child, its detail view.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are all 0 and not declared stable, so the list does not rely on them to track
            // rows.
            return false;
        }

        /**
         * DailyWeatherBarAdapter.getGroupView()
         * Load and set the group data and properties for the list view.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {

            DailyForecast dailyObj = mForecastData.get(groupPosition);
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(SUMMARY_LAYOUT, parent, false);
            }

            // A new binder is made on each call and fills the recycled or newly inflated view from
            // that day's forecast.
            DailyWeatherBarDayAdapter weatherBar = new DailyWeatherBarDayAdapter(view, mSkinSettings);
            weatherBar.updateWithData(dailyObj, mSettingsManager);
            // Translucent highlight for the expanded day
            view.setBackgroundColor(
                isExpanded ? 0x4D0B1F2C : Color.TRANSPARENT);
            return view;
        }

        /**
         * DailyWeatherBarAdapter.getChildView()
         * Load and set the child view data and properties for the list view.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {

            DailyForecast dailyObj = mForecastData.get(groupPosition);

            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(DETAIL_LAYOUT, parent, false);
                // The separator color is set only when the view is inflated; a recycled detail
                // view keeps the color it was given then.
                view.findViewById(R.id.daily_details_bottom_separator).
                    setBackgroundColor(mSkinSettings.getTableSkin().separatorColor);
            }

            DailyWeatherDetailsDayAdapter weatherBar = new DailyWeatherDetailsDayAdapter(view, mSkinSettings);
            weatherBar.updateWithData(dailyObj, mSettingsManager);

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child is detail view - not selectable
            return false;
        }

        /**
         * DailyWeatherBarAdapter.onGroupCollapsed()
         * Notify OnDetailListener of collapse.
         */
        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            // The list reports collapses here whether they come from the user or from collapseAll,
            // expandDay or the expand listener, so the listener also hears of collapses the user
            // did not make.
            DailyWeatherBarAdapter.this.mOnDetailListener.collapse(groupPosition);
        }

        /**
         * DailyWeatherBarAdapter.onGroupExpanded()
         * Notify OnDetailListener of expand.
         */
        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            // Reached for expansions made by the user as well as by expandDay.
            DailyWeatherBarAdapter.this.mOnDetailListener.expand(groupPosition);
        }

        /**
         * DailyWeatherBarAdapter.notifyDataSetChanged()
         * Ensure we keep selected day pinned open.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Re-applies the remembered day after every data change; with mExpandDay at -1, this
            // collapses every group.
            DailyWeatherBarAdapter.this.expandDay(DailyWeatherBarAdapter.this.mExpandDay);
        }
    }
}
