package com.belronor.android.framework.app.rss;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads a Media RSS document and keeps only the items with media:content of the feed's content
 * type; such an item links to that media.
 */
public class MRSSParser extends RSSParser {

    private final String mContentType;
    private final Set<RSSItem> mMatchingItems = new HashSet<RSSItem>();

    public MRSSParser(String contentType) {
        mContentType = contentType;
    }

    @Override
    protected void onMediaContent(String url, String type) {
        if (mContentType != null && mContentType.equalsIgnoreCase(type)) {
            mItem.mLink = url;
            mMatchingItems.add(mItem);
        }
    }

    @Override
    protected boolean acceptItem(RSSItem item) {
        return mMatchingItems.contains(item);
    }
}
