/*
 * Builds the dialog that announces new surveys: a Dialog without a title, whose content is a view
 * given the surveys manager, the survey settings, the navigator, the dialog's id and the screen
 * the builder was made for. WSIMasterActivityDialogProvider creates one builder per screen.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.survey.WSIAppSurveySettings;
import com.belronor.android.framework.app.survey.SurveysManager;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.ui.dialogs.survey.ActiveSurveysNotificationDialogView;

/**
 * Builds the dialog that tells of new surveys, with an ActiveSurveysNotificationDialogView as its
 * body.
 */
class ActiveSurveysNotificationDialogBuilder extends DialogFragmentBuilder {

    private final SurveysManager mSurveysManager;
    private final DestinationEndPoint mScreen;

    ActiveSurveysNotificationDialogBuilder(WSIApp wsiApp, Navigator navigator, int dialogId,
                                           SurveysManager surveysManager, DestinationEndPoint screen) {
        super(wsiApp, navigator, dialogId);
        mSurveysManager = surveysManager;
        mScreen = screen;
    }

    @Override
    protected Dialog doCreateDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The survey settings are read each time a dialog is created, not when the builder is
        // made, so the dialog gets the settings of that moment.
        dialog.setContentView(new ActiveSurveysNotificationDialogView(activity, mSurveysManager,
                mWsiApp.getSettingsManager().getSettings(WSIAppSurveySettings.class), mNavigator, mDialogId, mScreen));
        return dialog;
    }
}
