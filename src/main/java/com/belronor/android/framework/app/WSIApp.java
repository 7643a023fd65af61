/*
 * Builds the app's shared services once, in onCreate, and hands them to the rest of the framework
 * through getters. Startup runs in a fixed order. First the settings manager is made and
 * subclasses register their own settings types. Then the bundled settings XML is parsed. Only
 * after that are the feed, gamification, weather, analytics, location, push and headline services
 * created, because several of them read parsed settings. It also keeps, in arrival order, the
 * weather alerts that pushes delivered.
 */
package com.belronor.android.framework.app;

import android.app.Application;
import android.content.BroadcastReceiver;

import com.belronor.android.framework.app.analytics.WSIAppAnalyticsProvider;
import com.belronor.android.framework.app.gamification.WSIAppGamificationProvider;
import com.belronor.android.framework.app.gamification.WSIAppGamificationType;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.framework.app.notification.PushNotificationManager;
import com.belronor.android.framework.app.notification.PushNotificationManagerImpl;
import com.belronor.android.framework.app.rss.MRSSDataProvider;
import com.belronor.android.framework.app.rss.RSSDataProvider;
import com.belronor.android.framework.app.rss.WSIAppMrssSettings;
import com.belronor.android.framework.app.settings.WSIAppRssSettings;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.WeatherDataProvider;
import com.belronor.android.framework.app.settings.location.LocationSearchProvider;
import com.belronor.android.framework.app.weather.WeatherAlertPushInfo;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The framework's application: at start it reads the settings document shipped in the app's
 * assets and builds the providers and managers that its getters hand out.
 */
public abstract class WSIApp extends Application {

    /**
     * Asset name opened in onCreate; the file must ship in the app's assets folder or startup
     * fails.
     */
    private static final String SETTINGS_DOCUMENT = "settings.xml";
    private static final String SESSIONM_FEATURE_NAME = "SessionM";

    /**
     * This and every service field below stay null until onCreate runs, so the getters return null
     * if called before the application is created.
     */
    private WSIAppSettingsManager mSettingsManager;
    private RSSDataProvider mRSSDataProvider;
    private MRSSDataProvider mMRSSDataProvider;
    private WSIAppGamificationProvider mGamificationProvider;
    private WeatherDataProvider mWeatherDataProvider;
    private WSIAppAnalyticsProvider mAnalyticsProvider;
    private LocationSearchProvider mLocationSearchProvider;
    private PushNotificationManager mPushNotificationManager;
    private HeadlinesManager mHeadlinesManager;
    /**
     * A LinkedHashSet keeps insertion order and drops an alert equal to one already held, so a
     * repeated push keeps its first position.
     */
    private final Set<WeatherAlertPushInfo> mWeatherAlertPushInfos = new LinkedHashSet<WeatherAlertPushInfo>();

    @Override
    public void onCreate() {
        super.onCreate();
        mSettingsManager = new WSIAppSettingsManager(this);
        // Must run before parseSettings, or the subclass's settings types would not be filled from
        // the document.
        registerAppSettings(mSettingsManager);
        try (InputStream settingsDocument = getAssets().open(SETTINGS_DOCUMENT)) {
            mSettingsManager.parseSettings(settingsDocument);
        } catch (Exception e) {
            // Any failure, from a missing asset to a parse error, stops startup instead of
            // building services on unread settings.
            throw new IllegalStateException("Cannot read the settings document " + SETTINGS_DOCUMENT, e);
        }
        mRSSDataProvider = new RSSDataProvider(this, mSettingsManager.getSettings(WSIAppRssSettings.class));
        mMRSSDataProvider = new MRSSDataProvider(this, mSettingsManager.getSettings(WSIAppMrssSettings.class));
        // SessionM is chosen only when the Features settings enable that name; any other case gets
        // the NONE type's provider.
        final WSIAppGamificationType gamificationType =
                mSettingsManager.getSettings(WSIMapFeaturesSettings.class).isFeatureEnabled(SESSIONM_FEATURE_NAME)
                        ? WSIAppGamificationType.SESSION_M : WSIAppGamificationType.NONE;
        // The chosen type builds its own provider, so no provider class is named here.
        mGamificationProvider = gamificationType.createGamificationProvider(this);
        mWeatherDataProvider = new WeatherDataProvider(this);
        mAnalyticsProvider = new WSIAppAnalyticsProvider();
        mLocationSearchProvider = new LocationSearchProvider();
        mPushNotificationManager = new PushNotificationManagerImpl(this);
        mHeadlinesManager = new HeadlinesManager(this);
    }

    /**
     * Registers the app's own settings types, before the settings document is read.
     */
    protected void registerAppSettings(WSIAppSettingsManager settingsManager) {
    }

    /**
     * The receiver that the data providers report to and that schedules the app's data updates.
     */
    public abstract Class<? extends BroadcastReceiver> getAppDataUpdatesSchedulerReceiverClass();

    public WSIAppSettingsManager getSettingsManager() {
        return mSettingsManager;
    }

    public RSSDataProvider getRSSDataProvider() {
        return mRSSDataProvider;
    }

    public MRSSDataProvider getMRSSDataProvider() {
        return mMRSSDataProvider;
    }

    public WSIAppGamificationProvider getGamificationProvider() {
        return mGamificationProvider;
    }

    public WeatherDataProvider getWeatherDataProvider() {
        return mWeatherDataProvider;
    }

    public WSIAppAnalyticsProvider getAnalyticsProvider() {
        return mAnalyticsProvider;
    }

    public LocationSearchProvider getLocationSearchProvider() {
        return mLocationSearchProvider;
    }

    public PushNotificationManager getPushNotificationManager() {
        return mPushNotificationManager;
    }

    public HeadlinesManager getHeadlinesManager() {
        return mHeadlinesManager;
    }

    /**
     * Keeps a weather alert that a push brought, once.
     */
    public void addWeatherAlertPushInfo(WeatherAlertPushInfo alertPushInfo) {
        mWeatherAlertPushInfos.add(alertPushInfo);
    }

    /**
     * The weather alerts that pushes brought, oldest first.
     */
    public Set<WeatherAlertPushInfo> getWeatherAlertPushInfos() {
        // A live read-only view: later additions show through it, but callers can neither add nor
        // remove.
        return Collections.unmodifiableSet(mWeatherAlertPushInfos);
    }
}
