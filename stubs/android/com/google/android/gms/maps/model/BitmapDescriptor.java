// STAND-IN for the Google Maps class of the same name, which no registry serves: only the members the app
// uses. Nothing is drawn, so it keeps no image.
package com.google.android.gms.maps.model;

/**
 * A marker's image, made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
