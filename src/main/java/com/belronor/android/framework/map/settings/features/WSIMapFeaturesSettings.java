package com.belronor.android.framework.map.settings.features;

/**
 * The features that the settings document switches on or off by name.
 */
public interface WSIMapFeaturesSettings {
    boolean isFeatureEnabled(String featureName);
}
