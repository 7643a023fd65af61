// STAND-IN for the Google Maps class of the same name, which no registry serves: only the members the app
// uses. It draws no map, only a plain background; its map keeps the markers and the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

/**
 * A view that shows a map; the activity's lifecycle calls reach it through onStart, onResume,
 * onPause and onStop.
 */
public class MapView extends View {

    private static final int STAND_IN_BACKGROUND = 0xFFD8E6C8;

    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(STAND_IN_BACKGROUND);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    // A real map view starts and stops drawing here; the stand-in draws nothing.

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
