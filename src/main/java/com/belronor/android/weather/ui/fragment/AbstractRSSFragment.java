package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.rss.RSSFeed;
import com.belronor.android.framework.app.rss.RSSFeedConfigInfo;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.app.rss.RSSPresentationType;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.kdfw.android.weather.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A screen that lists the items of RSS feeds in the presentation that its subclass picks: feed
 * after feed, one item of each feed in turn, or one feed at a time chosen by a row of tabs with the
 * feeds' names. The label shows while the list is empty.
 */
public abstract class AbstractRSSFragment extends WSIAppFragment {

    protected TextView mNoDataLabel;
    protected int mMaxItemLines;
    protected Drawable mMissingThumbnailDrawable;

    private AbstractRSSDataAdapter mAdapter;
    private RadioGroup mFeedTabs;

    protected abstract RSSPresentationType getRSSDataPresentationType();

    protected abstract void doInitializeContent(LayoutInflater inflater, View content);

    protected abstract int getMaxItemLines();

    protected abstract Drawable getMissingThumbnailDrawable();

    protected abstract AbstractRSSDataAdapter getTabbedAdapter();

    protected abstract AbstractRSSDataAdapter getInterleavedAdapter();

    protected abstract AbstractRSSDataAdapter getUnsortedAdapter();

    /**
     * Binds the item to the row that the adapter inflated or reuses, and returns the row.
     */
    protected abstract View getItemView(RSSItem rssItem, View convertView);

    protected abstract void doOnItemClick(RSSItem rssItem);

    protected abstract Set<RSSFeedConfigInfo> getRSSFeedConfiguration();

    @Override
    protected int getLayout() {
        return R.layout.fragment_rss_list;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        mMaxItemLines = getMaxItemLines();
        mMissingThumbnailDrawable = getMissingThumbnailDrawable();
        mNoDataLabel = (TextView) content.findViewById(android.R.id.empty);
        mFeedTabs = (RadioGroup) content.findViewById(R.id.rss_feed_tabs);
        switch (getRSSDataPresentationType()) {
            case TABBED:
                mAdapter = getTabbedAdapter();
                break;
            case INTERLEAVED:
                mAdapter = getInterleavedAdapter();
                break;
            default:
                mAdapter = getUnsortedAdapter();
                break;
        }
        final ListView list = (ListView) content.findViewById(R.id.rss_list);
        list.setEmptyView(mNoDataLabel);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> doOnItemClick(mAdapter.getItem(position)));
        doInitializeContent(inflater, content);
    }

    /**
     * Shows the items of the feeds, in the order of the set.
     */
    protected void updateWithData(Set<RSSFeed> rssFeeds) {
        mAdapter.setFeeds(new ArrayList<RSSFeed>(rssFeeds));
        if (mAdapter instanceof SingleRSSFeedAdapter) {
            showFeedTabs((SingleRSSFeedAdapter) mAdapter);
        }
    }

    /**
     * One tab per feed, the shown feed's checked; a tab shows its feed.
     */
    private void showFeedTabs(SingleRSSFeedAdapter adapter) {
        mFeedTabs.removeAllViews();
        for (RSSFeed feed : adapter.mFeeds) {
            final String name = getFeedName(feed);
            final RadioButton tab = (RadioButton) LayoutInflater.from(getActivity())
                    .inflate(R.layout.rss_feed_tab, mFeedTabs, false);
            tab.setText(name);
            tab.setOnClickListener(v -> adapter.showFeed(name));
            mFeedTabs.addView(tab);
            tab.setChecked(Objects.equals(name, adapter.mFeedName));
        }
        mFeedTabs.setVisibility(View.VISIBLE);
    }

    /**
     * The list's adapter: it inflates the row layout, puts the item's title in the text view, and
     * lets the screen bind the rest of the row.
     */
    protected abstract class AbstractRSSDataAdapter extends ArrayAdapter<RSSItem> {

        protected AbstractRSSDataAdapter(Context context, int layout, int textViewId) {
            super(context, layout, textViewId);
        }

        /**
         * The items to list from the fetched feeds, in the list's order.
         */
        protected abstract List<RSSItem> selectItems(List<RSSFeed> feeds);

        void setFeeds(List<RSSFeed> feeds) {
            clear();
            addAll(selectItems(feeds));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(getItem(position), super.getView(position, convertView, parent));
        }
    }

    /**
     * Lists every item of the first feed, then of the next, and so on.
     */
    protected abstract class MultipleUnsortedRSSFeedsAdapter extends AbstractRSSDataAdapter {

        protected MultipleUnsortedRSSFeedsAdapter(Context context, int layout, int textViewId) {
            super(context, layout, textViewId);
        }

        @Override
        protected List<RSSItem> selectItems(List<RSSFeed> feeds) {
            final List<RSSItem> items = new ArrayList<RSSItem>();
            for (RSSFeed feed : feeds) {
                items.addAll(feed.getItems());
            }
            return items;
        }
    }

    /**
     * Lists the first item of each feed, then the second of each, and so on; a feed that runs out
     * is skipped.
     */
    protected abstract class MultipleInterleavedRSSFeedsAdapter extends AbstractRSSDataAdapter {

        protected MultipleInterleavedRSSFeedsAdapter(Context context, int layout, int textViewId) {
            super(context, layout, textViewId);
        }

        @Override
        protected List<RSSItem> selectItems(List<RSSFeed> feeds) {
            final List<RSSItem> items = new ArrayList<RSSItem>();
            for (int index = 0, listed = -1; listed < items.size(); index++) {
                listed = items.size();
                for (RSSFeed feed : feeds) {
                    if (index < feed.getItems().size()) {
                        items.add(feed.getItems().get(index));
                    }
                }
            }
            return items;
        }
    }

    /**
     * Lists the items of one feed, chosen by its name: the first feed until one is chosen, and
     * again when the chosen one is not among the fetched feeds.
     */
    protected abstract class SingleRSSFeedAdapter extends AbstractRSSDataAdapter {
        private List<RSSFeed> mFeeds;
        private String mFeedName;

        protected SingleRSSFeedAdapter(Context context, int layout, int textViewId) {
            super(context, layout, textViewId);
        }

        @Override
        protected List<RSSItem> selectItems(List<RSSFeed> feeds) {
            mFeeds = feeds;
            RSSFeed shown = feeds.get(0);
            for (RSSFeed feed : feeds) {
                if (Objects.equals(getFeedName(feed), mFeedName)) {
                    shown = feed;
                }
            }
            mFeedName = getFeedName(shown);
            return shown.getItems();
        }

        protected void showFeed(String feedName) {
            mFeedName = feedName;
            setFeeds(mFeeds);
        }
    }

    private static String getFeedName(RSSFeed feed) {
        return feed.getRSSFeedConfiguration().getName();
    }
}
