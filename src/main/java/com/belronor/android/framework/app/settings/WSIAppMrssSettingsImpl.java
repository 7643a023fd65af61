/*
 * Holds the MRSS video feed settings read from a "Videos" XML section and hands them out through
 * getters, along with a preference-backed switch for MRSS data updates. createParser returns an
 * inner parser whose SAX listeners write straight into this instance's fields as elements close.
 * Each new Videos element resets the feed set, and each MRSS child builds one feed object through
 * a holder shared by its listeners. Turning data updates on or off first stores the flag, then
 * broadcasts a start or stop action to the app's scheduler receiver class.
 */
package com.belronor.android.framework.app.settings;

import android.content.Intent;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.rss.RSSFeedConfigInfo;
import com.belronor.android.framework.app.rss.RSSPresentationType;
import com.belronor.android.framework.app.rss.WSIAppMrssSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.PollingUnit;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.LinkedHashSet;
import java.util.Set;

import org.xml.sax.Attributes;

class WSIAppMrssSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppMrssSettings {
    /**
     * Stays null until a Videos element starts parsing; it is then a LinkedHashSet, so feeds keep
     * their document order.
     */
    private Set<RSSFeedConfigInfo> mMRSSFeedsConfiguration;

    /**
     * These defaults apply until the matching element is parsed; polling starts at 300 seconds.
     */
    private RSSPresentationType mPresentationType = RSSPresentationType.UNSORTED;
    private int mNumberOfLines = DEFAULT_NUMBER_OF_LINES;
    private int mMaxElementsCount = DEFAULT_MAX_NUMBER_OF_ELEMENTS;
    private Polling mPolling = new Polling(PollingUnit.SEC, 300);

    private static final String KEY_MRSS_DATA_UPDATES_ENABLED = "mrss_data_updates_enabled";
    private static final String FORECASTS_VIDEO_FEATURE_NAME = "ForecastsVideo";

    private static final int DEFAULT_NUMBER_OF_LINES = 4;
    private static final int DEFAULT_MAX_NUMBER_OF_ELEMENTS = 30;

    WSIAppMrssSettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new WSIMRSSSettingsParser();
    }

    @Override
    public Set<RSSFeedConfigInfo> getMRSSFeedsConfiguration() {
        return mMRSSFeedsConfiguration;
    }

    @Override
    public int getNumberOfLines() {
        return mNumberOfLines;
    }

    @Override
    public int getMaxElementsCount() {
        return mMaxElementsCount;
    }

    @Override
    public Polling getMrssVideosPolling() {
        return mPolling;
    }

    @Override
    public RSSPresentationType getMRSSFeedsPresentationType() {
        return mPresentationType;
    }

    @Override
    public boolean mrssSettingsInitialized() {
        // True only once a Videos section has added at least one MRSS feed; before parsing the set
        // is null, so this returns false.
        return  mMRSSFeedsConfiguration != null && 
                !mMRSSFeedsConfiguration.isEmpty() && 
                mPolling != null;
    }

    @Override
    public boolean isForecastVideoFeatureEnabled() {
        // Delegates to the map feature settings, looking up the feature by the name
        // "ForecastsVideo".
        return mSettingsManager.getSettings(WSIMapFeaturesSettings.class).isFeatureEnabled(FORECASTS_VIDEO_FEATURE_NAME);
    }

    @Override
    public void setMRSSDataUpdatesEnable(boolean enable) {
        // commit() stores the value before returning, so the broadcast below cannot reach the
        // receiver ahead of the new flag.
        mPrefsRef.get().edit().putBoolean(KEY_MRSS_DATA_UPDATES_ENABLED, enable).commit();

        Intent updateMRSSDataUpdatesState =
                new Intent(mWsiApp, mWsiApp.getAppDataUpdatesSchedulerReceiverClass());
        updateMRSSDataUpdatesState.setAction(enable ?
                "wsi.intent.action.framework.app.START_MRSS_DATA_UPDATES" :
                "wsi.intent.action.framework.app.STOP_MRSS_DATA_UPDATES");
        mWsiApp.sendBroadcast(updateMRSSDataUpdatesState);
    }

    @Override
    public boolean isMRSSDataUpdatesEnabled() {
        // Reads false when the flag has never been stored.
        return mPrefsRef.get().getBoolean(KEY_MRSS_DATA_UPDATES_ENABLED, false);
    }

    private class WSIMRSSSettingsParser extends AbstractWSIAppSettingsParser<String> {
        // Video tags
        private static final String E_VIDEOS = "Videos";
        private static final String E_MRSS = "MRSS";
        private static final String E_NUMBER_OF_LINES = "NumberOfLines";
        private static final String E_MAX_ELEMENTS = "MaxElements";
        private static final String E_PRESENTATION = "Presentation";
        private static final String E_URL = "URL";
        private static final String E_CONTENT_TYPE = "ContentType";

        @Override
        protected void initSettingsElement(Element elementRoot) {
            initVideosSection(elementRoot);
        }

        @Override
        protected String getTargetElementName() {
            return E_VIDEOS;
        }

        @Override
        protected void onParseElementStart(Attributes attributes) {
            super.onParseElementStart(attributes);
            // Recreating the set here means a second Videos section replaces the earlier feeds
            // rather than merging with them.
            mMRSSFeedsConfiguration = new LinkedHashSet<>();
        }

        private void initVideosSection(Element videosElement) {
            initMRSSElement(videosElement.getChild(E_MRSS));

            // Each listener fires only when its element is present, so an absent element keeps the
            // current field value; the default constant is passed to ParserUtils as the fallback.
            videosElement.getChild(E_NUMBER_OF_LINES).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mNumberOfLines = ParserUtils.intValue(body, DEFAULT_NUMBER_OF_LINES);
                }
            });

            videosElement.getChild(E_MAX_ELEMENTS).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mMaxElementsCount = ParserUtils.intValue(body, DEFAULT_MAX_NUMBER_OF_ELEMENTS);
                }
            });

            videosElement.getChild("PollingIntervalSeconds")
                         .setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // The interval is read as seconds, with 300 passed as the fallback, and it
                    // replaces the whole Polling object.
                    int interval = ParserUtils.intValue(body, 300);
                    mPolling = new Polling(PollingUnit.SEC, interval);
                }
            });

            videosElement.getChild(E_PRESENTATION)
                         .setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mPresentationType = RSSPresentationType.fromName(body);
                }
            });
        }

        private void initMRSSElement(Element mrssElement) {
            // One holder is shared by every listener in this method, so the Name, URL and
            // ContentType children write into the feed created when the enclosing MRSS element
            // started.
            final TypedWrapper<RSSFeedConfigInfoImpl> rssFeedConfigInfo = new TypedWrapper<>();
            mrssElement.setElementListener(new ElementListener() {
                @Override
                public void end() {
                    // The finished feed is added at MRSS end, and the holder is then cleared
                    // before the next MRSS start creates a fresh object.
                    mMRSSFeedsConfiguration.add(rssFeedConfigInfo.v);
                    rssFeedConfigInfo.v = null;
                }

                @Override
                public void start(Attributes attributes) {
                    rssFeedConfigInfo.v = new RSSFeedConfigInfoImpl();
                }
            });

            mrssElement.getChild("Name").setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // Each supported locale is read as an attribute of that name with an empty
                    // namespace; per SAX, a locale with no attribute yields null.
                    for (String locale : SUPPORTED_LOCALES) {
                        rssFeedConfigInfo.v
                                         .addRSSFeedName(locale, attributes.getValue("", locale));
                    }
                }
            });

            mrssElement.getChild(E_URL).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    rssFeedConfigInfo.v.setURL(body);
                }
            });

            mrssElement.getChild(E_CONTENT_TYPE)
                       .setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    rssFeedConfigInfo.v.setContentType(body);
                }
            });
        }
    }
}
