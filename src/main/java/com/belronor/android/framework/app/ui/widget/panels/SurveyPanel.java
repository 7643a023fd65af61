/*
 * Shows a carousel panel whose message reports how many surveys are still unviewed. The
 * constructor inflates the content layout, and the overrides supply the header title, icon and
 * background image to the base panel. While attached to a window, the panel is registered as a
 * survey update listener and refreshes its message from the surveys manager. It unregisters on
 * detach. A successful update refreshes the text; the pre-update and failure callbacks leave it as
 * it is.
 */
package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.survey.SurveysUpdateListener;
import com.belronor.android.framework.utils.DestinationEndPoint;

public class SurveyPanel extends AbstractPanel implements SurveysUpdateListener {

    public SurveyPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View panelContentView = LayoutInflater.from(getContext()).inflate(
                R.layout.carousel_survey_panel_content, null);
        // The inflated content fills the whole panel in both directions.
        addView(panelContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    @Override
    protected String getHeaderTitle() {
        PagesConfigurationHolder pagesConfigHelper = mWsiApp.getSettingsManager().getSettings(
                WSIAppUiSettings.class).getPagesConfiguration();
        PageConfiguration pageConfig = pagesConfigHelper
                .getPageConfiguration(DestinationEndPoint.SURVEYS.getStrID());
        // The header title is the long name from the surveys page configuration.
        return pageConfig.getLongPageName();
    }

    public SurveyPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurveyPanel(Context context) {
        this(context, null);
    }

    @Override
    protected int getHeaderIcon() {
        return R.drawable.carouselpaneliconyoursay;
    }

    @Override
    protected int getBackgroundImage() {
        return R.drawable.carousel_panel_yoursay_question_mark;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The count is read right after registering, so the message is current on attach even if
        // no update event ever arrives.
        mComponentsProvider.getSurveysManager().addSurveysUpdateListener(this);
        initSurveyPanelMessage(mComponentsProvider.getSurveysManager().getCountOfUnviewedSurveys());
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed before super so the surveys manager stops calling back into a
        // detached view.
        mComponentsProvider.getSurveysManager().removeSurveysUpdateListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPreSurveysUpdate() {
    }

    @Override
    public void onSurveysUpdateSucceeded(boolean isNewSurveyFound) {
        // The count is re-read from the manager instead of relying on isNewSurveyFound, so the
        // text always matches the manager's current total.
        int countOfUnviewedSurveys = mComponentsProvider.getSurveysManager().getCountOfUnviewedSurveys();
        initSurveyPanelMessage(countOfUnviewedSurveys);
    }

    @Override
    public void onSurveysUpdateFailed() {
    }

    private void initSurveyPanelMessage(int countOfUnviewedSurveys) {
        // Zero and one each have their own string. Any other count, negative included, is
        // formatted into the "many" string with the default locale; a count of 3 is passed to
        // String.format as its argument.
        switch (countOfUnviewedSurveys) {
        case 0:
            setSurveyPanelMessage(getResources().getString(R.string.survey_new_question_zero));
            break;
        case 1:
            setSurveyPanelMessage(getResources().getString(R.string.survey_new_question_one));
            break;
        default:
            String surveyPanelMessage = getResources().getString(R.string.survey_new_question_many);
            surveyPanelMessage = String.format(surveyPanelMessage, countOfUnviewedSurveys);
            setSurveyPanelMessage(surveyPanelMessage);
            break;
        }
    }

    private void setSurveyPanelMessage(String message) {
        TextView messageView = (TextView) findViewById(R.id.survey_panel_message);
        messageView.setText(message);
    }

}
