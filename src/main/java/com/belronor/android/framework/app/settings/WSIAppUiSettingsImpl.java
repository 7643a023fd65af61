/*
 * Turns the "Pages" and "UITheme" sections of the settings document into three values that the
 * getters hand out: a page list, the Daily page's day count and the set of destinations that show
 * the map. createParser builds one parser per section and hooks both onto the shared root. Their
 * SAX listeners then replace or fill the fields as elements arrive, so a getter called before
 * parseSettings returns the defaults set here.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.ui.DailyPageSettings;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;
import com.belronor.android.framework.app.settings.ui.UITheme;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ParserUtils;

import org.xml.sax.Attributes;

import java.util.EnumSet;

/**
 * The "Pages" element: the app's pages in menu order, each with its id and short and long names;
 * the Daily page's "days" attribute is the number of days it lists. The "UITheme" element: each
 * "DestinationWithMap" child names, by its "id", a screen that shows the shared map.
 */
class WSIAppUiSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppUiSettings {
    /**
     * The day count used when no DAILY page sets one, and the fallback given to
     * ParserUtils.intValue for that page's "days" attribute.
     */
    private static final int DEFAULT_DAILY_PAGE_DAYS = 10;

    private PagesConfigurationHolder mPagesConfiguration = new PagesConfigurationHolder();
    private DailyPageSettings mDailyPageSettings = new DailyPageSettings(DEFAULT_DAILY_PAGE_DAYS);
    private UITheme mUITheme = new UITheme(EnumSet.noneOf(DestinationEndPoint.class));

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
    public UITheme getUITheme() {
        return mUITheme;
    }

    @Override
    public WSIAppSettingsParser createParser() {
        // Both section parsers are built anew on each call, and the returned parser registers both
        // on the same root, so this one settings object reads two sibling sections.
        final WSIAppSettingsParser pagesParser = createPagesParser();
        final WSIAppSettingsParser uiThemeParser = createUIThemeParser();
        return rootElement -> {
            pagesParser.init(rootElement);
            uiThemeParser.init(rootElement);
        };
    }

    private WSIAppSettingsParser createPagesParser() {
        return new AbstractWSIAppSettingsParser<String>() {
            @Override
            protected String getTargetElementName() {
                return "Pages";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // Swaps in an empty holder; the Page listener reads the field on each call, so
                // this section's pages go into the new holder and are not appended to the previous
                // list.
                mPagesConfiguration = new PagesConfigurationHolder();
            }

            @Override
            protected void initSettingsElement(Element pages) {
                pages.getChild("Page").setStartElementListener(attributes -> {
                    final String id = attributes.getValue("", "id");
                    // The holder keys pages by id in a LinkedHashMap, so a repeated id replaces
                    // the earlier page's names but keeps its first position; a missing attribute
                    // gives null.
                    mPagesConfiguration.addPageConfiguration(new PageConfiguration(id,
                            attributes.getValue("", "shortName"), attributes.getValue("", "longName")));
                    // Only the DAILY page carries a day count, and a section with no such page
                    // leaves the daily settings as they were; for example, days="7" gives a 7-day
                    // list.
                    if (DestinationEndPoint.DAILY.getStrID().equals(id)) {
                        mDailyPageSettings = new DailyPageSettings(
                                ParserUtils.intValue(attributes.getValue("", "days"), DEFAULT_DAILY_PAGE_DAYS));
                    }
                });
            }
        };
    }

    private WSIAppSettingsParser createUIThemeParser() {
        return new AbstractWSIAppSettingsParser<String>() {
            @Override
            protected String getTargetElementName() {
                return "UITheme";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // Starts with an empty set so that destinations collected earlier are not carried
                // over.
                mUITheme = new UITheme(EnumSet.noneOf(DestinationEndPoint.class));
            }

            @Override
            protected void initSettingsElement(Element uiTheme) {
                uiTheme.getChild("DestinationWithMap").setStartElementListener(attributes -> {
                    // An id that fromStrID cannot map comes back null and is skipped.
                    final DestinationEndPoint destination = DestinationEndPoint.fromStrID(attributes.getValue("", "id"));
                    if (destination != null) {
                        mUITheme.getDestinationsWithMap().add(destination);
                    }
                });
            }
        };
    }
}
