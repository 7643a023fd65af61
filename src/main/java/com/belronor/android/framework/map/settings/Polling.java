package com.belronor.android.framework.map.settings;

/**
 * An update interval: a count of polling units.
 */
public class Polling {
    private final PollingUnit mUnit;
    private final int mInterval;

    public Polling(PollingUnit unit, int interval) {
        mUnit = unit;
        mInterval = interval;
    }

    public long getPollingIntervalInMilliseconds() {
        return mUnit.toMilliseconds(mInterval);
    }
}
