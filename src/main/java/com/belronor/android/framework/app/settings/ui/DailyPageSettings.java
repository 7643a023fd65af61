package com.belronor.android.framework.app.settings.ui;

/**
 * The DAILY page's settings: how many days it lists.
 */
public class DailyPageSettings {
    private final int mDailyPageDaysNumber;

    public DailyPageSettings(int dailyPageDaysNumber) {
        mDailyPageDaysNumber = dailyPageDaysNumber;
    }

    public int getDailyPageDaysNumber() {
        return mDailyPageDaysNumber;
    }
}
