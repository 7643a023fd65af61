/*
 * Checks the three location searches against the stub server's data, and which exception each kind
 * of failure gives. The rule loads the shipped settings pointed at the stub. Each search takes its
 * URL from the manager passed in, so a test redirects a search by loading a settings document with
 * another SearchURL. A bad body is expected to raise XmlParseException, and a stopped server to
 * raise ConnectionException.
 */
package com.belronor.android.framework.app.settings.location;

import static com.belronor.android.test.TestSupport.app;
import static com.belronor.android.test.TestSupport.loadSettings;
import static com.belronor.android.test.TestSupport.shippedSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.test.TestSupport.StubServerRule;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationSearchProviderTest {

    @Rule
    public final StubServerRule mStub = new StubServerRule();
    /**
     * These initializers run when the test object is built, before the rule loads settings. The
     * tests therefore rely on the app's manager being changed in place by later loads.
     */
    private final LocationSearchProvider mProvider = app().getLocationSearchProvider();
    private final WSIAppSettingsManager mManager = app().getSettingsManager();

    @Test
    public void searchesFindTheMatchingLocations() throws Exception {
        final List<Location> byZip = mProvider.searchLocationByZipCode("04101", mManager);
        // A list's text is its locations as "City, ST", which checks both count and names in one
        // assertion.
        assertEquals("[Portland, ME]", byZip.toString());
        assertEquals("USME0328", byZip.get(0).getLocationId().getId());
        assertEquals(new LatLng(43.6591, -70.2568), byZip.get(0).getGeoPoint());
        // A zip with no match gives an empty list, not an exception.
        assertTrue(mProvider.searchLocationByZipCode("99999", mManager).isEmpty());

        // The full state name and a lower-case city must both match.
        assertEquals("[Springfield, MO]", mProvider.searchLocationByCityState("Springfield", "Missouri", mManager).toString());
        assertEquals("[Fort Worth, TX]", mProvider.searchLocationByCityState("fort worth", "TX", mManager).toString());
        assertEquals("[Arlington, TX]", mProvider.searchLocationByCoordinates(32.74, -97.12, mManager).toString());
    }

    @Test
    public void badAnswersAndNoAnswerAreErrors() throws Exception {
        // The first body is cut off mid-element; the second is complete but has no lat attribute.
        answer("/cut", "<Locations><Location id='USTX0327' city='Dallas'");
        answer("/nolat", "<Locations><Location id='USTX0327' city='Dallas' lon='-96.7994'/></Locations>");
        for (String path : new String[] {"/cut", "/nolat"}) {
            loadSettings("<Settings><Locations><SearchURL>http://localhost:" + mStub.port() + path
                    + "</SearchURL></Locations></Settings>");
            // Both bodies are expected to be reported as parse errors.
            assertThrows(XmlParseException.class, () -> mProvider.searchLocationByZipCode("75201", mManager));
        }
        // The shipped URLs are restored before the server stops, so the failure comes from the
        // connection and not from an unknown path.
        loadSettings(shippedSettings(mStub.port()));
        mStub.server().stop(0);
        assertThrows(ConnectionException.class, () -> mProvider.searchLocationByCoordinates(32.7, -96.8, mManager));
    }

    private void answer(String path, String body) {
        // Answers every request on the path with status 200, the body's byte length and the body;
        // closing the stream ends the exchange.
        mStub.server().createContext(path, exchange -> {
            final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
