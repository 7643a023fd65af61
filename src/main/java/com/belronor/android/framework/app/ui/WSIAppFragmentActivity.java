package com.belronor.android.framework.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.survey.SurveysManager;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

/**
 * Base of the app's activities: it hosts the screens, gives them its navigator, progress indicator
 * and surveys manager (which updates the surveys while the activity is started), and sends the
 * back key through the navigator.
 */
public abstract class WSIAppFragmentActivity extends Activity implements WSIAppComponentsProvider {
    protected Navigator mNavigator;
    protected ProgressIndicatorController mProgressIndicatorController;
    protected SurveysManager mSurveysManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurveysManager = new SurveysManager((WSIApp) getApplication());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSurveysManager.start();
    }

    @Override
    protected void onStop() {
        mSurveysManager.stop();
        super.onStop();
    }

    @Override
    public Navigator getNavigator() {
        return mNavigator;
    }

    @Override
    public ProgressIndicatorController getProgressIndicatorController() {
        return mProgressIndicatorController;
    }

    @Override
    public SurveysManager getSurveysManager() {
        return mSurveysManager;
    }

    @Override
    public void onBackPressed() {
        mNavigator.popBackStack();
    }
}
