package com.belronor.android.framework.map.overlay.location.model;

import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A location that a map can show: where it is, and whether it is the device's own (GPS) location.
 */
public interface WSIMapLocation extends Parcelable {

    boolean isGPSLocation();

    LatLng getGeoCoordinates();
}
