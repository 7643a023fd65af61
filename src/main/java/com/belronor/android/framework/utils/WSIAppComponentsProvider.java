package com.belronor.android.framework.utils;

import com.belronor.android.framework.app.ui.ProgressIndicatorController;
import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * What the activity hands its screens: the navigator and the progress indicator.
 */
public interface WSIAppComponentsProvider {
    Navigator getNavigator();

    ProgressIndicatorController getProgressIndicatorController();
}
