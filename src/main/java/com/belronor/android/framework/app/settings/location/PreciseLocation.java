package com.belronor.android.framework.app.settings.location;

/**
 * A location pinpointed by the user: the found location, at the coordinates the user chose.
 */
public class PreciseLocation extends Location {

    public PreciseLocation(Location location, double lat, double lon) {
        super(location.getLocationId().getId(), location.getCity(), lat, lon, location.getStateName(),
                location.getStateAbbreviation(), location.getCountryName(), location.getCountyName(),
                location.getZipCode(), location.getLocationId().getAlias(), location.isDefaultLocation());
    }

    @Override
    public boolean isPreciseLocation() {
        return true;
    }

    @Override
    public PreciseLocation asPreciseLocation() {
        return this;
    }
}
