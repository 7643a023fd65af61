/*
 * Listener of MRSS feed updates, covering their start, feeds and failure.
 */
package com.belronor.android.framework.app.rss;

import java.util.Set;

public interface MRSSUpdateListener extends UpdateListener {
    void onPreMRSSUpdate();

    void onMRSSUpdated(Set<RSSFeed> mrssFeeds);

    void onMRSSUpdateFailed();
}
