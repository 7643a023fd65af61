/*
 * Runs the search as a LoadDataTask with the fragment as its delegate: onPreLoad shows the
 * searching text and starts progress, loadData queries the provider on a worker thread, and on the
 * main thread the list is stored and shown, or a failure text is shown, progress being stopped in
 * both cases.
 */
package com.belronor.android.weather.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.settings.location.LocationSearchProvider;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.framework.utils.WSIAsyncTasksManager;

import java.util.List;
import java.util.regex.Pattern;

/**
 * LOCATION_SEARCH screen: finds locations by a zip code or by "city, state" through the location
 * search provider. A picked location opens LOCATION_NICKNAME as a new location, and the nickname
 * screen's result (1002) goes on to the screen that opened this one; asked for a survey's location
 * (location_extorter), this screen returns the picked location's coordinates with result 1001.
 */
public class LocationSearchFragment extends WSIAppFragment implements WSIAsyncTasksManager.WSIAsyncTaskDelegate,
        Navigator.OnNavigationListener {

    /**
     * matches() needs the whole query to be five digits: "75201" is a zip code, "7520" and
     * "752011" are not.
     */
    private static final Pattern ZIP_CODE = Pattern.compile("\\d{5}");
    /**
     * Token that pairs startProgress in onPreLoad with stopProgress in onLoadSucceed or
     * onLoadFailed.
     */
    private static final Object SEARCH_TASK = new Object();

    private EditText mSearchField;
    private TextView mStatus;
    private ListView mResults;
    private WSIAsyncTasksManager.LoadDataTask mSearchTask;
    /**
     * Set on the main thread before the task starts, then read by the worker in loadData and by
     * getAssociatedAsyncTaskKey.
     */
    private String mQuery;
    private List<Location> mLoadedLocations;
    /**
     * The last search's locations, kept while the screen waits in the back stack.
     */
    private List<Location> mFoundLocations;

    @Override
    protected int getLayout() {
        return R.layout.location_search_view;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATION_SEARCH;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        mSearchField = (EditText) content.findViewById(R.id.location_search_field);
        mStatus = (TextView) content.findViewById(R.id.location_search_status);
        mResults = (ListView) content.findViewById(R.id.location_search_results);
        content.findViewById(R.id.location_search_button).setOnClickListener(v -> search());
        mSearchField.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        // position indexes mFoundLocations, the list that showFoundLocations built the adapter
        // from.
        mResults.setOnItemClickListener((parent, view, position, id) -> onLocationPicked(mFoundLocations.get(position)));
        // When the view is rebuilt after returning from the back stack, the kept results are shown
        // again without a new search.
        if (mFoundLocations != null) {
            showFoundLocations();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added in onStart and removed in onStop, so navigation events reach this screen only
        // while it is started.
        mComponentsProvider.getNavigator().registerNavigationListener(this);
    }

    @Override
    public void onStop() {
        mComponentsProvider.getNavigator().unregisterNavigationListener(this);
        super.onStop();
    }

    /**
     * Passes the nickname screen's result on to the screen that opened this one.
     */
    @Override
    public void onNavigation(DestinationEndPoint destination) {
        // Acts only when navigation returns to this screen and its arguments hold screen_result
        // 1002; a copy of those arguments goes back as this screen pops.
        if (destination == getScreenId() && getArguments() != null && getArguments().getInt("screen_result") == 1002) {
            mComponentsProvider.getNavigator().popBackStack(new Bundle(getArguments()));
        }
    }

    private void search() {
        UIUtils.hideSoftKeyboard(mSearchField);
        mQuery = mSearchField.getText().toString().trim();
        // A query of neither form, such as "Dallas", only shows the hint; "Dallas, TX" passes
        // because of its comma.
        if (!ZIP_CODE.matcher(mQuery).matches() && mQuery.indexOf(',') < 0) {
            mStatus.setText(R.string.location_search_hint);
            return;
        }
        // Cancelling marks the old task so its late result is not reported, and interrupts its
        // worker; the new task then replaces it.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }
        mSearchTask = new WSIAsyncTasksManager.LoadDataTask(this);
        mSearchTask.execute();
    }

    private void onLocationPicked(Location location) {
        final Navigator navigator = mComponentsProvider.getNavigator();
        // equals is called on the constant, so a missing location_extorter value, which is null,
        // just leads to the nickname branch.
        if (getArguments() != null
                && DestinationEndPoint.REQUEST_LOCATION_FOR_SURVEY.equals(getArguments().getSerializable("location_extorter"))) {
            final Bundle params = new Bundle(2);
            params.putParcelable("location_lat_lng", location.getGeoPoint());
            params.putInt("screen_result", 1001);
            navigator.popBackStack(params);
        } else {
            final Bundle params = new Bundle(2);
            params.putParcelable("location_key", location);
            params.putBoolean("new_location_key", true);
            navigator.navigateTo(DestinationEndPoint.LOCATION_NICKNAME, params, Navigator.NavigationAction.OPEN_VIA_PAGE);
        }
    }

    private void showFoundLocations() {
        mResults.setAdapter(new ArrayAdapter<Location>(mResults.getContext(), android.R.layout.simple_list_item_1,
                mFoundLocations));
        if (mFoundLocations.isEmpty()) {
            mStatus.setText(R.string.location_search_nothing_found);
        } else {
            mStatus.setText(null);
        }
    }

    @Override
    public void onPreLoad() {
        mStatus.setText(R.string.location_search_searching);
        mComponentsProvider.getProgressIndicatorController().startProgress(SEARCH_TASK);
    }

    @Override
    public String getAssociatedAsyncTaskKey() {
        // The key only names the worker thread: for "Dallas, TX" it is
        // WSI_location_search_task_Dallas, TX.
        return "WSI_location_search_task_" + mQuery;
    }

    /**
     * A zip code, or the city before the first comma and the state after it.
     */
    @Override
    public void loadData() throws Throwable {
        final LocationSearchProvider provider = mWsiApp.getLocationSearchProvider();
        // For "Dallas , TX" the comma is at 7, so after trimming the city is "Dallas" and the
        // state "TX"; text after a second comma stays in the state.
        final int comma = mQuery.indexOf(',');
        if (comma < 0) {
            mLoadedLocations = provider.searchLocationByZipCode(mQuery, mWsiApp.getSettingsManager());
        } else {
            mLoadedLocations = provider.searchLocationByCityState(mQuery.substring(0, comma).trim(),
                    mQuery.substring(comma + 1).trim(), mWsiApp.getSettingsManager());
        }
    }

    @Override
    public List<Location> getLoadedData() {
        return mLoadedLocations;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onObtainLoadedData(Object data) {
        // The cast holds because getLoadedData returns the List<Location> that loadData stored.
        mFoundLocations = (List<Location>) data;
    }

    @Override
    public void onLoadSucceed() {
        showFoundLocations();
        mComponentsProvider.getProgressIndicatorController().stopProgress(SEARCH_TASK);
    }

    @Override
    public void onLoadFailed() {
        // On failure the previous results stay listed; only the status text changes.
        mStatus.setText(R.string.location_search_failed);
        mComponentsProvider.getProgressIndicatorController().stopProgress(SEARCH_TASK);
    }
}
