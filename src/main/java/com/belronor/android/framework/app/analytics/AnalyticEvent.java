package com.belronor.android.framework.app.analytics;

/**
 * The events that the app reports to its analytics service.
 */
public enum AnalyticEvent {
    DAILYDETAILOPEN,
    DAILYDETAILCLOSE,
    RSS_FAILED
}
