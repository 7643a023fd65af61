package com.belronor.android.framework.app.settings.notification;

import com.kdfw.android.weather.R;

/**
 * The kinds of push message the app shows, each named in the push by its string id (the "typ"
 * extra) and shown under its own title.
 */
public enum PushNotificationType {
    WEATHER_ALERT("alert", R.string.push_title_weather_alert),
    NEWS("news", R.string.push_title_news);

    private final String mStringId;
    private final int mTitleResId;

    PushNotificationType(String stringId, int titleResId) {
        mStringId = stringId;
        mTitleResId = titleResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    /**
     * The type with the string id, or null for an unknown or missing one.
     */
    public static PushNotificationType fromStringId(String stringId) {
        for (PushNotificationType type : values()) {
            if (type.mStringId.equals(stringId)) {
                return type;
            }
        }
        return null;
    }
}
