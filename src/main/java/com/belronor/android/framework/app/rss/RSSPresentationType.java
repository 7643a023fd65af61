package com.belronor.android.framework.app.rss;

/**
 * How a list of several feeds is shown: feed after feed, one item of each feed in turn, or one
 * feed at a time.
 */
public enum RSSPresentationType {
    UNSORTED,
    INTERLEAVED,
    TABBED;

    /**
     * The type named, in any case; UNSORTED for a name that is none.
     */
    public static RSSPresentationType fromName(String name) {
        for (RSSPresentationType type : values()) {
            if (type.name().equalsIgnoreCase(name == null ? null : name.trim())) {
                return type;
            }
        }
        return UNSORTED;
    }
}
