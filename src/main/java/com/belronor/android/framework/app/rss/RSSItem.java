package com.belronor.android.framework.app.rss;

/**
 * One entry of a feed.
 */
public class RSSItem {
    String mTitle;
    String mDescription;
    String mLink;
    RSSThumbnail mThumbnail;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public RSSThumbnail getThumbnail() {
        return mThumbnail;
    }

    /**
     * The page or media that the entry points at.
     */
    public String getLinkToRSSContent() {
        return mLink;
    }

    public RSSItem asSimpleRSSItem() {
        return this;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
