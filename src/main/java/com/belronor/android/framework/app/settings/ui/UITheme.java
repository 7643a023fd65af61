package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.Set;

/**
 * How the app's screens look: which of them show the map that the screens share.
 */
public class UITheme {
    private final Set<DestinationEndPoint> mDestinationsWithMap;

    public UITheme(Set<DestinationEndPoint> destinationsWithMap) {
        mDestinationsWithMap = destinationsWithMap;
    }

    public Set<DestinationEndPoint> getDestinationsWithMap() {
        return mDestinationsWithMap;
    }
}
