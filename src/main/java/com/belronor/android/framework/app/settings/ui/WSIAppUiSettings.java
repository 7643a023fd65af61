/*
 * Supplies the app's page configuration, daily page settings and UI theme.
 */
package com.belronor.android.framework.app.settings.ui;

public interface WSIAppUiSettings {
    PagesConfigurationHolder getPagesConfiguration();

    DailyPageSettings getDailyPageSettings();

    UITheme getUITheme();
}
