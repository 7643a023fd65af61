package com.belronor.android.framework.app.rss;

/**
 * One configured feed.
 */
public interface RSSFeedConfigInfo {
    String getURL();

    String getContentType();

    /**
     * The feed's name in the device's language, else in the first supported one that has it.
     */
    String getName();
}
