package com.belronor.android.framework.app.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * A fetched feed: its items in document order and the time it was loaded.
 */
public class RSSFeed {
    private final long mLoadedAtMs = System.currentTimeMillis();
    String mTitle;
    private final List<RSSItem> mItems = new ArrayList<RSSItem>();
    private RSSFeedConfigInfo mRSSFeedConfiguration;

    public String getTitle() {
        return mTitle;
    }

    public List<RSSItem> getItems() {
        return mItems;
    }

    public RSSFeedConfigInfo getRSSFeedConfiguration() {
        return mRSSFeedConfiguration;
    }

    public void setRSSFeedConfiguration(RSSFeedConfigInfo feedConfiguration) {
        mRSSFeedConfiguration = feedConfiguration;
    }

    /**
     * Fresh while younger than the polling interval.
     */
    public boolean isFeedActual(long pollingIntervalMs) {
        return System.currentTimeMillis() - mLoadedAtMs < pollingIntervalMs;
    }
}
