/*
 * Survey service URLs, auth key, polling and alert choice; after each parse the manager gives its
 * implementation the "Surveys" feature flag.
 */
package com.belronor.android.framework.app.settings.survey;

import com.belronor.android.framework.map.settings.Polling;

public interface WSIAppSurveySettings {
    String getGetSurveysUrl();

    String getAnswerSurveysUrl();

    String getSurveysServiceAuthKey();

    Polling getSurveysPolling();

    boolean showSurveysNotificationAlert();

    void setShowSurveysNotificationAlert(boolean showSurveysNotification);

    boolean isSurveysFeatureEnabled();

    String getSurveysFeatureName();
}
