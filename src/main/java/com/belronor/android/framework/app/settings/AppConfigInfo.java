package com.belronor.android.framework.app.settings;

/**
 * Build-wide switches of the app framework.
 */
public final class AppConfigInfo {
    public static final boolean DEBUG = false;

    private AppConfigInfo() {
    }
}
