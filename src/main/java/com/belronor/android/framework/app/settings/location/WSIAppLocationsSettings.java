package com.belronor.android.framework.app.settings.location;

import java.util.List;

/**
 * The user's locations: the stationary ones in the user's order, the home location and the
 * current one, either of which may be the device's own (GPS) location. As the GPS tracking
 * listener it receives each location that the GPS service resolves (null when none was found).
 */
public interface WSIAppLocationsSettings extends GPSLocationUpdateHelper.GPSLocationTrackingListener {

    /**
     * The home location: the GPS location (null until one is resolved) when GPS is home.
     */
    Location getHomeLocation();

    boolean isGPSLocationSetAsHome();

    /**
     * Makes a stored stationary location home, or GPS for null; false for a location not stored.
     */
    boolean setHomeLocation(Location location);

    /**
     * Makes the device's own location current and starts the GPS service tracking it.
     */
    void setGPSLocationAsCurrent();

    /**
     * Makes the location (null for none) current and stops the GPS service.
     */
    void setStationaryLocationAsCurrent(Location location);

    /**
     * The current location: the GPS location (null until one is resolved) when GPS is current.
     */
    Location getCurrentLocation();

    /**
     * A copy of the stationary locations in the user's order.
     */
    List<Location> getStationaryLocations();

    void addStationaryLocation(Location location);

    /**
     * Removes the location from the stationary ones; false when it was not one of them.
     */
    boolean deleteStationaryLocation(Location location);

    /**
     * Moves the stored location to the position, its row on the Locations screen.
     */
    void fixLocationPosition(Location location, int position);

    /**
     * Whether a stationary location has this id and alias.
     */
    boolean isLocationExist(Location.LocationId locationId);

    void setLocationAlias(Location location, String alias);

    /**
     * Puts the pinpointed location in the stored location's place (as home and current too).
     */
    void updateLocation(Location location, PreciseLocation preciseLocation);

    /**
     * The URL of the location search service, from the settings document.
     */
    String getLocationSearchURL();
}
