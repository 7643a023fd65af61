package com.belronor.android.framework.app.ui;

import android.app.Activity;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

/**
 * Base of the app's activities: it hosts the screens, gives them its navigator and progress
 * indicator, and sends the back key through the navigator.
 */
public abstract class WSIAppFragmentActivity extends Activity implements WSIAppComponentsProvider {
    protected Navigator mNavigator;
    protected ProgressIndicatorController mProgressIndicatorController;

    @Override
    public Navigator getNavigator() {
        return mNavigator;
    }

    @Override
    public ProgressIndicatorController getProgressIndicatorController() {
        return mProgressIndicatorController;
    }

    @Override
    public void onBackPressed() {
        mNavigator.popBackStack();
    }
}
