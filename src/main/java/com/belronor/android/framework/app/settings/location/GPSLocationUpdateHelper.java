/*
 * Turns a device position into one of the app's locations and hands it to a listener.
 * processGeoLocationUpdate calls getLocation, which reverse-geocodes the point through getAddress.
 * It then runs the app's location search by postal code, then by city and state, then by
 * coordinates, and keeps the first hit. The result is posted through a Handler, so the listener
 * runs on the looper of the thread that built the helper and not on the caller's thread. When
 * nothing was found or a step failed, null is posted instead.
 */
package com.belronor.android.framework.app.settings.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.WSIAppConstants;

import java.io.IOException;
import java.util.List;

public class GPSLocationUpdateHelper {

	private final static String TAG = "GPSLocationUpdateHelper";
	
	public interface GPSLocationTrackingListener  {
		public void onGPSLocationTracked(GPSLocation location);
	}
	
	private WSIAppSettingsManager mSettingsManager;
	private Context mContext;
	/**
	 * Receives every result, null included, on the handler's looper.
	 */
	private GPSLocationTrackingListener mLocationTrackingListener;
	private Handler mCallbackHandler;
	
	public GPSLocationUpdateHelper(Context context, WSIAppSettingsManager settingsManager,
			GPSLocationTrackingListener locationUpdateListener) {
		mContext = context;
		mSettingsManager = settingsManager;
		mLocationTrackingListener = locationUpdateListener;
		// init handler
		mCallbackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Handler() without a looper binds to the constructing thread's looper, so the
				// helper must be built on a thread that has one; msg.obj may be null and is passed
				// on unchanged.
				GPSLocation gpsLocation = (GPSLocation)msg.obj;
				mLocationTrackingListener.onGPSLocationTracked(gpsLocation);
			};
		};
	}

	/**
	 * Process location update
	 * @param geoLocation
	 */
	public void processGeoLocationUpdate(android.location.Location geoLocation) {

		if (AppConfigInfo.DEBUG) {
			Log.d(TAG, "processGeoLocationUpdate :: start; GPS location = " + geoLocation);
		}

		// Stays null when geoLocation is null or getLocation throws, and that null is still
		// delivered so the listener can clear its location.
		GPSLocation gpsLocation = null;
		
		if (geoLocation != null) {
			Throwable getLocationThrowable = null;
			try {
				gpsLocation = getLocation(geoLocation);
				if (gpsLocation != null) {
					// attach the original geo location
					gpsLocation.setGeoPoint(new LatLng(geoLocation.getLatitude(), geoLocation.getLongitude()));
				}
				if (AppConfigInfo.DEBUG) {
					Log.d(TAG, "processGeoLocationUpdate :: end; resolved location = " + gpsLocation);
				}
			} catch (ConnectionException e) {
				getLocationThrowable = e;
			} catch (XmlParseException e) {
				getLocationThrowable = e;
			} catch (Exception e) {
				getLocationThrowable = e;
			}
			// Errors are logged and not rethrown; the message below is sent either way.
			if (getLocationThrowable != null) {
				Log.e(TAG, "Problems with retrieving location", getLocationThrowable);
			}
		}

		// notify tracking listener about location update
		Message message = Message.obtain();
		message.obj = gpsLocation;
		mCallbackHandler.sendMessage(message);
	}

	/**
	 * Get location by the given geographic location
	 * @param geoLocation
	 * @return GPSLocation object
	 * @throws ConnectionException
	 * @throws XmlParseException
	 */
	public GPSLocation getLocation(android.location.Location geoLocation) throws ConnectionException, XmlParseException {
		
		Log.d(TAG, "getLocation :: start thread = " + Thread.currentThread());
		GPSLocation resultLocation = null;
		// The cast requires mContext to be the WSIApp application object; the service passes its
		// application context here.
		LocationSearchProvider locationSearchProvider = ((WSIApp) mContext)
				.getLocationSearchProvider();
		
		if (geoLocation != null) {
			// getAddress returns null after failed or empty geocoding, which sends the search
			// straight to the raw device coordinates in the else branch.
			Address address = getAddress(geoLocation.getLatitude(), geoLocation.getLongitude());
			// search by zip code
			if (address != null) {
				String postalCode = address.getPostalCode();
				// Each step returns only when its search gave at least one result; a null or empty
				// field skips to the next step. For example, an address with no postal code but
				// with locality and admin area set goes straight to the city and state search.
				if (postalCode != null && !"".equals(postalCode)) {
					resultLocation = getFirstGPSLocation(locationSearchProvider.searchLocationByZipCode(
							postalCode, mSettingsManager));
					if (resultLocation != null) {
						return resultLocation;
					}
				}
				// search by city and state
				String cityName = address.getLocality();
				String stateName = address.getAdminArea();
				if (cityName != null && !"".equals(cityName) && stateName != null && !"".equals(stateName)) {
					resultLocation = getFirstGPSLocation(locationSearchProvider.searchLocationByCityState(
							cityName, stateName, mSettingsManager));
					if (resultLocation != null) {
						return resultLocation;
					}
				}
				// search by address coordinates
				resultLocation = getFirstGPSLocation(locationSearchProvider.searchLocationByCoordinates(
						address.getLatitude(), address.getLongitude(), mSettingsManager));
			} else {
				// search by real coordinates 
				resultLocation = getFirstGPSLocation(locationSearchProvider.searchLocationByCoordinates(
						geoLocation.getLatitude(), geoLocation.getLongitude(), mSettingsManager));
			}
		}
		
		// Null when geoLocation was null or the last coordinate search found nothing.
		return resultLocation;
	}
	
	/**
	 * Wraps only the first search hit, stamped with the current time from ServiceUtils; a null or
	 * empty list gives null.
	 */
	private GPSLocation getFirstGPSLocation(List<Location> foundLocations) {
		return (foundLocations != null && !foundLocations.isEmpty()) ? new GPSLocation(foundLocations
				.get(0), ServiceUtils.getCurrentTimeMs()) : null;
	}
	
	/**
	 * Get street address from the given geographic location info
	 */
	private Address getAddress(double lat, double lng) {
		Address resultAddress = null;
		// Results are produced for WSIAppConstants.SERVICE_LOCALE rather than the device locale.
		Geocoder geocoder = new Geocoder(mContext, WSIAppConstants.SERVICE_LOCALE);
		int attemptCounter = 0;
		
		try {
			boolean findAddress = true;
			while (findAddress) {
				try {
					// Asks for at most one address; a null or empty list ends the loop with a null
					// result, not a retry.
					List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
					resultAddress = (addresses != null && !addresses.isEmpty()) ? addresses.get(0) : null;
					findAddress = false;
				} catch (IOException e) {
					Log.d(TAG, "Problems with retrieving address. Retrying...");
					// Retries at once with no pause; the sixth IOException makes attemptCounter 6,
					// which exceeds 5 and is rethrown, so getFromLocation runs at most six times.
					attemptCounter++;
					if (attemptCounter > 5) {
						throw e;
					}
				}
			}
		} catch (IOException e) {
			// The rethrown error ends here, so callers see null rather than an exception.
			Log.e(TAG, "Can't get address from the Geocoder", e);
		}
		
		return resultAddress;
	}

}
