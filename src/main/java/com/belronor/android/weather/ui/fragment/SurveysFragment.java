/*
 * Lists the question of each active survey in a ListView with an empty view. initializeContent
 * creates the adapter. onStart registers for surveys updates and fills the list at once, each
 * successful update refills it, and onStop unregisters. Every fill marks the listed surveys as
 * viewed.
 */
package com.belronor.android.weather.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.survey.Survey;
import com.belronor.android.framework.app.survey.SurveysManager;
import com.belronor.android.framework.app.survey.SurveysUpdateListener;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.List;

/**
 * The SURVEYS screen: the questions of the active surveys, refreshed by each surveys update
 * while the screen is started; the surveys it shows count as viewed.
 */
public class SurveysFragment extends WSIAppFragment implements SurveysUpdateListener {

    private ArrayAdapter<String> mQuestions;

    @Override
    protected int getLayout() {
        return R.layout.fragment_surveys;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.SURVEYS;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        final ListView surveysList = (ListView) content.findViewById(R.id.surveys_list);
        surveysList.setEmptyView(content.findViewById(android.R.id.empty));
        // Without a text view id, ArrayAdapter needs survey_list_item's root to be a TextView, and
        // each question string goes into it.
        mQuestions = new ArrayAdapter<String>(getActivity(), R.layout.survey_list_item);
        surveysList.setAdapter(mQuestions);
    }

    @Override
    public void onStart() {
        super.onStart();
        mComponentsProvider.getSurveysManager().addSurveysUpdateListener(this);
        // Fills the list right after registering, so surveys that arrived while the screen was
        // stopped show without waiting for an update.
        showSurveys();
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop means no update refills the list once the screen has
        // stopped.
        mComponentsProvider.getSurveysManager().removeSurveysUpdateListener(this);
        super.onStop();
    }

    @Override
    public void onPreSurveysUpdate() {
    }

    @Override
    public void onSurveysUpdateSucceeded(boolean isNewSurveyFound) {
        showSurveys();
    }

    /**
     * A failed update leaves the last shown questions in place.
     */
    @Override
    public void onSurveysUpdateFailed() {
    }

    private void showSurveys() {
        final SurveysManager surveysManager = mComponentsProvider.getSurveysManager();
        final List<Survey> surveys = surveysManager.getSurveys();
        mQuestions.clear();
        for (Survey survey : surveys) {
            mQuestions.add(survey.getQuestion());
        }
        // All the surveys just listed are marked viewed, on every fill, each refresh included.
        surveysManager.setSurveysViewed(surveys);
    }
}
