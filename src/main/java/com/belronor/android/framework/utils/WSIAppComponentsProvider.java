package com.belronor.android.framework.utils;

import com.belronor.android.framework.app.survey.SurveysManager;
import com.belronor.android.framework.app.ui.ProgressIndicatorController;
import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * What the activity hands its screens: the navigator, the progress indicator and the
 * surveys manager.
 */
public interface WSIAppComponentsProvider {
    Navigator getNavigator();

    ProgressIndicatorController getProgressIndicatorController();

    SurveysManager getSurveysManager();
}
