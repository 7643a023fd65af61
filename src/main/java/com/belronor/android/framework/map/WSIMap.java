package com.belronor.android.framework.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The app's map: the map of a WSIMapView, with the app's own layers over it. This app puts no
 * overlays and no geo callout on its map yet, so the calls about them change nothing.
 */
public class WSIMap {

    private final GoogleMap mMap;

    WSIMap(GoogleMap map) {
        mMap = map;
    }

    public Marker addMarker(MarkerOptions options) {
        return mMap.addMarker(options);
    }

    public CameraPosition getCameraPosition() {
        return mMap.getCameraPosition();
    }

    public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        mMap.animateCamera(update, durationMs, callback);
    }

    public void setOnMarkerDragListener(GoogleMap.OnMarkerDragListener listener) {
        mMap.setOnMarkerDragListener(listener);
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        mMap.setInfoWindowAdapter(adapter);
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        mMap.setPadding(left, top, right, bottom);
    }

    public void setMapOverlaysVisibility(boolean visible) {
    }

    public void dismissMapGeoCallout(boolean animated) {
    }
}
