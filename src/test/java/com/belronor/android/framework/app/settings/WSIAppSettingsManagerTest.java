/*
 * Checks how the settings manager turns settings documents into typed settings objects. The first
 * test reads what the app's own start parsed: no stub rule reloads anything here, so URLs still
 * name port 8089. The other two tests feed small documents through loadSettings. The settings
 * objects they fetch are then expected to show the new values: feeds are replaced, names follow
 * the locale at read time, and survey state is reset by every parse.
 */
package com.belronor.android.framework.app.settings;

import static com.belronor.android.test.TestSupport.app;
import static com.belronor.android.test.TestSupport.loadSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belronor.android.framework.app.rss.RSSFeedConfigInfo;
import com.belronor.android.framework.app.rss.RSSPresentationType;
import com.belronor.android.framework.app.rss.WSIAppMrssSettings;
import com.belronor.android.framework.app.settings.survey.WSIAppSurveySettings;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WSIAppSettingsManagerTest {

    private WSIAppSettingsManager manager() {
        return app().getSettingsManager();
    }

    @Test
    public void startParsesTheShippedSettingsDocument() {
        final WSIAppMrssSettings mrss = manager().getSettings(WSIAppMrssSettings.class);
        final List<RSSFeedConfigInfo> videos = new ArrayList<>(mrss.getMRSSFeedsConfiguration());
        assertEquals(1, videos.size());
        assertEquals("Forecast Videos", videos.get(0).getName());
        // The port is still 8089 because the document was never rewritten for a stub server in
        // this class.
        assertEquals("http://localhost:8089/rss/videos.xml", videos.get(0).getURL());
        assertEquals("video/mp4", videos.get(0).getContentType());
        assertEquals(2, mrss.getNumberOfLines());
        assertEquals(20, mrss.getMaxElementsCount());
        // 900000 ms is 900 seconds, the shipped video polling interval.
        assertEquals(900000L, mrss.getMrssVideosPolling().getPollingIntervalInMilliseconds());
        assertEquals(RSSPresentationType.TABBED, mrss.getMRSSFeedsPresentationType());
        assertTrue(mrss.mrssSettingsInitialized());
        assertTrue(mrss.isForecastVideoFeatureEnabled());

        final WSIAppRssSettings rss = manager().getSettings(WSIAppRssSettings.class);
        final List<RSSFeedConfigInfo> feeds = new ArrayList<>(rss.getRSSFeedsConfiguration());
        assertEquals(2, feeds.size());
        assertEquals("Local News", feeds.get(0).getName());
        assertEquals("http://localhost:8089/rss/blog.xml", feeds.get(1).getURL());
        assertEquals(3, rss.getNumberOfLines());
        assertEquals(600000L, rss.getRSSPolling().getPollingIntervalInMilliseconds());
        assertEquals(RSSPresentationType.UNSORTED, rss.getRSSFeedsPresentationType());

        final WSIAppSurveySettings surveys = manager().getSettings(WSIAppSurveySettings.class);
        assertEquals("http://localhost:8089/surveys", surveys.getGetSurveysUrl());
        // The auth key is compared as plain text exactly as the document gives it.
        assertEquals("k3y-4pp", surveys.getSurveysServiceAuthKey());
        assertEquals("http://localhost:8089/surveys/answer", surveys.getAnswerSurveysUrl());
        assertEquals(1200000L, surveys.getSurveysPolling().getPollingIntervalInMilliseconds());
        assertTrue(surveys.isSurveysFeatureEnabled());
        assertEquals("Your Say Surveys", surveys.getSurveysFeatureName());

        final List<PageConfiguration> pages =
                manager().getSettings(WSIAppUiSettings.class).getPagesConfiguration().getPageConfigurations();
        assertEquals("Home", pages.get(0).getPageId());
        assertEquals("10 Day", pages.get(1).getShortPageName());
        // The page count is checked after the first two pages, so a failure on an early page
        // points at page order rather than count.
        assertEquals(7, pages.size());
        assertTrue(manager().getSettings(WSIMapFeaturesSettings.class).isFeatureEnabled("Surveys"));
        // A class that no settings object was built for is expected to give null rather than
        // throw.
        assertNull(manager().getSettings(String.class));
    }

    @Test
    public void feedNamesFollowTheLocaleAndReparsingReplacesFeeds() throws Exception {
        // Only the Videos section is supplied. The second feed has only a Spanish name, and the
        // polling value is not a number.
        loadSettings("<Settings><Videos><MRSS><Name en='Clips' es='Videos'/><URL>u1</URL><ContentType>video/mp4</ContentType></MRSS>"
                + "<MRSS><Name es='Solo'/><URL>u2</URL></MRSS><PollingIntervalSeconds>x</PollingIntervalSeconds>"
                + "<Presentation>interleaved</Presentation></Videos></Settings>");
        final WSIAppMrssSettings mrss = manager().getSettings(WSIAppMrssSettings.class);
        final List<RSSFeedConfigInfo> videos = new ArrayList<>(mrss.getMRSSFeedsConfiguration());
        // The shipped document held one video feed, so two here (not three) shows that a parse
        // replaces the feeds instead of adding to them.
        assertEquals(2, videos.size());
        assertEquals("Clips", videos.get(0).getName());
        // With no name for the default locale, the only name given is expected to be returned.
        assertEquals("Solo", videos.get(1).getName());
        // The unparsable interval "x" is expected to fall back to 300000 ms, that is 300 seconds.
        assertEquals(300000L, mrss.getMrssVideosPolling().getPollingIntervalInMilliseconds());
        // The lower-case value "interleaved" must still map to the enum constant.
        assertEquals(RSSPresentationType.INTERLEAVED, mrss.getMRSSFeedsPresentationType());
        // The default locale is process-wide, so it is saved and restored in finally; otherwise
        // later tests would run in Spanish.
        final Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es"));
            // The same feed object now answers in Spanish, so getName chooses the name when it is
            // called, not when it is parsed.
            assertEquals("Videos", videos.get(0).getName());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void surveyNotificationChoiceIsSeededOnlyWhileTheFeatureIsEnabled() throws Exception {
        // The surveys object is fetched once, before the reloads. Each assertion then relies on
        // later parses updating this same instance.
        final WSIAppSurveySettings surveys = manager().getSettings(WSIAppSurveySettings.class);
        final String disabled = "<Settings><Features><Feature name='Surveys' enabled='false'/></Features></Settings>";
        loadSettings(disabled);
        assertFalse(surveys.isSurveysFeatureEnabled());
        assertFalse(surveys.showSurveysNotificationAlert());
        // While the feature is off, nothing must be written under this key in the preference file.
        assertFalse(app().getSharedPreferences("wsi_app_settings", 0).contains("show_survey_notification"));

        loadSettings("<Settings><Features><Feature name='Surveys' enabled='true'/></Features></Settings>");
        // Enabling the feature seeds the notification choice as true.
        assertTrue(surveys.showSurveysNotificationAlert());
        surveys.setShowSurveysNotificationAlert(false);
        assertFalse(surveys.showSurveysNotificationAlert());

        // This document has no Features section. The feature turning off and the key becoming
        // empty show that a parse does not keep earlier survey values.
        loadSettings("<Settings><SurveySettings><GetURL>http://h/s/</GetURL></SurveySettings></Settings>");
        assertEquals("", surveys.getSurveysServiceAuthKey());
        assertFalse(surveys.isSurveysFeatureEnabled());
    }
}
