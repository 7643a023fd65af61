package com.belronor.android.framework.app.settings.location;

import com.google.android.gms.maps.model.LatLng;

/**
 * The device's own location: the location found for a GPS fix, at the fix's coordinates.
 */
public class GPSLocation extends Location {

    private final long mResolvedTimeMs;

    /**
     * A copy of the found location, resolved at the given time.
     */
    public GPSLocation(Location location, long resolvedTimeMs) {
        super(location.getLocationId().getId(), location.getCity(), location.getGeoPoint().latitude,
                location.getGeoPoint().longitude, location.getStateName(), location.getStateAbbreviation(),
                location.getCountryName(), location.getCountyName(), location.getZipCode(),
                location.getLocationId().getAlias(), location.isDefaultLocation());
        mResolvedTimeMs = resolvedTimeMs;
    }

    public long getResolvedTimeMs() {
        return mResolvedTimeMs;
    }

    public void setGeoPoint(LatLng geoPoint) {
        mGeoPoint = geoPoint;
    }

    @Override
    public boolean isGPSLocation() {
        return true;
    }

    @Override
    public GPSLocation asGPSLocation() {
        return this;
    }
}
