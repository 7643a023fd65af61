/*
 * Base of the gamification providers: it keeps the app and the type that made the provider, and
 * leaves each action's handling to subclasses.
 */
package com.belronor.android.framework.app.gamification;

import com.belronor.android.framework.app.WSIApp;

/**
 * The app's link to a gamification service, made by its WSIAppGamificationType.
 */
public abstract class WSIAppGamificationProvider {
    protected final WSIApp mWsiApp;
    protected final WSIAppGamificationType mGamificationType;

    protected WSIAppGamificationProvider(WSIApp app, WSIAppGamificationType type) {
        mWsiApp = app;
        mGamificationType = type;
    }

    public WSIAppGamificationType getGamificationType() {
        return mGamificationType;
    }

    /**
     * Called once for each rewarded user action.
     */
    public abstract void onAction(WSIGamificationAction action);
}
