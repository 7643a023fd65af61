/*
 * Drives the RSS and MRSS data providers against a stub server. Listener callbacks are recorded as
 * "pre", "updated" and "failed" in one list so that their order can be asserted. The tests cover a
 * first fetch of every feed, answers from the cache once the server is gone, filtering of MRSS
 * items, failure when no feed loads, and periodic MRSS updates driven by an alarm and the
 * scheduler receiver.
 */
package com.belronor.android.framework.app.rss;

import static com.belronor.android.test.TestSupport.app;
import static com.belronor.android.test.TestSupport.idleUntil;
import static com.belronor.android.test.TestSupport.loadSettings;
import static com.belronor.android.test.TestSupport.shippedSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.belronor.android.framework.app.WSIAppDataUpdatesSchedulerReceiver;
import com.belronor.android.test.TestSupport.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RssDataProvidersTest {

    @Rule
    public final StubServerRule mStub = new StubServerRule();
    /**
     * Shared by both listeners; each test registers only one of them, so the entries come from a
     * single provider.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * The set passed to the latest updated callback, kept so its feeds can be inspected and its
     * instance compared.
     */
    private Set<RSSFeed> mFeeds;

    private final RSSUpdateListener mRssListener = new RSSUpdateListener() {
        @Override
        public void onPreRSSUpdate() {
            mEvents.add("pre");
        }

        @Override
        public void onRSSUpdated(Set<RSSFeed> rssFeeds) {
            mEvents.add("updated");
            mFeeds = rssFeeds;
        }

        @Override
        public void onRSSUpdateFailed() {
            mEvents.add("failed");
        }
    };

    private final MRSSUpdateListener mMrssListener = new MRSSUpdateListener() {
        @Override
        public void onPreMRSSUpdate() {
            mEvents.add("pre");
        }

        @Override
        public void onMRSSUpdated(Set<RSSFeed> mrssFeeds) {
            mEvents.add("updated");
            mFeeds = mrssFeeds;
        }

        @Override
        public void onMRSSUpdateFailed() {
            mEvents.add("failed");
        }
    };

    private List<String> broadcastActions() {
        final List<String> actions = new ArrayList<>();
        // Robolectric records every broadcast the app sent; only their actions are compared.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void rssProviderFetchesEveryFeedThenAnswersFromTheCache() throws Exception {
        final RSSDataProvider provider = app().getRSSDataProvider();
        // Before any fetch the provider has no feeds and returns null.
        assertNull(provider.getRSSFeeds(false));
        // Two listeners that leave while they are told of the update.
        for (int i = 0; i < 2; i++) {
            // Each of these unregisters itself inside its own callback, so the provider has to
            // cope with its listener set changing while it notifies, and mRssListener must still
            // get its events.
            provider.registerListener(new RSSUpdateListener() {
                public void onPreRSSUpdate() {
                }

                public void onRSSUpdated(Set<RSSFeed> rssFeeds) {
                    provider.unregisterListener(this);
                }

                public void onRSSUpdateFailed() {
                }
            }, false);
        }
        // The events that follow, pre then updated, show that registering with true starts a
        // fetch.
        provider.registerListener(mRssListener, true);
        idleUntil(() -> mEvents.contains("updated"));
        assertEquals(List.of("pre", "updated"), mEvents);

        // Indexes the set's iteration order, which the asserts expect to put Local News first.
        final List<RSSFeed> feeds = new ArrayList<>(mFeeds);
        assertEquals("Local News", feeds.get(0).getRSSFeedConfiguration().getName());
        final RSSItem first = feeds.get(0).getItems().get(0);
        assertEquals("Storm clean-up continues downtown", first.getTitle());
        assertTrue(first.getDescription().startsWith("Crews worked"));
        assertEquals("http://localhost:" + mStub.port() + "/pages/storm-cleanup.html", first.asSimpleRSSItem().getLinkToRSSContent());
        assertEquals("http://localhost:" + mStub.port() + "/pages/storm.png", first.getThumbnail().getUrl());
        // The third item of the first feed has no link, so getLinkToRSSContent gives null.
        assertNull(feeds.get(0).getItems().get(2).getLinkToRSSContent());
        assertEquals(2, feeds.get(1).getItems().size());
        assertTrue(broadcastActions().contains("wsi.intent.action.framework.app.RSS_DATA_UPDATED"));

        // With the server stopped, updateRssData reports only updated, without pre and without
        // idling, and hands back the very same set, so the answer comes from the cache.
        mStub.server().stop(0);
        mEvents.clear();
        provider.updateRssData();
        assertEquals(List.of("updated"), mEvents);
        assertSame(mFeeds, provider.getRSSFeeds(false));
    }

    @Test
    public void mrssProviderKeepsOnlyItemsOfTheFeedsContentType() throws Exception {
        // Only one item of the feed survives: the video whose title and link are checked below.
        app().getMRSSDataProvider().registerListener(mMrssListener, true);
        idleUntil(() -> mEvents.contains("updated"));
        final List<RSSItem> items = mFeeds.iterator().next().getItems();
        assertEquals(1, items.size());
        assertEquals("Morning forecast", items.get(0).getTitle());
        assertEquals("http://localhost:" + mStub.port() + "/videos/morning.mp4", items.get(0).getLinkToRSSContent());
        assertTrue(broadcastActions().contains("wsi.intent.action.framework.app.MRSS_DATA_UPDATED"));
    }

    @Test
    public void providerReportsFailureWhenNoFeedLoads() throws Exception {
        // Stopping the server first makes every feed fail: pre then failed, and no data-updated
        // broadcast at all.
        mStub.server().stop(0);
        app().getRSSDataProvider().registerListener(mRssListener, true);
        idleUntil(() -> mEvents.contains("failed"));
        assertEquals(List.of("pre", "failed"), mEvents);
        assertTrue(broadcastActions().isEmpty());
    }

    @Test
    public void mrssUpdatesStartEachIntervalAndStopThroughTheSchedulerReceiver() throws Exception {
        // The feed takes a moment to load; the polling interval is a second.
        mStub.server().createContext("/held/", exchange -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // After the 500 ms wait, each request under /held/ is redirected with 302 and no body
            // to the real videos feed.
            exchange.getResponseHeaders().set("Location", "/rss/videos.xml");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        // The shipped settings are changed to fetch the held feed and to poll every second.
        loadSettings(shippedSettings(mStub.port()).replace("/rss/videos.xml", "/held/videos.xml")
                .replace("<PollingIntervalSeconds>900<", "<PollingIntervalSeconds>1<"));
        final WSIAppMrssSettings settings = app().getSettingsManager().getSettings(WSIAppMrssSettings.class);
        // Registered with false, so nothing happens until updates are enabled.
        app().getMRSSDataProvider().registerListener(mMrssListener, false);
        assertTrue(mEvents.isEmpty());

        final long started = System.currentTimeMillis();
        // Enabling updates starts a fetch and schedules a repeating alarm whose interval is the
        // polling interval, 1 s or 1000 ms, aimed at WSIAppDataUpdatesSchedulerReceiver.
        settings.setMRSSDataUpdatesEnable(true);
        assertTrue(settings.isMRSSDataUpdatesEnabled());
        idleUntil(() -> mEvents.contains("updated"));
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1000L, alarm.getIntervalMs());
        assertEquals(WSIAppDataUpdatesSchedulerReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sleeps out the rest of the second since enabling, for example 300 ms if 700 ms have
        // passed; max keeps the argument from going negative when the fetch took longer.
        Thread.sleep(Math.max(0, started + 1000 - System.currentTimeMillis()));
        // Firing the alarm sends its intent to the scheduler receiver, which should start a second
        // fetch and bring the events to four.
        alarms.fireAlarm(alarm);
        idleUntil(() -> mEvents.size() == 4);
        assertEquals(List.of("pre", "updated", "pre", "updated"), mEvents);

        // Disabling should cancel the alarm; idling the looper lets that take effect before the
        // check.
        settings.setMRSSDataUpdatesEnable(false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
