// STAND-IN for the Google Maps class of the same name, which no registry serves: only the members the app
// uses. Nothing is drawn, so the icon and its anchor are taken and not kept.
package com.google.android.gms.maps.model;

/**
 * What a marker added to a map starts as.
 */
public final class MarkerOptions {

    LatLng mPosition;
    boolean mDraggable;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
