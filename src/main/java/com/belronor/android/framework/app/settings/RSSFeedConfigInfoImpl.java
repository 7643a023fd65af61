/*
 * Holds one configured feed's URL, content type and names keyed by language code, and is filled in
 * by the RSS settings parser.
 */
package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.app.rss.RSSFeedConfigInfo;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A feed as the settings document configures it, with its names by language.
 */
class RSSFeedConfigInfoImpl implements RSSFeedConfigInfo {
    private final Map<String, String> mNames = new LinkedHashMap<String, String>();
    private String mURL;
    private String mContentType;

    void addRSSFeedName(String locale, String name) {
        // Null names are skipped so that absent language attributes never become entries that the
        // fallback could pick.
        if (name != null) {
            mNames.put(locale, name);
        }
    }

    void setURL(String url) {
        mURL = url;
    }

    void setContentType(String contentType) {
        mContentType = contentType;
    }

    @Override
    public String getURL() {
        return mURL;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    @Override
    public String getName() {
        final String name = mNames.get(Locale.getDefault().getLanguage());
        // Falls back to the first name added when the device language has none, and returns null
        // only when no name was added. For example, with names added for "en" then "fr" and a
        // device set to "de", the "en" name is returned.
        return name != null || mNames.isEmpty() ? name : mNames.values().iterator().next();
    }
}
