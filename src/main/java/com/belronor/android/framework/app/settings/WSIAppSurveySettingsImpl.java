/*
 * Holds the survey service settings read from a "SurveySettings" XML section, plus two preference
 * flags whose keys come from string resources. The parser's listeners fill the URLs, auth key,
 * polling interval and the default notification choice. The feature counts as enabled only when
 * the auth key and both URLs are non-empty and the stored feature flag, set through
 * updateSurveyFeatureEnabledFlag, is true. The notification preference is seeded from the parsed
 * default the first time it is read while the feature is enabled.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.survey.WSIAppSurveySettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.PollingUnit;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ParserUtils;

import org.xml.sax.Attributes;

class WSIAppSurveySettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppSurveySettings {
    private String mGetSurveysUrl;
    private String mAnswerSurveysUrl;
    private String mAuthKey;
    /**
     * The 1200-second default holds until PollingIntervalSeconds is parsed.
     */
    private Polling mPolling = new Polling(PollingUnit.SEC, 1200);
    private boolean mSurveyNotificationsEnabledByDefault;

    private final String mShowSurveysNotificationsKey;
    private final String mIsSurveysFeatureEnabledKey;

    WSIAppSurveySettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
        // Preference keys are resolved from resources once and reused by every read and write.
        mShowSurveysNotificationsKey = wsiApp.getString(R.string.show_survey_notification);
        mIsSurveysFeatureEnabledKey = wsiApp.getString(R.string.surveys_feature_enabled);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new WSISurveySettingsParser();
    }

    @Override
    public String getGetSurveysUrl() {
        return mGetSurveysUrl;
    }

    @Override
    public String getAnswerSurveysUrl() {
        return mAnswerSurveysUrl;
    }

    @Override
    public String getSurveysServiceAuthKey() {
        return mAuthKey;
    }

    @Override
    public Polling getSurveysPolling() {
        return mPolling;
    }

    @Override
    public boolean showSurveysNotificationAlert() {
        boolean showNotification = false;
        final boolean notificationEnabledByDefault = mSurveyNotificationsEnabledByDefault;
        // When the feature is off this returns false without touching preferences. Otherwise an
        // absent key is seeded with the parsed default, so later config changes never override a
        // stored choice: with a default of true and nothing stored, it stores and returns true,
        // and after the user sets false it stays false.
        if (isSurveysFeatureEnabled()) {
            if (!mPrefsRef.get().contains(mShowSurveysNotificationsKey)) {
                mPrefsRef.get()
                .edit()
                .putBoolean(mShowSurveysNotificationsKey, notificationEnabledByDefault)
                .commit();
            }

            showNotification = mPrefsRef.get().getBoolean(mShowSurveysNotificationsKey, false);
        }
        return showNotification;
    }

    @Override
    public void setShowSurveysNotificationAlert(boolean showSurveysNotification) {
        mPrefsRef.get().edit().putBoolean(mShowSurveysNotificationsKey, showSurveysNotification)
                 .commit();
    }

    @Override
    public boolean isSurveysFeatureEnabled() {
        // Parsing alone cannot enable the feature; the stored flag must also be true.
        return  !TextUtils.isEmpty(mAuthKey) && 
                !TextUtils.isEmpty(mGetSurveysUrl) && 
                !TextUtils.isEmpty(mAnswerSurveysUrl) &&
                mPrefsRef.get().getBoolean(mIsSurveysFeatureEnabledKey, false);
    }

    @Override
    public String getSurveysFeatureName() {
        // The display name is the long page name configured for the SURVEYS destination in the UI
        // settings.
        return mWsiApp.getSettingsManager()
                      .getSettings(WSIAppUiSettings.class)
                      .getPagesConfiguration()
                      .getPageConfiguration(DestinationEndPoint.SURVEYS.getStrID()).getLongPageName();
    }

    void updateSurveyFeatureEnabledFlag(boolean surveysFeatureEnabled) {
        mPrefsRef.get().edit()
        .putBoolean(mIsSurveysFeatureEnabledKey, surveysFeatureEnabled)
        .commit();
    }

    private class WSISurveySettingsParser extends AbstractWSIAppSettingsParser<String> {
        // surveys
        private static final String E_YOUR_SAY_SETTINGS = "SurveySettings";
        private static final String E_GET_URL = "GetURL";
        private static final String E_ANSWER_URL = "AnswerURL";
        private static final String E_NOTIFICATIONS_ENABLED = "NotificationsEnabled";

        @Override
        protected void initSettingsElement(Element elementRoot) {
            initSurveys(elementRoot);
        }

        @Override
        protected String getTargetElementName() {
            return E_YOUR_SAY_SETTINGS;
        }

        private void initSurveys(Element surveySettingsElem) {
            surveySettingsElem.getChild(E_GET_URL).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // The auth key is the last path segment of the configured URL
                    int p = body.lastIndexOf("/");
                    // The text is split at its last slash: for "base/get/abc", p is 8, the URL
                    // becomes "base/get" and the key "abc". A trailing slash leaves an empty key,
                    // which keeps isSurveysFeatureEnabled false.
                    mGetSurveysUrl = body.substring(0, p);
                    mAuthKey = body.substring(p + 1, body.length());
                }
            });

            surveySettingsElem.getChild(E_ANSWER_URL).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mAnswerSurveysUrl = body;
                }
            });

            surveySettingsElem.getChild("PollingIntervalSeconds")
                               .setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                }

                @Override
                public void end(String body) {
                    // Passes 0 as the fallback rather than the 1200 used for the field's initial
                    // value.
                    int interval = ParserUtils.intValue(body, 0);
                    mPolling = new Polling(PollingUnit.SEC, interval);
                }
            });
            surveySettingsElem.getChild(E_NOTIFICATIONS_ENABLED)
                    .setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // This parsed value only seeds the stored preference on the first
                    // showSurveysNotificationAlert call.
                    mSurveyNotificationsEnabledByDefault = ParserUtils.getBooleanValue(body);
                }
            });
        }
    }
}
