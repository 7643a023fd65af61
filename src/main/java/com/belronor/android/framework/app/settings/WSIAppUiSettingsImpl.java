package com.belronor.android.framework.app.settings;

import android.sax.Element;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.ui.DailyPageSettings;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ParserUtils;

import org.xml.sax.Attributes;

/**
 * The "Pages" element: the app's pages in menu order, each with its id and short and long names;
 * the Daily page's "days" attribute is the number of days it lists.
 */
class WSIAppUiSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppUiSettings {
    private static final int DEFAULT_DAILY_PAGE_DAYS = 10;

    private PagesConfigurationHolder mPagesConfiguration = new PagesConfigurationHolder();
    private DailyPageSettings mDailyPageSettings = new DailyPageSettings(DEFAULT_DAILY_PAGE_DAYS);

    WSIAppUiSettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
    }

    @Override
    public PagesConfigurationHolder getPagesConfiguration() {
        return mPagesConfiguration;
    }

    @Override
    public DailyPageSettings getDailyPageSettings() {
        return mDailyPageSettings;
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
                pages.getChild("Page").setStartElementListener(attributes -> {
                    final String id = attributes.getValue("", "id");
                    mPagesConfiguration.addPageConfiguration(new PageConfiguration(id,
                            attributes.getValue("", "shortName"), attributes.getValue("", "longName")));
                    if (DestinationEndPoint.DAILY.getStrID().equals(id)) {
                        mDailyPageSettings = new DailyPageSettings(
                                ParserUtils.intValue(attributes.getValue("", "days"), DEFAULT_DAILY_PAGE_DAYS));
                    }
                });
            }
        };
    }
}
