package com.belronor.android.framework.app.gamification;

import com.belronor.android.framework.app.WSIApp;

/**
 * The provider of an app without gamification: actions go nowhere.
 */
public class WSIAppNullGamificationProvider extends WSIAppGamificationProvider {

    public WSIAppNullGamificationProvider(WSIApp app, WSIAppGamificationType type) {
        super(app, type);
    }

    @Override
    public void onAction(WSIGamificationAction action) {
    }
}
