package com.belronor.android.framework.map.settings;

/**
 * Build-wide switches of the map framework.
 */
public final class MapConfigInfo {
    public static final boolean DEBUG = false;

    private MapConfigInfo() {
    }
}
