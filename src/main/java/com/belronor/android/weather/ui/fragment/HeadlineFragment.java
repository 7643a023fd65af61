/*
 * Shows the active headlines for the current location in a ListView. While started, the fragment
 * is registered with the HeadlinesManager, which initializeContent sets, so that must run before
 * onStart. Updates for the current location, or with no location, are posted as messages to a
 * Handler. handleMessage then refills mActiveHeadlineItems, the list given to HeadlinesAdapter,
 * and notifies the adapter. Tapping a row makes that headline perform its interaction with this
 * fragment as its HeadlinesContext, which exposes the app, activity and components provider.
 */
package com.belronor.android.weather.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.framework.app.headlines.HeadlinesUpdatesListener;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.adapter.headline.HeadlinesAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HeadlineFragment extends WSIAppFragment implements HeadlinesUpdatesListener,
    Handler.Callback, HeadlineItem.HeadlinesContext {

    private final static int MSG_HEADLINES_UPDATED = 1;

    private HeadlinesAdapter mAdapter;

    /**
     * Created with the fragment, so it delivers messages on the Looper of the thread that
     * constructed it and calls back into handleMessage.
     */
    private Handler mUIThreadHandler = new Handler(this);

    private List<HeadlineItem> mActiveHeadlineItems;
    private HeadlinesManager mHeadlineManager;

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so no updates arrive while the fragment is
        // stopped.
        mHeadlineManager.registerHeadlinesUpdatesListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHeadlineManager.unregisterHeadlinesUpdatesListener(this);
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_headline;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.HEADLINES;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        initHeadlineListView(content);
    }

    @Override
    public WSIApp getWSIApp() {
        return mWsiApp;
    }

    @Override
    public WSIAppFragmentActivity getTargetActivity() {
        return (WSIAppFragmentActivity) getActivity();
    }

    @Override
    public WSIAppComponentsProvider getComponentsProvider() {
        return mComponentsProvider;
    }

    @Override
    public void onHeadlineUpdated(Location location, Set<HeadlineItem> activeHeadlineItems) {
        // Updates for other locations are dropped, and a null location is treated as applying to
        // this screen.
        if (location == null ||
                location.equals(mWsiApp.getSettingsManager()
                        .getSettings(WSIAppLocationsSettings.class).getCurrentLocation())) {

            // The set is handed to the handler rather than applied here, so the list and adapter
            // change only on the handler's thread.
            Message.obtain(mUIThreadHandler, MSG_HEADLINES_UPDATED, activeHeadlineItems)
                .sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case MSG_HEADLINES_UPDATED:
                Set<HeadlineItem> activeHeadlineItems = (Set<HeadlineItem>) msg.obj;
                // The list is cleared and refilled in place, so a null set leaves it empty;
                // otherwise the set's iteration order becomes the row order.
                mActiveHeadlineItems.clear();
                if(activeHeadlineItems != null) {
                    mActiveHeadlineItems.addAll(activeHeadlineItems);
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                if (AppConfigInfo.DEBUG) {
                    Log.w(mTag, "handleMessage :: unknown msg; msg = " + msg.what);
                }
                // Unknown messages go to the superclass, and its result is returned.
                handled = super.handleMessage(msg);
        }
        return handled;
    }

    /**
     * HeadlineFragment.initHeadlineListView()
     * Resources initialisation for the headline list view.
     */
    private void initHeadlineListView(final View content) {
        mHeadlineManager = mWsiApp.getHeadlinesManager();

        ListView headlineListView = (ListView) content.findViewById(R.id.headline_listview);
        WeatherAppSkinSettings skinSettings =
                mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class);
        if (skinSettings != null) {
            headlineListView.setDivider(new ColorDrawable(skinSettings.getTableSkin().separatorColor));
            headlineListView.setDividerHeight(1);
        }
        headlineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                // Row positions index the adapter's items, which are built from
                // mActiveHeadlineItems.
                HeadlineItem item = HeadlineFragment.this.mAdapter.getItem(position);
                item.performInteraction(HeadlineFragment.this);
            }
        });
        // The list shows this text whenever it has no rows.
        headlineListView.setEmptyView(initEmptyView(content));
        // Created here and given to the adapter; handleMessage later changes this same list in
        // place.
        mActiveHeadlineItems = new ArrayList<HeadlineItem>();
        mAdapter = new HeadlinesAdapter(getActivity(), mActiveHeadlineItems);
        headlineListView.setAdapter(mAdapter);
    }

    private View initEmptyView(final View content) {

        TextView emptyView = (TextView) content.findViewById(android.R.id.empty);
        // Every %@ in the no-headlines text is replaced with the long page name configured for the
        // headlines page.
        emptyView.setText(getResources().getString(R.string.there_are_no_headlines).replaceAll("%@",
            mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
            .getPagesConfiguration().getPageConfiguration(
                    DestinationEndPoint.HEADLINES.getStrID()).getLongPageName()));
        return emptyView;
    }
}
