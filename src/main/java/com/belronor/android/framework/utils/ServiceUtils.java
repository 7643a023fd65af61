package com.belronor.android.framework.utils;

/**
 * Helpers for the app's background services.
 */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    public static long getCurrentTimeMs() {
        return System.currentTimeMillis();
    }
}
