/*
 * Keeps the stationary list plus a home and a current location, each of which has a flag that,
 * when set, makes its getter return the in-memory GPS fix instead. The constructor loads this
 * state from preferences, and every change rewrites all of it through save. Making a location
 * current also sends GpsLocationUtilService an action to start or stop tracking.
 * onGPSLocationTracked stores each fix and, when GPS is current, requests the fix's weather. The
 * constructor runs before parseSettings, which is why the DefaultLocation listener can tell a
 * first start by the missing locations key.
 */
package com.belronor.android.framework.app.settings.location;

import android.content.Intent;
import android.content.SharedPreferences;
import android.sax.Element;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "Locations" element of the settings document: SearchURL, and DefaultLocation with the
 * attributes of a location search answer. Keeps the user's locations in the app's preferences in
 * Location's JSON form; on a first start, with nothing stored, the default location is the one
 * stationary location, home and current. The GPS location lives only in memory; a start with GPS
 * current starts the GPS cycle again.
 */
public class WSIAppLocationsSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppLocationsSettings {

    /**
     * The actions sent to GpsLocationUtilService: ACTIVATED when GPS becomes current or a start
     * finds it current, DEACTIVATED when a stationary location becomes current.
     */
    static final String ACTION_GPS_FEATURE_ACTIVATED = "wsi.intent.action.framework.app.GPS_FEATURE_ACTIVATED";
    static final String ACTION_GPS_FEATURE_DEACTIVATED = "wsi.intent.action.framework.app.GPS_FEATURE_DEACTIVATED";

    /**
     * save writes all five keys together; home and current are stored as JSON-array strings, and a
     * null location is stored as null, which removes its key.
     */
    private static final String KEY_LOCATIONS = "locations";
    private static final String KEY_HOME = "home_location";
    private static final String KEY_HOME_IS_GPS = "home_location_is_gps";
    private static final String KEY_CURRENT = "current_location";
    private static final String KEY_CURRENT_IS_GPS = "current_location_is_gps";

    /**
     * Holds the user's order; contains, indexOf and remove match entries through Location's
     * equals.
     */
    private final List<Location> mLocations = new ArrayList<Location>();
    private Location mHomeLocation;
    /**
     * When true, getHomeLocation returns the GPS fix and ignores mHomeLocation;
     * setHomeLocation(null) sets this flag and clears mHomeLocation together.
     */
    private boolean mHomeIsGPS;
    private Location mCurrentLocation;
    private boolean mCurrentIsGPS;
    /**
     * The latest fix, or null; it is never saved, so after a start it stays null until
     * onGPSLocationTracked delivers one.
     */
    private GPSLocation mGPSLocation;
    /**
     * Null until the SearchURL element is read; unlike the weather URL, the text is not trimmed.
     */
    private String mSearchURL;

    public WSIAppLocationsSettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
        final SharedPreferences prefs = mPrefsRef.get();
        try {
            // The "[]" default gives an empty list on a first start.
            final JSONArray locations = new JSONArray(prefs.getString(KEY_LOCATIONS, "[]"));
            for (int i = 0; i < locations.length(); i++) {
                mLocations.add(new Location(locations.getJSONArray(i)));
            }
            mHomeLocation = fromJson(prefs.getString(KEY_HOME, null));
            mCurrentLocation = fromJson(prefs.getString(KEY_CURRENT, null));
        } catch (JSONException e) {
            // A stored value that cannot be read makes construction throw, and with it the
            // settings manager's constructor, which builds this object.
            throw new IllegalStateException("Unreadable stored locations", e);
        }
        mHomeIsGPS = prefs.getBoolean(KEY_HOME_IS_GPS, false);
        mCurrentIsGPS = prefs.getBoolean(KEY_CURRENT_IS_GPS, false);
        if (mCurrentIsGPS) {
            // The fix lives only in memory: the GPS cycle starts again, as when GPS was made current.
            startGpsLocationUtilService(ACTION_GPS_FEATURE_ACTIVATED);
        }
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<String>() {
            @Override
            protected String getTargetElementName() {
                return "Locations";
            }

            @Override
            protected void initSettingsElement(Element locations) {
                locations.getChild("SearchURL").setEndTextElementListener(body -> mSearchURL = body);
                locations.getChild("DefaultLocation").setStartElementListener(attributes -> {
                    // Because save writes KEY_LOCATIONS, the default location is added only on the
                    // very first parse; later parses and starts keep the user's list, even an
                    // emptied one.
                    if (!mPrefsRef.get().contains(KEY_LOCATIONS)) {
                        final Location defaultLocation = LocationSearchProvider.readLocation(attributes);
                        defaultLocation.setDefaultLocation(true);
                        mLocations.add(defaultLocation);
                        mHomeLocation = defaultLocation;
                        mCurrentLocation = defaultLocation;
                        save();
                    }
                });
            }
        };
    }

    @Override
    public String getLocationSearchURL() {
        return mSearchURL;
    }

    @Override
    public Location getHomeLocation() {
        return mHomeIsGPS ? mGPSLocation : mHomeLocation;
    }

    @Override
    public boolean isGPSLocationSetAsHome() {
        return mHomeIsGPS;
    }

    @Override
    public boolean setHomeLocation(Location location) {
        // Null stands for GPS; any other location must already be stored, otherwise nothing
        // changes and false is returned.
        if (location != null && !mLocations.contains(location)) {
            return false;
        }
        mHomeIsGPS = location == null;
        mHomeLocation = location;
        save();
        return true;
    }

    @Override
    public void setGPSLocationAsCurrent() {
        setCurrentLocation(true, null, ACTION_GPS_FEATURE_ACTIVATED);
    }

    @Override
    public void setStationaryLocationAsCurrent(Location location) {
        setCurrentLocation(false, location, ACTION_GPS_FEATURE_DEACTIVATED);
    }

    /**
     * Saves first and then sends the action; every call sends the intent, even when nothing
     * changes.
     */
    private void setCurrentLocation(boolean gps, Location location, String gpsServiceAction) {
        mCurrentIsGPS = gps;
        mCurrentLocation = location;
        save();
        startGpsLocationUtilService(gpsServiceAction);
    }

    private void startGpsLocationUtilService(String action) {
        mWsiApp.startService(new Intent(mWsiApp, GpsLocationUtilService.class).setAction(action));
    }

    @Override
    public Location getCurrentLocation() {
        return mCurrentIsGPS ? mGPSLocation : mCurrentLocation;
    }

    @Override
    public void onGPSLocationTracked(GPSLocation location) {
        // The fix is stored even when GPS is only home, and a null fix makes both GPS-backed
        // getters return null; weather is requested only for a real fix while GPS is current.
        mGPSLocation = location;
        if (mCurrentIsGPS && location != null) {
            // The screens that show the current location's weather hear of the new one's.
            mWsiApp.getWeatherDataProvider().requestWeatherData(location);
        }
    }

    @Override
    public List<Location> getStationaryLocations() {
        // A copy, so that callers cannot reorder or change the stored list.
        return new ArrayList<Location>(mLocations);
    }

    @Override
    public void addStationaryLocation(Location location) {
        // No duplicate check is made here; isLocationExist tests by id and alias.
        mLocations.add(location);
        save();
    }

    @Override
    public boolean deleteStationaryLocation(Location location) {
        // Saves even when nothing was removed; home and current keep their references either way.
        final boolean deleted = mLocations.remove(location);
        save();
        return deleted;
    }

    /**
     * The position is the location's row on the Locations screen, which, with a location provider
     * on and a stationary home, starts with the GPS row and leaves the home location out.
     */
    @Override
    public void fixLocationPosition(Location location, int position) {
        // Nothing happens for a location that is not stored. Example: list [B, A(home), C], screen
        // rows GPS, B, C. Moving C to row 1 removes C, finds home at 1, which is not below 1, and
        // inserts at 0, giving [C, B, A] and the rows GPS, C, B.
        if (mLocations.remove(location)) {
            if (mHomeLocation != null && !mHomeIsGPS && LocationUtilities.isAnyLocationProviderEnabled(mWsiApp)) {
                final int home = mLocations.indexOf(mHomeLocation);
                position = home >= 0 && home < position ? position : position - 1;
            }
            mLocations.add(position, location);
            save();
        }
    }

    @Override
    public boolean isLocationExist(Location.LocationId locationId) {
        for (Location location : mLocations) {
            if (location.getLocationId().equals(locationId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setLocationAlias(Location location, String alias) {
        replace(location, location, alias);
    }

    /**
     * The pinpointed location keeps the stored location's alias.
     */
    @Override
    public void updateLocation(Location location, PreciseLocation preciseLocation) {
        replace(location, preciseLocation, location.getLocationId().getAlias());
    }

    /**
     * Gives the replacement the alias and puts it in the location's place among the stationary
     * locations, as home and as current.
     */
    private void replace(Location location, Location replacement, String alias) {
        // The index and the home and current matches are taken before setAlias, because in
        // setLocationAlias the replacement is the very object being looked up.
        final int index = mLocations.indexOf(location);
        final boolean home = location.equals(mHomeLocation);
        final boolean current = location.equals(mCurrentLocation);
        replacement.setAlias(alias);
        // A location that is not in the list can still be replaced as home or current.
        if (index >= 0) {
            mLocations.set(index, replacement);
        }
        if (home) {
            mHomeLocation = replacement;
        }
        if (current) {
            mCurrentLocation = replacement;
        }
        save();
    }

    private void save() {
        // The whole state is rewritten on every change; apply updates the in-memory preferences at
        // once and writes to disk in the background.
        final JSONArray locations = new JSONArray();
        try {
            for (Location location : mLocations) {
                locations.put(location.toJsonArray());
            }
            mPrefsRef.get().edit().putString(KEY_LOCATIONS, locations.toString())
                    .putString(KEY_HOME, toJson(mHomeLocation)).putBoolean(KEY_HOME_IS_GPS, mHomeIsGPS)
                    .putString(KEY_CURRENT, toJson(mCurrentLocation)).putBoolean(KEY_CURRENT_IS_GPS, mCurrentIsGPS)
                    .apply();
        } catch (JSONException e) {
            throw new IllegalStateException("Cannot store the locations", e);
        }
    }

    private static String toJson(Location location) throws JSONException {
        return location == null ? null : location.toJsonArray().toString();
    }

    private static Location fromJson(String json) throws JSONException {
        return json == null ? null : new Location(new JSONArray(json));
    }
}
