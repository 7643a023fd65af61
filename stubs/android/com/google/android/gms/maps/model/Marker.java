// STAND-IN for the Google Maps class of the same name, which no registry serves: only the members the app
// uses. It keeps its position, visibility and draggability; nothing is drawn, info windows neither.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map, visible when added.
 */
public final class Marker {

    private final List<Marker> mMarkersOfMap;
    private LatLng mPosition;
    private boolean mDraggable;
    private boolean mVisible = true;

    /**
     * Made by the map, which lists its markers in markersOfMap.
     */
    public Marker(List<Marker> markersOfMap, MarkerOptions options) {
        mMarkersOfMap = markersOfMap;
        mPosition = options.mPosition;
        mDraggable = options.mDraggable;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public void setInfoWindowAnchor(float u, float v) {
    }

    public void showInfoWindow() {
    }

    public void remove() {
        mMarkersOfMap.remove(this);
    }
}
