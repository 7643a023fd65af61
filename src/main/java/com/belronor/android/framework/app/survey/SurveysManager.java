package com.belronor.android.framework.app.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.survey.WSIAppSurveySettings;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Fetches the active surveys from the survey settings' URL with the auth key, on a worker thread,
 * when started and again each polling interval until stopped; its listeners hear of each update
 * on the main thread. The ids of the surveys ever fetched (one never fetched before is new) and of
 * those viewed are kept in the app's preferences.
 */
public class SurveysManager {

    private static final String TAG = SurveysManager.class.getSimpleName();
    private static final String PREFERENCES_NAME = "wsi_app_surveys";
    private static final String KEY_KNOWN_SURVEYS = "known_surveys";
    private static final String KEY_VIEWED_SURVEYS = "viewed_surveys";

    private final WSIApp mWsiApp;
    private final SharedPreferences mPrefs;
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());
    private final List<SurveysUpdateListener> mListeners = new ArrayList<SurveysUpdateListener>();
    private final Runnable mUpdate = this::update;
    private List<Survey> mSurveys = Collections.emptyList();
    private long mLastUpdateMs;
    private boolean mStarted;

    public SurveysManager(WSIApp wsiApp) {
        mWsiApp = wsiApp;
        mPrefs = wsiApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void addSurveysUpdateListener(SurveysUpdateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSurveysUpdateListener(SurveysUpdateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Updates now, or when a polling interval has passed since the last update, and then each
     * interval; nothing while the surveys feature is off.
     */
    public void start() {
        if (!mStarted && getSettings().isSurveysFeatureEnabled()) {
            mStarted = true;
            final long dueInMs = mLastUpdateMs + getPollingIntervalMs() - ServiceUtils.getCurrentTimeMs();
            mUiThreadHandler.postDelayed(mUpdate, Math.max(0, dueInMs));
        }
    }

    /**
     * Stops the updates; an answer that arrives after this is dropped.
     */
    public void stop() {
        mStarted = false;
        mUiThreadHandler.removeCallbacks(mUpdate);
    }

    /**
     * The surveys of the last update that succeeded.
     */
    public List<Survey> getSurveys() {
        return mSurveys;
    }

    public int getCountOfUnviewedSurveys() {
        final Set<String> viewed = mPrefs.getStringSet(KEY_VIEWED_SURVEYS, Collections.<String>emptySet());
        int count = 0;
        for (Survey survey : mSurveys) {
            if (!viewed.contains(survey.getId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks the surveys viewed; when that changes the count of unviewed ones, the listeners hear
     * of it as of an update that found no new survey.
     */
    public void setSurveysViewed(List<Survey> surveys) {
        if (addIds(KEY_VIEWED_SURVEYS, surveys)) {
            notifyListeners(listener -> listener.onSurveysUpdateSucceeded(false));
        }
    }

    private void update() {
        mUiThreadHandler.postDelayed(mUpdate, getPollingIntervalMs());
        notifyListeners(SurveysUpdateListener::onPreSurveysUpdate);
        final WSIAppSurveySettings settings = getSettings();
        final String url = settings.getGetSurveysUrl() + "/" + settings.getSurveysServiceAuthKey();
        new Thread(() -> {
            final SurveysParser parser = new SurveysParser();
            List<Survey> surveys = null;
            try {
                ServerConnectivityUtils.executeHTTPGetAndParseXML(url, parser);
                surveys = parser.mSurveys;
            } catch (ConnectionException | XmlParseException e) {
                Log.w(TAG, "No surveys from " + url, e);
            }
            final List<Survey> result = surveys;
            mUiThreadHandler.post(() -> onUpdated(result));
        }, TAG).start();
    }

    private void onUpdated(List<Survey> surveys) {
        if (!mStarted) {
            return;
        }
        if (surveys == null) {
            notifyListeners(SurveysUpdateListener::onSurveysUpdateFailed);
            return;
        }
        mLastUpdateMs = ServiceUtils.getCurrentTimeMs();
        mSurveys = Collections.unmodifiableList(surveys);
        final boolean isNewSurveyFound = addIds(KEY_KNOWN_SURVEYS, surveys);
        notifyListeners(listener -> listener.onSurveysUpdateSucceeded(isNewSurveyFound));
    }

    /**
     * Adds the surveys' ids to the stored set; true when any was not in it.
     */
    private boolean addIds(String key, List<Survey> surveys) {
        final Set<String> ids = new HashSet<String>(mPrefs.getStringSet(key, Collections.<String>emptySet()));
        boolean added = false;
        for (Survey survey : surveys) {
            added |= ids.add(survey.getId());
        }
        mPrefs.edit().putStringSet(key, ids).apply();
        return added;
    }

    private void notifyListeners(Consumer<SurveysUpdateListener> call) {
        for (SurveysUpdateListener listener : new ArrayList<SurveysUpdateListener>(mListeners)) {
            call.accept(listener);
        }
    }

    private WSIAppSurveySettings getSettings() {
        return mWsiApp.getSettingsManager().getSettings(WSIAppSurveySettings.class);
    }

    private long getPollingIntervalMs() {
        return getSettings().getSurveysPolling().getPollingIntervalInMilliseconds();
    }

    /**
     * Reads &lt;Surveys&gt; with a &lt;Survey id=".." question=".."/&gt; for each survey.
     */
    private static class SurveysParser extends DefaultHandler {
        final List<Survey> mSurveys = new ArrayList<Survey>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if ("Survey".equals(localName)) {
                mSurveys.add(new Survey(attributes.getValue("id"), attributes.getValue("question")));
            }
        }
    }
}
