/*
 * Robolectric tests of the RSS list page, run against a local HTTP server provided by the rule,
 * whose port goes into the settings document the page reads. Each test opens the page through the
 * navigator, then drives the main looper with idleUntil until rows, dialogs or thumbnails appear.
 * Extra contexts added to the server hold feed and image responses behind latches, so the loading
 * state and late-arriving images can be observed. Helpers read titles from the adapter, text from
 * row views, and thumbnail widths from row backgrounds.
 */
package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.test.TestSupport.idleUntil;
import static com.belronor.android.test.TestSupport.loadSettings;
import static com.belronor.android.test.TestSupport.shippedSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.analytics.WSIAppAnalyticsProvider;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.test.TestSupport;
import com.belronor.android.weather.ui.WSIMasterActivity;
import com.kdfw.android.weather.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RssListFragmentTest {

    /**
     * The rule's server answers the feed, page and image URLs; a context a test adds wins for its
     * paths, since HttpServer routes each request to the longest matching prefix.
     */
    @Rule
    public final TestSupport.StubServerRule mServer = new TestSupport.StubServerRule();
    private WSIMasterActivity mActivity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its views and navigator
        // exist before a test opens a page.
        mActivity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
    }

    /**
     * Opens the RSS page through the options menu.
     */
    private ListView openRss() {
        TestSupport.openPage(mActivity, DestinationEndPoint.RSS);
        return mActivity.findViewById(R.id.rss_list);
    }

    private static List<String> titles(ListView list) {
        final List<String> titles = new ArrayList<>();
        // Titles come from the adapter's items rather than child views, so rows not yet laid out
        // are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(list.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The width of the row's thumbnail: 48 px for the stub server's image, 64 px for the
     * missing-thumbnail art.
     */
    private static int thumbnailWidth(View row) {
        final BitmapDrawable thumbnail = (BitmapDrawable) row.findViewById(R.id.rss_thumbnail).getBackground();
        // The background stays null until an image is bound, and 0 then means not loaded yet.
        return thumbnail == null ? 0 : thumbnail.getBitmap().getWidth();
    }

    /**
     * Picasso hands its images over after a delay, so the clock moves on while waiting; garbage
     * collections on the way must not lose them.
     */
    private static void waitForThumbnail(View row) throws InterruptedException {
        idleUntil(() -> {
            System.gc();
            // Each round moves the clock on by 100 ms, so a hand-over that is posted with a delay
            // does run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return thumbnailWidth(row) > 0;
        });
    }

    private static AlertDialog waitForFailedDialog() throws InterruptedException {
        // Waits for a dialog that is actually showing, not merely created; the extra idle runs
        // anything posted with it before it is returned.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void await(CountDownLatch gate) {
        try {
            // The boolean result is ignored, so a latch that is never opened lets the handler go
            // on after 10 seconds.
            gate.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void listShowsLoadingThenEveryFeedsItemsWithThumbnails() throws Exception {
        // The feeds answer only once the gate opens, through a redirect to the real ones.
        final CountDownLatch gate = new CountDownLatch(1);
        // A request for /held/news.xml blocks until the gate opens, then is redirected to
        // /rss/news.xml.
        mServer.server().createContext("/held/", exchange -> {
            await(gate);
            exchange.getResponseHeaders().set("Location", exchange.getRequestURI().getPath().replace("/held/", "/rss/"));
            // A length of -1 sends the 302 with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        // The thumbnail too, once its own gate opens.
        final CountDownLatch imageGate = new CountDownLatch(1);
        mServer.server().createContext("/pages/storm.png", exchange -> {
            await(imageGate);
            final byte[] image = Files.readAllBytes(Paths.get("stubs/data/pages/storm.png"));
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        // Rewriting every /rss/ in the settings sends each feed fetch through the held context.
        loadSettings(shippedSettings(mServer.port()).replace("/rss/", "/held/"));
        final ListView list = openRss();
        final TextView label = TestSupport.screen(mActivity).findViewById(android.R.id.empty);
        final View progress = mActivity.findViewById(R.id.progress_indicator);
        // While the feeds are held, the empty view shows the loading text and the progress
        // indicator is visible.
        idleUntil(() -> label.isShown() && label.getText().toString().equals("Loading the news…"));
        assertTrue(progress.isShown());

        gate.countDown();
        idleUntil(() -> list.getChildCount() > 1);
        assertFalse(progress.isShown());
        assertFalse(label.isShown());
        // Unsorted keeps each feed's items together, feed after feed: three from the first, then
        // two from the second.
        assertEquals(List.of("Storm clean-up continues downtown", "City pools open early", "Traffic update",
                "Why the dew point matters", "Reading a radar loop"), titles(list));
        final View first = list.getChildAt(0);
        assertEquals("Storm clean-up continues downtown", text(first, R.id.rss_item_title));
        assertTrue(text(first, R.id.rss_item_details).startsWith("Crews worked"));
        assertEquals(3, ((TextView) first.findViewById(R.id.rss_item_title)).getMaxLines());
        assertEquals(3, ((TextView) first.findViewById(R.id.rss_item_details)).getMaxLines());
        // A row bound to an item without a thumbnail while the earlier item's one loads.
        final View reused = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, reused, list);
        imageGate.countDown();
        waitForThumbnail(first);
        // The first row gets the 48 px image from the server, while rows without one keep the 64
        // px missing-thumbnail art.
        assertEquals(48, thumbnailWidth(first));
        assertEquals(64, thumbnailWidth(list.getChildAt(1)));
        assertEquals(64, thumbnailWidth(reused));
    }

    @Test
    public void interleavedTakesOneItemOfEachFeedAndTabbedShowsTheChosenFeed() throws Exception {
        // Dropping NumberOfLines from 3 to 1 shows up as a details maxLines of 1 below.
        final String settings = shippedSettings(mServer.port()).replace("<NumberOfLines>3<", "<NumberOfLines>1<");
        loadSettings(settings.replace(">Unsorted<", ">Interleaved<"));
        final ListView interleaved = openRss();
        idleUntil(() -> interleaved.getChildCount() > 1);
        // Interleaved alternates between the feeds until one runs out: news, blog, news, blog,
        // news.
        assertEquals(List.of("Storm clean-up continues downtown", "Why the dew point matters", "City pools open early",
                "Reading a radar loop", "Traffic update"), titles(interleaved));
        assertEquals(1, ((TextView) interleaved.getChildAt(0).findViewById(R.id.rss_item_details)).getMaxLines());
        // The feed tabs are shown only in Tabbed mode.
        assertFalse(mActivity.findViewById(R.id.rss_feed_tabs).isShown());

        // Leaves the page before reloading settings, so reopening it builds the list with the new
        // mode.
        mActivity.onBackPressed();
        loadSettings(settings.replace(">Unsorted<", ">Tabbed<"));
        final ListView tabbed = openRss();
        // Tabbed starts on the first feed, which has three items.
        idleUntil(() -> tabbed.getChildCount() == 3);
        final RadioGroup tabs = mActivity.findViewById(R.id.rss_feed_tabs);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Local News", text(tabs, tabs.getCheckedRadioButtonId()));
        final View firstRow = tabbed.getChildAt(0);
        waitForThumbnail(firstRow);
        assertEquals(48, thumbnailWidth(firstRow));

        // Choosing the second tab swaps the adapter's items to that feed's two.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Weather Blog", text(tabs, tabs.getCheckedRadioButtonId()));
        assertEquals(List.of("Why the dew point matters", "Reading a radar loop"), titles(tabbed));
        assertEquals("Why the dew point matters", text(tabbed.getChildAt(0), R.id.rss_item_title));
        assertEquals(64, thumbnailWidth(tabbed.getChildAt(0)));
    }

    @Test
    public void failedFetchOffersRetryAndCancelAndReportsTheFirstFeed() throws Exception {
        final int port = mServer.port();
        // The port is kept before the server stops, for the expected URL; with the server stopped,
        // every fetch fails.
        mServer.server().stop(0);
        // Clearing the log leaves only this test's analytics events to check.
        ShadowLog.clear();
        openRss();
        final AlertDialog failed = waitForFailedDialog();
        final List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WSIAppAnalyticsProvider.TAG)) {
            events.add(item.msg);
        }
        // Exactly one event is expected, naming the first feed's title and URL.
        assertEquals(List.of("RSS_FAILED Local News,http://localhost:" + port + "/rss/news.xml"), events);
        // Cancel dismisses the dialog and stays on the RSS page, whose empty view then reads "No
        // news available.".
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(failed.isShowing());
        assertEquals(DestinationEndPoint.RSS, mActivity.getNavigator().getCurrentDestination());
        assertEquals("No news available.", text(TestSupport.screen(mActivity), android.R.id.empty));

        mActivity.onBackPressed();
        // The reset keeps waitForFailedDialog from returning the dismissed first dialog.
        ShadowAlertDialog.reset();
        final ListView list = openRss();
        final AlertDialog again = waitForFailedDialog();
        final HttpServer server = TestSupport.startStubServer();
        try {
            // Settings are pointed at the new server before Retry is pressed, so the retried fetch
            // reaches it.
            loadSettings(shippedSettings(server.getAddress().getPort()));
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertFalse(again.isShowing());
            // Five items means both feeds loaded on the retry.
            idleUntil(() -> list.getAdapter().getCount() == 5);
        } finally {
            // The second server is stopped even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void tappingAnItemWithALinkOpensItsPage() throws Exception {
        final ListView list = openRss();
        idleUntil(() -> list.getChildCount() > 2);
        // Clicking the third item leaves the navigator on the RSS page.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(DestinationEndPoint.RSS, mActivity.getNavigator().getCurrentDestination());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(DestinationEndPoint.RSS_DETAILS, mActivity.getNavigator().getCurrentDestination());
        assertEquals("Storm clean-up continues downtown", text(TestSupport.screen(mActivity), R.id.rss_details_title));
        final WebView page = mActivity.findViewById(R.id.rss_details_page);
        // The loaded URL carries the rule server's port, so the item's link points back to the
        // server that served the feed.
        assertEquals("http://localhost:" + mServer.port() + "/pages/storm-cleanup.html", shadowOf(page).getLastLoadedUrl());
    }
}
