package com.belronor.android.framework.app.settings;

import android.sax.RootElement;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.rss.WSIAppMrssSettings;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettingsImpl;
import com.belronor.android.framework.app.settings.survey.WSIAppSurveySettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Holds one instance of each settings type and fills them all from the settings document, whose
 * root element is "Settings" and each of whose sections one settings type reads.
 */
public class WSIAppSettingsManager {

    private static final String SURVEYS_FEATURE_NAME = "Surveys";

    private final Map<Class<?>, AbstractWSIAppSettingsImpl> mSettings = new LinkedHashMap<Class<?>, AbstractWSIAppSettingsImpl>();

    public WSIAppSettingsManager(WSIApp app) {
        register(WSIMapFeaturesSettings.class, new WSIAppFeaturesSettingsImpl(app, this));
        register(WSIAppUiSettings.class, new WSIAppUiSettingsImpl(app, this));
        register(WSIAppRssSettings.class, new WSIAppRssSettingsImpl(app, this));
        register(WSIAppMrssSettings.class, new WSIAppMrssSettingsImpl(app, this));
        register(WSIAppSurveySettings.class, new WSIAppSurveySettingsImpl(app, this));
        final WSIAppWeatherDataSettingsImpl weatherDataSettings = new WSIAppWeatherDataSettingsImpl(app, this);
        register(WSIAppWeatherDataSettings.class, weatherDataSettings);
        register(WSIMapMeasurementUnitsSettings.class, weatherDataSettings);
        register(WSIAppLocationsSettings.class, new WSIAppLocationsSettingsImpl(app, this));
    }

    /**
     * Makes the instance the one that getSettings hands out for the type.
     */
    public <T> void register(Class<T> settingsType, AbstractWSIAppSettingsImpl settings) {
        mSettings.put(settingsType, settings);
    }

    /**
     * The one instance of the settings type, or null for a type that nobody registered.
     */
    public <T> T getSettings(Class<T> settingsType) {
        return settingsType.cast(mSettings.get(settingsType));
    }

    /**
     * Reads the settings document into every registered settings type; a section the document
     * lacks leaves its settings as they were.
     */
    public void parseSettings(InputStream settingsDocument) throws IOException, XmlParseException {
        final RootElement root = new RootElement("Settings");
        for (AbstractWSIAppSettingsImpl settings : new LinkedHashSet<AbstractWSIAppSettingsImpl>(mSettings.values())) {
            settings.createParser().init(root);
        }
        ServerConnectivityUtils.parseXML(settingsDocument, root.getContentHandler());
        ((WSIAppSurveySettingsImpl) mSettings.get(WSIAppSurveySettings.class))
                .updateSurveyFeatureEnabledFlag(getSettings(WSIMapFeaturesSettings.class).isFeatureEnabled(SURVEYS_FEATURE_NAME));
    }
}
