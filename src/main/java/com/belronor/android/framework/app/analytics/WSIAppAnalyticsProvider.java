package com.belronor.android.framework.app.analytics;

import android.text.TextUtils;
import android.util.Log;

/**
 * STAND-IN for the app's analytics service, which is not rebuilt here: each event is written to
 * the log under the tag "WSIAppAnalytics", with its parameters, where the service's client would
 * have sent it.
 */
public class WSIAppAnalyticsProvider {

    public static final String TAG = "WSIAppAnalytics";

    public void onEvent(AnalyticEvent event, String[] params) {
        Log.i(TAG, event + (params == null ? "" : " " + TextUtils.join(",", params)));
    }
}
