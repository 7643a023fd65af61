package com.belronor.android.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.ui.WSIMasterActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests share: the app as its start built it, the stub server on a free port, and the
 * shipped settings document pointed at that port.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static WSIApp app() {
        return (WSIApp) RuntimeEnvironment.getApplication();
    }

    /**
     * The launcher activity, created, started and resumed.
     */
    public static WSIMasterActivity start() {
        return Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
    }

    /**
     * Opens the page through the activity's options menu.
     */
    public static void openPage(WSIMasterActivity activity, DestinationEndPoint page) {
        final Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(page.ordinal()));
    }

    /**
     * The view of the screen on top; the screens that it covers keep theirs, hidden.
     */
    public static View screen(WSIMasterActivity activity) {
        return activity.getFragmentManager().findFragmentByTag(activity.getNavigator().getCurrentDestination().name()).getView();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The locations settings of a new start of the app, over the same preferences.
     */
    public static WSIAppLocationsSettings restarted() throws Exception {
        final WSIAppSettingsManager manager = new WSIAppSettingsManager(app());
        try (InputStream in = app().getAssets().open("settings.xml")) {
            manager.parseSettings(in);
        }
        return manager.getSettings(WSIAppLocationsSettings.class);
    }

    public static HttpServer startStubServer() throws Exception {
        return StubServer.start(0, Paths.get("stubs/data"));
    }

    /**
     * The shipped settings document with every localhost:8089 URL moved to the port.
     */
    public static String shippedSettings(int port) throws Exception {
        try (InputStream in = app().getAssets().open("settings.xml");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.next().replace("localhost:8089", "localhost:" + port);
        }
    }

    public static void loadSettings(String document) throws Exception {
        app().getSettingsManager().parseSettings(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A test's stub server on a free port, with the shipped settings document pointed at it; the
     * server stops after the test.
     */
    public static final class StubServerRule extends ExternalResource {
        private HttpServer mServer;

        @Override
        protected void before() throws Exception {
            mServer = startStubServer();
            loadSettings(shippedSettings(port()));
        }

        @Override
        protected void after() {
            mServer.stop(0);
        }

        public HttpServer server() {
            return mServer;
        }

        public int port() {
            return mServer.getAddress().getPort();
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
