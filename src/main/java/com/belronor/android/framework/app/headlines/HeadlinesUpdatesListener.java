package com.belronor.android.framework.app.headlines;

import com.belronor.android.framework.app.settings.location.Location;

import java.util.Set;

/**
 * Told, on the main thread, of a location's headlines whenever its weather data arrives.
 */
public interface HeadlinesUpdatesListener {
    /**
     * The location's headlines, most severe first; empty when it has none or its data could not
     * be had.
     */
    void onHeadlineUpdated(Location location, Set<HeadlineItem> activeHeadlineItems);
}
