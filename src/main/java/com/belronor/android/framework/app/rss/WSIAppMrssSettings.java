/*
 * MRSS settings. The scheduler receiver uses getMrssVideosPolling as its alarm period and checks
 * isMRSSDataUpdatesEnabled before each alarm-triggered fetch.
 */
package com.belronor.android.framework.app.rss;

import com.belronor.android.framework.map.settings.Polling;

import java.util.Set;

public interface WSIAppMrssSettings {
    Set<RSSFeedConfigInfo> getMRSSFeedsConfiguration();

    int getNumberOfLines();

    int getMaxElementsCount();

    Polling getMrssVideosPolling();

    RSSPresentationType getMRSSFeedsPresentationType();

    boolean mrssSettingsInitialized();

    boolean isForecastVideoFeatureEnabled();

    void setMRSSDataUpdatesEnable(boolean enable);

    boolean isMRSSDataUpdatesEnabled();
}
