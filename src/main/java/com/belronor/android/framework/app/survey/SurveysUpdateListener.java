package com.belronor.android.framework.app.survey;

/**
 * Told, on the main thread, of each surveys update of the SurveysManager.
 */
public interface SurveysUpdateListener {
    /**
     * An update starts.
     */
    void onPreSurveysUpdate();

    /**
     * The surveys arrived; isNewSurveyFound tells whether any of them was never fetched before.
     */
    void onSurveysUpdateSucceeded(boolean isNewSurveyFound);

    /**
     * The surveys could not be had; the manager keeps the last ones.
     */
    void onSurveysUpdateFailed();
}
