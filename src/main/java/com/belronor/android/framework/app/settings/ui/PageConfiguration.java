/*
 * Holds one page read from the "Pages" element: its id, which PagesConfigurationHolder uses as the
 * key, and its short and long names, any of which is null when its attribute is missing.
 */
package com.belronor.android.framework.app.settings.ui;

/**
 * One page of the settings' page list.
 */
public class PageConfiguration {
    private final String mPageId;
    private final String mShortPageName;
    private final String mLongPageName;

    public PageConfiguration(String pageId, String shortPageName, String longPageName) {
        mPageId = pageId;
        mShortPageName = shortPageName;
        mLongPageName = longPageName;
    }

    public String getPageId() {
        return mPageId;
    }

    public String getShortPageName() {
        return mShortPageName;
    }

    public String getLongPageName() {
        return mLongPageName;
    }
}
