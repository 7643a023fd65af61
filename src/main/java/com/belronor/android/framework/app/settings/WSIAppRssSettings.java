/*
 * RSS page settings from the settings document: polling interval, configured feeds, how several
 * feeds are shown, and number of lines.
 */
package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.app.rss.RSSFeedConfigInfo;
import com.belronor.android.framework.app.rss.RSSPresentationType;
import com.belronor.android.framework.map.settings.Polling;

import java.util.Set;

public interface WSIAppRssSettings {
    Polling getRSSPolling();

    Set<RSSFeedConfigInfo> getRSSFeedsConfiguration();

    RSSPresentationType getRSSFeedsPresentationType();

    int getNumberOfLines();
}
