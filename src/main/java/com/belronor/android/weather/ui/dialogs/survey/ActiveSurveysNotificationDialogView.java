/*
 * Builds the content of the active-surveys notification dialog by inflating its layout into this
 * LinearLayout, filling in the message and the unviewed-survey count, and wiring two buttons to
 * the Navigator under the given dialog id. The view button dismisses the dialog and then opens the
 * surveys screen; the close button only dismisses it.
 */
package com.belronor.android.weather.ui.dialogs.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.settings.survey.WSIAppSurveySettings;
import com.belronor.android.framework.app.survey.SurveysManager;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;

public class ActiveSurveysNotificationDialogView extends LinearLayout {
	
	public ActiveSurveysNotificationDialogView(Context context, final SurveysManager surveysManager, 
			WSIAppSurveySettings wsiAppSurveysSettings, final Navigator appScreensNavigator, 
			final int dialogId, DestinationEndPoint screen) {
		super(context);

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.surveys_notification_dialog, this);

		TextView messageLabel = (TextView) findViewById(R.id.surveys_notification_dialog_text);
		// Every %@ in the localized message is replaced with the configured surveys feature name.
		messageLabel.setText(context.getString(R.string.survey_new_question_notification).replaceAll("%@",
				wsiAppSurveysSettings.getSurveysFeatureName()));

		TextView activeSurveysBadgeLabel = (TextView) findViewById(R.id.surveys_notification_dialog_badge_text);
		// The badge shows the unviewed-survey count read once, at construction; it does not
		// refresh while the view exists.
		activeSurveysBadgeLabel.setText(String.valueOf(surveysManager.getCountOfUnviewedSurveys()));

		Button viewActiveSurveysBtn = (Button) findViewById(R.id.surveys_notification_dialog_view_button);
		viewActiveSurveysBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal comes first, then navigation to the surveys screen with no extra
				// arguments.
				appScreensNavigator.dismissDialog(dialogId);
				appScreensNavigator.navigateTo(DestinationEndPoint.SURVEYS, null,
						Navigator.NavigationAction.OPEN_VIA_PAGE);
			}
		});

		Button closeDialogBtn = (Button) findViewById(R.id.surveys_notification_dialog_close_button);
		closeDialogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appScreensNavigator.dismissDialog(dialogId);
			}
		});
	}
}
