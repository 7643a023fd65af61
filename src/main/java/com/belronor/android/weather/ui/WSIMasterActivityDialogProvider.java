/*
 * Keeps one dialog provider for the current activity and, for a given screen, adds to that
 * activity's navigator a builder for the new-surveys dialog under id 1.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

/**
 * Registers, for a screen of the master activity, the dialogs that every screen can show.
 */
public class WSIMasterActivityDialogProvider {

    /**
     * The dialog that tells of new surveys.
     */
    public static final int ACTIVE_SURVEYS_NOTIFICATION_DIALOG = 1;

    private static WSIMasterActivityDialogProvider sInstance;

    private final WSIApp mWsiApp;
    private final WSIAppComponentsProvider mComponentsProvider;
    private final Activity mActivity;

    private WSIMasterActivityDialogProvider(WSIApp wsiApp, WSIAppComponentsProvider componentsProvider, Activity activity) {
        mWsiApp = wsiApp;
        mComponentsProvider = componentsProvider;
        mActivity = activity;
    }

    /**
     * The provider of this activity.
     */
    public static WSIMasterActivityDialogProvider getInstance(WSIApp wsiApp, WSIAppComponentsProvider componentsProvider,
                                                              Activity activity) {
        // The cached instance is replaced when a different activity asks, so a recreated activity
        // gets a provider built with its own components provider and navigator.
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new WSIMasterActivityDialogProvider(wsiApp, componentsProvider, activity);
        }
        return sInstance;
    }

    public void initDialogFragmentBuilders(DestinationEndPoint screen) {
        final Navigator navigator = mComponentsProvider.getNavigator();
        // The id is passed twice: to the builder, which hands it on to the dialog's view, and as
        // the key under which the navigator adds the builder for this screen.
        navigator.addDialogBuilder(new ActiveSurveysNotificationDialogBuilder(mWsiApp, navigator,
                ACTIVE_SURVEYS_NOTIFICATION_DIALOG, mComponentsProvider.getSurveysManager(), screen),
                ACTIVE_SURVEYS_NOTIFICATION_DIALOG, screen);
    }
}
