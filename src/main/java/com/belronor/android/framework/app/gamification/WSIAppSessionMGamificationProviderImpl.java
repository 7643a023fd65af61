package com.belronor.android.framework.app.gamification;

import android.content.Context;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;

/**
 * STAND-IN for the SessionM gamification service, whose SDK no package registry serves. It does
 * not reach the service: each action is logged and counted in the app's preferences
 * ("sessionm_gamification"), where the service's client would have reported it.
 */
public class WSIAppSessionMGamificationProviderImpl extends WSIAppGamificationProvider {

    private static final String TAG = "SessionMGamification";
    static final String PREFERENCES_NAME = "sessionm_gamification";

    public WSIAppSessionMGamificationProviderImpl(WSIApp app, WSIAppGamificationType type) {
        super(app, type);
    }

    @Override
    public void onAction(WSIGamificationAction action) {
        Log.i(TAG, "onAction :: " + action);
        final android.content.SharedPreferences prefs = mWsiApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(action.name(), prefs.getInt(action.name(), 0) + 1).apply();
    }
}
