/*
 * Drives one-shot location fixes from intents sent to this IntentService. GPS_FEATURE_ACTIVATED
 * sets an immediate alarm that sends LOCATION_DETERMINATION. That action registers the best
 * enabled provider to report back with GPS_UPDATED and arms a two-minute
 * LOCATION_DETERMINATION_TIMEOUT alarm. A GPS_UPDATED carrying a location stops updates, cancels
 * the timeout and hands the location to GPSLocationUpdateHelper, while the timeout stops updates
 * and reports null. Provider enable and disable notices re-register, and GPS_FEATURE_DEACTIVATED
 * cancels the pending determination and the updates.
 */
package com.belronor.android.framework.app.settings.location;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

import java.util.List;

public class GpsLocationUtilService extends IntentService {
	
	public static final String TAG = GpsLocationUtilService.class.getSimpleName();

	private LocationManager androidLocManager;
	private PendingIntent gpsLocationUpdatedIntent;
	private PendingIntent locationDeterminationIntent;
	private PendingIntent locationDeterminationTimeoutIntent;
	private AlarmManager alarmManager;
	/**
	 * Set when no enabled provider exists and updates were requested from every provider; it
	 * blocks re-registering on later disable notices until an enable notice clears it.
	 * IntentService stops itself once its queue is empty, so a later intent gets a fresh instance
	 * where this is false again.
	 */
	private boolean waitingForLocationProvider;
	private Criteria locProviderCriteria;
	/**
	 * Recreated by every init; its handler is bound to the thread running onCreate.
	 */
	private GPSLocationUpdateHelper helper;
	private WSIApp mWsiApp;
	

	public GpsLocationUtilService(String name) {
		super(name);
	}
	
	/**
	 * The system creates the service through this no-argument constructor; the name is given to
	 * the worker thread.
	 */
	public GpsLocationUtilService(){
		this(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// init runs before any onHandleIntent, so every field used there is set.
		init();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one intent at a time; an action matching none of the branches
		// does nothing.
		if (AppConfigInfo.DEBUG) Log.d(TAG, "onHandleIntent :: start action = " + intent.getAction());
		
		if ("wsi.intent.action.framework.app.GPS_FEATURE_ACTIVATED".equals(intent.getAction())) {
			scheduleLocationDetermination();
		} else if ("wsi.intent.action.framework.app.GPS_FEATURE_DEACTIVATED".equals(intent.getAction())) {
			cancelLocationDetermination();
		} else if ("wsi.intent.action.framework.app.LOCATION_DETERMINATION".equals(intent.getAction())) {
			registerForGpsUpdates(gpsLocationUpdatedIntent, 0, 0);
		} else if ("wsi.intent.action.framework.app.GPS_UPDATED".equals(intent.getAction())) {
			processGpsUpdate(intent);
		}
		if ("wsi.intent.action.framework.app.LOCATION_DETERMINATION_TIMEOUT".equals(intent.getAction())) {
			locationUpdateTimedout();
		}
		
	}
	
	// if we've waited for 2 minutes and didn't get location
	// assume the GPS might not be available
	// so stop asking for updates
	private void locationUpdateTimedout(){
		if (AppConfigInfo.DEBUG) Log.e(TAG, "onHandleIntent: location update timeout");
		// Removes every request made with gpsLocationUpdatedIntent, on whichever providers they
		// were made.
		androidLocManager.removeUpdates(gpsLocationUpdatedIntent);
		
		// call helper to reset the location to null
		helper.processGeoLocationUpdate(null);
	}
	
	private void scheduleLocationDetermination() {
		// The trigger time is now, so the alarm fires at once and sends LOCATION_DETERMINATION
		// back to this service; set with the same PendingIntent replaces any earlier pending
		// alarm.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), locationDeterminationIntent);
	}
	
	private void cancelLocationDetermination() {
		alarmManager.cancel(locationDeterminationIntent);
		// cancel location updates
		unregisterForGpsUpdates();
	}

	/**
	 * Tells the three kinds of GPS_UPDATED apart by the providerEnabled extra, which
	 * LocationManager adds only to enable and disable notices. An extra of false takes the first
	 * branch and true takes the second. When the extra is absent, both defaults (true, then false)
	 * fail, so a plain location update falls to the last branch.
	 */
	private void processGpsUpdate(Intent intent) {
		if (AppConfigInfo.DEBUG) Log.d(TAG, "processGpsUpdate :: start ");
		// handle provider enable/disable logic
		if (!intent.getBooleanExtra("providerEnabled", true)) {
			// If we're already waiting for a provider to become enabled,
			// don't register again.
			if (!waitingForLocationProvider) {
				if (AppConfigInfo.DEBUG) Log.d(TAG, "processGpsUpdate :: provider disabled; reregistering...");
				// don't turn off updates yet in case the provider has been disabled but enabled again
				registerForGpsUpdates(gpsLocationUpdatedIntent, 0, 0);
			}
		} else if (intent.getBooleanExtra("providerEnabled", false)){
			// the provider has been enabled
			if (AppConfigInfo.DEBUG) Log.d(TAG, "processGpsUpdate :: provider enabled; reregistering...");
			// Clearing the flag lets a later disable notice register again.
			waitingForLocationProvider = false;				
			registerForGpsUpdates(gpsLocationUpdatedIntent, 0, 0);
		} else {
 			// Unregistering first makes each fix one-shot; a new determination needs another
 			// LOCATION_DETERMINATION.
 			unregisterForGpsUpdates();
			// cancel the location determination timeout
			alarmManager.cancel(locationDeterminationTimeoutIntent);
			// Null if the intent lacks the extra; the helper then reports null.
			android.location.Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
			helper.processGeoLocationUpdate(location);
		}
			
	}
	
	/**
	 * Init application components
	 */
	private void init() {
		// The null checks only matter within one instance; helper and the three PendingIntents are
		// rebuilt on every call.
		if (androidLocManager == null) {
			androidLocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		}
		if (mWsiApp == null) { 
			mWsiApp = (WSIApp) getApplication();
		}
		if (locProviderCriteria == null) {
			// init android location provider criteria
			locProviderCriteria = new Criteria();
			locProviderCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			locProviderCriteria.setAltitudeRequired(false);
			locProviderCriteria.setBearingRequired(false);
			locProviderCriteria.setCostAllowed(false);
			locProviderCriteria.setPowerRequirement(Criteria.POWER_LOW);
			locProviderCriteria.setSpeedRequired(false);
		}
		// init settings manager and location update helper
		final WSIAppSettingsManager settingsManager = mWsiApp.getSettingsManager();
		// The settings object for WSIAppLocationsSettings is the listener and receives each
		// resolved location or null.
		helper = new GPSLocationUpdateHelper(getApplicationContext(), 
				settingsManager, settingsManager.getSettings(WSIAppLocationsSettings.class));
		
		// Flag 0 reuses an existing matching PendingIntent as it is; matching compares the action,
		// so the three intents here stay separate despite sharing request code 0.
		gpsLocationUpdatedIntent =  PendingIntent.getService(this, 0, 
				createGpsLocationUtilServiceIntent("wsi.intent.action.framework.app.GPS_UPDATED"),
				0);
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		locationDeterminationIntent = PendingIntent.getService(this, 0, 
				createGpsLocationUtilServiceIntent("wsi.intent.action.framework.app.LOCATION_DETERMINATION"),
				0);
		locationDeterminationTimeoutIntent = PendingIntent.getService(this, 0, 
				createGpsLocationUtilServiceIntent("wsi.intent.action.framework.app.LOCATION_DETERMINATION_TIMEOUT"),
				0);
	}
	
	private Intent createGpsLocationUtilServiceIntent(String action) {
		Intent intent = new Intent(this, GpsLocationUtilService.class);
		intent.setAction(action);
		return intent;
	}
	
    private void registerForGpsUpdates(PendingIntent intent, long minTime, float minDistance) {
		if (AppConfigInfo.DEBUG) Log.d(TAG, "registerForGpsUpdates :: start");
		// Passing true limits the choice to enabled providers, so null means no enabled provider
		// meets the criteria.
		String bestProvider = androidLocManager.getBestProvider(locProviderCriteria, true);
		if (AppConfigInfo.DEBUG) Log.d(TAG, "registerForGpsUpdates :: best provider = " + bestProvider);
		if (bestProvider == null) {
			// There's no provider available so wait for one.  Get a list of all
			// valid providers and listen for changes for each of them.
			waitingForLocationProvider = true;
			if (AppConfigInfo.DEBUG) Log.d(TAG, "registerForGpsUpdates :: no location provider available");
			// Reports null at once, clearing the listener's location while no provider is usable.
			helper.processGeoLocationUpdate(null);
			// false includes disabled providers, so their enable and disable notices reach
			// GPS_UPDATED; no timeout alarm is set on this path.
			List<String> providers = androidLocManager.getProviders(false);
			for(String singleProvider : providers) {
				// minTime and minDistance are 0 from every caller here, asking for updates as
				// often as the provider gives them.
				androidLocManager.requestLocationUpdates(singleProvider, minTime, minDistance, intent);
			}
		} else {
			androidLocManager.requestLocationUpdates(bestProvider, minTime, minDistance, intent);
			// wait no more than 2 minutes for location fix
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+120000L, locationDeterminationTimeoutIntent);
			if (AppConfigInfo.DEBUG) Log.d(TAG, "registerForGpsUpdates :: intent = " + intent);
		}
    }
    
    private void unregisterForGpsUpdates() {
    	// Also removes the per-provider requests made on the waiting path, since they all use the
    	// same PendingIntent.
    	androidLocManager.removeUpdates(gpsLocationUpdatedIntent);
    }

}
