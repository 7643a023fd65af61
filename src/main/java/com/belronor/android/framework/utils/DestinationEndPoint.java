package com.belronor.android.framework.utils;

/**
 * The app's screens and the places a navigation can lead; the string id is the name that the
 * settings document's page list uses.
 */
public enum DestinationEndPoint {
    HOME("Home"),
    DAILY("Daily"),
    ALERTS("Alerts"),
    HEADLINES("Headlines"),
    RSS("RSS"),
    RSS_DETAILS("RSSDetails"),
    LOCATIONS("Locations"),
    LOCATION_NICKNAME("LocationNickname"),
    LOCATION_SEARCH("LocationSearch"),
    REQUEST_LOCATION_FOR_SURVEY("RequestLocationForSurvey"),
    SURVEYS("Surveys");

    private final String mStrID;

    DestinationEndPoint(String strID) {
        mStrID = strID;
    }

    public String getStrID() {
        return mStrID;
    }

    /**
     * The end point with this string id, or null.
     */
    public static DestinationEndPoint fromStrID(String strID) {
        for (DestinationEndPoint endPoint : values()) {
            if (endPoint.mStrID.equals(strID)) {
                return endPoint;
            }
        }
        return null;
    }
}
