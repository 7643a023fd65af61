package com.belronor.android.framework.utils;

import java.util.Locale;

/**
 * Constants that the framework's parts share.
 */
public final class WSIAppConstants {

    /**
     * The locale of the services the app talks to (the Geocoder's addresses among them).
     */
    public static final Locale SERVICE_LOCALE = Locale.US;

    private WSIAppConstants() {
    }
}
