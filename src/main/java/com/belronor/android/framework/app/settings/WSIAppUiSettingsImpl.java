package com.belronor.android.framework.app.settings;

import android.sax.Element;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;

import org.xml.sax.Attributes;

/**
 * The "Pages" element: the app's pages in menu order, each with its id and short and long names.
 */
class WSIAppUiSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppUiSettings {
    private PagesConfigurationHolder mPagesConfiguration = new PagesConfigurationHolder();

    WSIAppUiSettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
    }

    @Override
    public PagesConfigurationHolder getPagesConfiguration() {
        return mPagesConfiguration;
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<String>() {
            @Override
            protected String getTargetElementName() {
                return "Pages";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                mPagesConfiguration = new PagesConfigurationHolder();
            }

            @Override
            protected void initSettingsElement(Element pages) {
                pages.getChild("Page").setStartElementListener(attributes -> mPagesConfiguration.addPageConfiguration(
                        new PageConfiguration(attributes.getValue("", "id"), attributes.getValue("", "shortName"),
                                attributes.getValue("", "longName"))));
            }
        };
    }
}
