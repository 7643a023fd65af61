/*
 * Holds the RSS settings with defaults, and its createParser fills them from the document. The
 * parser's listeners write straight into this object's fields. Values read before parsing are
 * therefore the defaults, and the feed set stays null until an RSS element starts.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;
import android.sax.ElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.rss.RSSFeedConfigInfo;
import com.belronor.android.framework.app.rss.RSSPresentationType;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.PollingUnit;
import com.belronor.android.framework.utils.ParserUtils;

import org.xml.sax.Attributes;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Settings of the RSS page, read from the "RSS" element of the settings document: its Feed
 * entries (Name with one attribute a language, URL), NumberOfLines, PollingIntervalSeconds and
 * Presentation.
 */
class WSIAppRssSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppRssSettings {
    private static final int DEFAULT_NUMBER_OF_LINES = 3;
    private static final int DEFAULT_POLLING_SECONDS = 300;

    /**
     * Null when the document has no RSS element, and getRSSFeedsConfiguration then returns null.
     */
    private Set<RSSFeedConfigInfo> mRSSFeedsConfiguration;
    private RSSPresentationType mPresentationType = RSSPresentationType.UNSORTED;
    private int mNumberOfLines = DEFAULT_NUMBER_OF_LINES;
    private Polling mPolling = new Polling(PollingUnit.SEC, DEFAULT_POLLING_SECONDS);

    WSIAppRssSettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<String>() {
            // The feed being built between a Feed start and end; the Name and URL listeners write
            // into it.
            private RSSFeedConfigInfoImpl mFeed;

            @Override
            protected String getTargetElementName() {
                return "RSS";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // A fresh set at each RSS start, so a second RSS element replaces the earlier
                // feeds.
                mRSSFeedsConfiguration = new LinkedHashSet<RSSFeedConfigInfo>();
            }

            @Override
            protected void initSettingsElement(Element rss) {
                final Element feed = rss.getChild("Feed");
                feed.setElementListener(new ElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        mFeed = new RSSFeedConfigInfoImpl();
                    }

                    @Override
                    public void end() {
                        // Insertion order follows the document. RSSFeedConfigInfoImpl has no
                        // equals, so two identical Feed entries are both kept.
                        mRSSFeedsConfiguration.add(mFeed);
                    }
                });
                feed.getChild("Name").setStartElementListener(attributes -> {
                    // Each supported locale is read as an attribute of Name. For example, Name
                    // en="News" fr="Actualités" stores both, and an absent locale attribute yields
                    // null, which is skipped.
                    for (String locale : SUPPORTED_LOCALES) {
                        mFeed.addRSSFeedName(locale, attributes.getValue("", locale));
                    }
                });
                feed.getChild("URL").setEndTextElementListener(body -> mFeed.setURL(body));
                rss.getChild("NumberOfLines").setEndTextElementListener(
                        body -> mNumberOfLines = ParserUtils.intValue(body, DEFAULT_NUMBER_OF_LINES));
                // A new Polling replaces the 300-second default; with PollingIntervalSeconds 600
                // the interval becomes 600 in unit SEC.
                rss.getChild("PollingIntervalSeconds").setEndTextElementListener(body -> mPolling =
                        new Polling(PollingUnit.SEC, ParserUtils.intValue(body, DEFAULT_POLLING_SECONDS)));
                // fromName trims and ignores case, so " tabbed " gives TABBED, while an unknown or
                // empty name gives UNSORTED.
                rss.getChild("Presentation").setEndTextElementListener(
                        body -> mPresentationType = RSSPresentationType.fromName(body));
            }
        };
    }

    @Override
    public Polling getRSSPolling() {
        return mPolling;
    }

    @Override
    public Set<RSSFeedConfigInfo> getRSSFeedsConfiguration() {
        return mRSSFeedsConfiguration;
    }

    @Override
    public RSSPresentationType getRSSFeedsPresentationType() {
        return mPresentationType;
    }

    @Override
    public int getNumberOfLines() {
        return mNumberOfLines;
    }
}
