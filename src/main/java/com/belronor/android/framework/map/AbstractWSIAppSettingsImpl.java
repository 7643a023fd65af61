package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of every settings type: the app, the manager, the app's preferences, and the parser of its
 * section of the settings document.
 */
public abstract class AbstractWSIAppSettingsImpl {

    /**
     * The locales whose names the settings document may carry, as attributes named by language.
     */
    protected static final String[] SUPPORTED_LOCALES = {"en", "es"};

    private static final String PREFERENCES_NAME = "wsi_app_settings";

    protected final WSIApp mWsiApp;
    protected final WSIAppSettingsManager mSettingsManager;
    protected final AtomicReference<SharedPreferences> mPrefsRef;

    protected AbstractWSIAppSettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        mWsiApp = wsiApp;
        mSettingsManager = settingsManager;
        mPrefsRef = new AtomicReference<>(wsiApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    public abstract WSIAppSettingsParser createParser();
}
