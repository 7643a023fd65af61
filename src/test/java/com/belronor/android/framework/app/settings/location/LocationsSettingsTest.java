/*
 * Checks how the locations settings keep the current, home and stationary locations, and that
 * every edit persists. restarted builds a new manager over the same preferences, so each assertion
 * can run on both the live object and a fresh start. Searches through the stub server supply real
 * Location objects to add.
 */
package com.belronor.android.framework.app.settings.location;

import static com.belronor.android.test.TestSupport.app;
import static com.belronor.android.test.TestSupport.restarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belronor.android.test.TestSupport.StubServerRule;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationsSettingsTest {

    @Rule
    public final StubServerRule mStub = new StubServerRule();

    /**
     * Package-visible and static, so the GPS service tests use the same accessor.
     */
    static WSIAppLocationsSettings settings() {
        return app().getSettingsManager().getSettings(WSIAppLocationsSettings.class);
    }

    /**
     * Takes the first stub search result for the zip.
     */
    private static Location found(String zip) throws Exception {
        return app().getLocationSearchProvider().searchLocationByZipCode(zip, app().getSettingsManager()).get(0);
    }

    @Test
    public void firstStartMakesTheDefaultLocationCurrentOnce() throws Exception {
        final Location dallas = settings().getCurrentLocation();
        assertEquals("USTX0327", dallas.getLocationId().getId());
        assertEquals("Dallas, TX", dallas.toString());
        assertEquals(dallas, settings().getHomeLocation());
        // The default location is also home and the only stationary location.
        assertEquals(Collections.singletonList(dallas), settings().getStationaryLocations());

        assertTrue(settings().deleteStationaryLocation(dallas));
        // After deleting it, a restart must not add it again, which is the "once" the test name
        // means.
        assertTrue(restarted().getStationaryLocations().isEmpty());
    }

    @Test
    public void editsSurviveARestart() throws Exception {
        final WSIAppLocationsSettings settings = settings();
        final Location dallas = settings.getCurrentLocation();
        final Location fortWorth = found("76102");
        final Location plano = found("75074");
        settings.addStationaryLocation(fortWorth);
        settings.addStationaryLocation(plano);
        // The list Dallas, Fort Worth, Plano becomes Dallas, Plano, Fort Worth. After Dallas is
        // deleted it is Plano, Fort Worth, so index 1 is Fort Worth.
        settings.fixLocationPosition(plano, 1);
        // Austin is not in the stationary list, so it cannot become home.
        assertFalse(settings.setHomeLocation(found("78701")));
        assertTrue(settings.setHomeLocation(fortWorth));
        settings.setStationaryLocationAsCurrent(fortWorth);
        settings.setLocationAlias(fortWorth, "Office");
        // The alias is part of identity here: the same id without the alias does not match.
        assertTrue(settings.isLocationExist(new Location.LocationId("USTX0286", "Office")));
        assertFalse(settings.isLocationExist(new Location.LocationId("USTX0286", null)));
        // Fort Worth is replaced by a copy with precise coordinates, which must also survive the
        // restart.
        settings.updateLocation(fortWorth, new PreciseLocation(fortWorth, 32.75, -97.33));
        assertTrue(settings.deleteStationaryLocation(dallas));
        assertFalse(settings.deleteStationaryLocation(dallas));

        for (WSIAppLocationsSettings s : Arrays.asList(settings, restarted())) {
            assertEquals("[Plano, TX, Office]", s.getStationaryLocations().toString());
            assertEquals("Fort Worth, TX (Office)", s.getHomeLocation().getLongDescription(true));
            assertEquals(s.getStationaryLocations().get(1), s.getCurrentLocation());
            assertEquals(new LatLng(32.75, -97.33), s.getCurrentLocation().getGeoPoint());
        }

        settings.setGPSLocationAsCurrent();
        // While GPS is current, a null home is accepted and makes GPS the home.
        assertTrue(settings.setHomeLocation(null));
        final WSIAppLocationsSettings gps = restarted();
        assertTrue(gps.isGPSLocationSetAsHome());
        // After a restart with GPS current, there is no current location until a fix is tracked.
        assertNull(gps.getCurrentLocation());
        gps.onGPSLocationTracked(new GPSLocation(plano, 1L));
        assertTrue(gps.getCurrentLocation().isGPSLocation());
        // Home follows the tracked GPS fix.
        assertEquals("Plano, TX", gps.getHomeLocation().toString());
    }
}
