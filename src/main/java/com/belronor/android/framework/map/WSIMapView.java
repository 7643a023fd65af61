package com.belronor.android.framework.map;

import android.content.Context;

import com.google.android.gms.maps.MapView;

/**
 * The app's map view: a map view whose map the app uses through WSIMap.
 */
public class WSIMapView extends MapView {

    private final WSIMap mWSIMap;

    public WSIMapView(Context context) {
        super(context);
        mWSIMap = new WSIMap(getMap());
    }

    public WSIMap getWSIMap() {
        return mWSIMap;
    }
}
