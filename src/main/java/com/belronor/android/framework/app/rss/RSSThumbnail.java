/*
 * Holds a media:thumbnail's url attribute, which may be null.
 */
package com.belronor.android.framework.app.rss;

public class RSSThumbnail {
    private final String mUrl;

    public RSSThumbnail(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
