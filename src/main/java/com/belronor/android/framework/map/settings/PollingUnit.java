/*
 * Units of a polling interval by their length in milliseconds; MIN.toMilliseconds(3) gives 3 ×
 * 60000 = 180000.
 */
package com.belronor.android.framework.map.settings;

public enum PollingUnit {
    SEC(1000L),
    MIN(60 * 1000L);

    private final long mMilliseconds;

    PollingUnit(long milliseconds) {
        mMilliseconds = milliseconds;
    }

    public long toMilliseconds(int count) {
        return mMilliseconds * count;
    }
}
