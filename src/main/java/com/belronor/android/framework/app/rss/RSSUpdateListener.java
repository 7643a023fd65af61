/*
 * Listener of RSS feed updates, covering their start, feeds and failure.
 */
package com.belronor.android.framework.app.rss;

import java.util.Set;

public interface RSSUpdateListener extends UpdateListener {
    void onPreRSSUpdate();

    void onRSSUpdated(Set<RSSFeed> rssFeeds);

    void onRSSUpdateFailed();
}
