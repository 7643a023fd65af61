/*
 * Drives the GPS location service by hand through a full cycle. Each settings change that starts
 * the service leaves an intent in the shadow application. startedService takes that intent, builds
 * the service with Robolectric and calls onHandleIntent on the test thread. The service's next
 * steps arrive as alarms whose saved intents are fed back. A simulated location from the shadow
 * LocationManager turns into a GPS_UPDATED start. The shadow managers from setUp and the stub
 * server that resolves fixes are shared by every step. Because of this, a test must make GPS
 * current before deliverFix expects the activation start.
 */
package com.belronor.android.framework.app.settings.location;

import static com.belronor.android.framework.app.settings.location.LocationsSettingsTest.settings;
import static com.belronor.android.test.TestSupport.app;
import static com.belronor.android.test.TestSupport.idleUntil;
import static com.belronor.android.test.TestSupport.loadSettings;
import static com.belronor.android.test.TestSupport.shippedSettings;
import static com.belronor.android.test.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.test.TestSupport;
import com.belronor.android.test.TestSupport.StubServerRule;
import com.belronor.android.weather.ui.WSIMasterActivity;
import com.google.android.gms.maps.model.LatLng;
import com.kdfw.android.weather.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationUtilServiceTest {

    /**
     * Every action the service uses begins with this prefix; the helpers append only the suffix.
     */
    private static final String ACTION = "wsi.intent.action.framework.app.";

    @Rule
    public final StubServerRule mStub = new StubServerRule();
    private ShadowLocationManager mLocationManager;
    private ShadowAlarmManager mAlarmManager;

    @Before
    public void setUp() {
        mLocationManager = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        mAlarmManager = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Creates the service that the settings started and hands it the start intent.
     */
    private GpsLocationUtilService startedService(String action) {
        // Takes the next pending start. Checking its action catches a start that arrived out of
        // the expected order.
        final Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ACTION + action, started.getAction());
        // The intent is handled by a direct call, so each step finishes before the next line runs.
        final GpsLocationUtilService service = Robolectric.buildService(GpsLocationUtilService.class, started).create().get();
        service.onHandleIntent(started);
        return service;
    }

    private Intent alarmIntent() {
        // Reads the intent saved inside the next scheduled alarm's PendingIntent, which is the
        // step the service queued for itself.
        return shadowOf(mAlarmManager.getNextScheduledAlarm().operation).getSavedIntent();
    }

    /**
     * Runs the GPS cycle that the settings started, up to the fix at the coordinates.
     */
    private void deliverFix(double latitude, double longitude) {
        // The provider is enabled before activation; the last test covers the case where location
        // is off.
        mLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final GpsLocationUtilService service = startedService("GPS_FEATURE_ACTIVATED");
        final Intent determination = alarmIntent();
        assertEquals(ACTION + "LOCATION_DETERMINATION", determination.getAction());
        service.onHandleIntent(determination);

        final android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The simulated fix reaches the update request that the determination step registered,
        // which starts the service again with GPS_UPDATED.
        mLocationManager.simulateLocation(fix);
        final Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(ACTION + "GPS_UPDATED", update.getAction());
        service.onHandleIntent(update);
        // Runs the work queued on the main looper, so the current location is settled before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsCycleMakesTheResolvedFixCurrent() throws Exception {
        // Making GPS current is what starts the GPS_FEATURE_ACTIVATED service that deliverFix
        // takes first.
        settings().setGPSLocationAsCurrent();
        deliverFix(32.7401, -97.1152);

        final Location current = settings().getCurrentLocation();
        assertTrue(current.isGPSLocation());
        // The coordinates are resolved through the stub server to a location id.
        assertEquals("USTX0045", current.getLocationId().getId());
        assertEquals(new LatLng(32.7401, -97.1152), current.getGeoPoint());
        // No update requests remain once the fix is handled, so the cycle stops listening after a
        // result.
        assertTrue(mLocationManager.getLocationUpdatePendingIntents().isEmpty());
    }

    @Test
    public void homeShowsTheWeatherOfAFixThatArrivesWhileGpsIsCurrent() throws Exception {
        final WSIMasterActivity activity = TestSupport.start();
        final View bar = activity.findViewById(R.id.photo_weather_bar);
        // Waits for home to show the starting location's weather before the location is changed.
        idleUntil(() -> text(bar, R.id.cur_temp).equals("88°F"));
        TestSupport.openPage(activity, DestinationEndPoint.LOCATIONS);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) activity.findViewById(R.id.locations_list)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());

        deliverFix(32.7555, -97.3308);
        // The new fix changes the bar without reopening home.
        idleUntil(() -> text(bar, R.id.cur_temp).equals("86°F"));
    }

    @Test
    public void aStartWithGpsCurrentStartsTheGpsCycleAgain() throws Exception {
        settings().setGPSLocationAsCurrent();
        // Earlier starts are dropped, so the activation start deliverFix finds must come from
        // onCreate seeing GPS as current.
        shadowOf(app()).clearStartedServices();
        app().onCreate();
        // The settings are loaded again with the stub's port, so lookups after onCreate reach this
        // test's server.
        loadSettings(shippedSettings(mStub.port()));
        deliverFix(32.7555, -97.3308);
        final View bar = TestSupport.start().findViewById(R.id.photo_weather_bar);
        idleUntil(() -> text(bar, R.id.cur_temp).equals("86°F"));
    }

    @Test
    public void timeoutAndNoProviderReportNullAndStationaryCurrentStopsTheService() throws Exception {
        // The default location is kept for reuse, before GPS replaces it as current.
        final Location dallas = settings().getCurrentLocation();
        mLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        settings().setGPSLocationAsCurrent();
        final GpsLocationUtilService service = startedService("GPS_FEATURE_ACTIVATED");
        service.onHandleIntent(alarmIntent());
        // A tracked location is set first, so the null after the timeout shows the timeout cleared
        // it.
        settings().onGPSLocationTracked(new GPSLocation(dallas, 1L));
        final Intent timeout = alarmIntent();
        assertEquals(ACTION + "LOCATION_DETERMINATION_TIMEOUT", timeout.getAction());
        service.onHandleIntent(timeout);
        shadowOf(Looper.getMainLooper()).idle();
        // The timeout leaves no update requests registered.
        assertNull(settings().getCurrentLocation());
        assertTrue(mLocationManager.getLocationUpdatePendingIntents().isEmpty());

        settings().onGPSLocationTracked(new GPSLocation(dallas, 1L));
        mLocationManager.setLocationEnabled(false);
        // With location turned off, a determination is handled directly, without an alarm, and is
        // expected to report no location.
        service.onHandleIntent(new Intent(ACTION + "LOCATION_DETERMINATION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(settings().getCurrentLocation());

        // The default of true makes this fail if the providerEnabled extra is missing, not only if
        // it is true.
        assertFalse(shadowOf(app()).getNextStartedService().getBooleanExtra("providerEnabled", true));
        // Switching to a stationary location starts the deactivation, after which no alarms or
        // update requests may remain.
        settings().setStationaryLocationAsCurrent(dallas);
        startedService("GPS_FEATURE_DEACTIVATED");
        assertTrue(mAlarmManager.getScheduledAlarms().isEmpty());
        assertTrue(mLocationManager.getLocationUpdatePendingIntents().isEmpty());
        assertEquals(dallas, settings().getCurrentLocation());
    }
}
