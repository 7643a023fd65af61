package com.belronor.android.framework.app.ui.fragment;

import com.belronor.android.framework.map.WSIMapView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * The activity that owns the one map view its screens share; a screen that shows the map takes it
 * into its own layout while it is started.
 */
public interface WSIMapViewHolder {

    WSIMapView getMapView() throws GooglePlayServicesNotAvailableException;

    /**
     * Tells the user that the map cannot be shown, for the error code of the exception.
     */
    void handleGooglePlayServicesError(int errorCode);
}
