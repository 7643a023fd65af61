/*
 * A SAX handler that builds one RSSFeed per document; startDocument resets the feed and the
 * current item, so one instance can parse again. It matches elements by namespace uri and
 * localName, so it needs a namespace-aware parser. Un-namespaced elements make up the feed's
 * structure. Media-namespace thumbnail and content elements count only inside an item, and content
 * is passed on to onMediaContent. Subclasses choose the items to keep through acceptItem.
 */
package com.belronor.android.framework.app.rss;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 document: the channel's title and each item's title, description, link and
 * media:thumbnail.
 */
public class RSSParser extends DefaultHandler {

    protected static final String MEDIA_NS = "http://search.yahoo.com/mrss/";

    private RSSFeed mFeed;
    protected RSSItem mItem;
    private final StringBuilder mText = new StringBuilder();

    public RSSFeed getFeed() {
        return mFeed;
    }

    @Override
    public void startDocument() {
        mFeed = new RSSFeed();
        mItem = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Text is collected from the last element that started, so each end tag reads only the
        // text that followed the latest start tag.
        mText.setLength(0);
        if (uri.isEmpty() && "item".equals(localName)) {
            mItem = new RSSItem();
        } else if (mItem != null && MEDIA_NS.equals(uri) && "thumbnail".equals(localName)) {
            mItem.mThumbnail = new RSSThumbnail(attributes.getValue("url"));
        } else if (mItem != null && MEDIA_NS.equals(uri) && "content".equals(localName)) {
            onMediaContent(attributes.getValue("url"), attributes.getValue("type"));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (!uri.isEmpty()) {
            // Media-namespace end tags carry nothing to store; their data was read from attributes
            // at start.
            return;
        }
        final String text = mText.toString().trim();
        if ("item".equals(localName)) {
            // The base class keeps every item; a subclass may drop an item here after its media
            // elements were seen.
            if (acceptItem(mItem)) {
                mFeed.getItems().add(mItem);
            }
            mItem = null;
        } else if (mItem == null) {
            // Only the first channel-level title is kept, so a later title outside any item cannot
            // replace the channel's.
            if ("title".equals(localName) && mFeed.mTitle == null) {
                mFeed.mTitle = text;
            }
        } else if ("title".equals(localName)) {
            mItem.mTitle = text;
        } else if ("description".equals(localName)) {
            mItem.mDescription = text;
        } else if ("link".equals(localName) && mItem.mLink == null) {
            mItem.mLink = text;
        }
    }

    protected void onMediaContent(String url, String type) {
    }

    protected boolean acceptItem(RSSItem item) {
        return true;
    }
}
