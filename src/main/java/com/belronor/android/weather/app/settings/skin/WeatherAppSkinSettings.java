/*
 * Skin settings of the weather app: they hold the table colours and supply a parser that reads
 * them from the settings document's Skin element. The separator colour starts as light grey and is
 * replaced when a TableSeparatorColor child is parsed.
 */
package com.belronor.android.weather.app.settings.skin;

import android.graphics.Color;
import android.sax.Element;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SkinColors;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;

/**
 * The weather app's skin, from the "Skin" element: the colours of its tables.
 */
public class WeatherAppSkinSettings extends AbstractWSIAppSettingsImpl {
    /**
     * getTableSkin returns this same object, so a colour parsed later also reaches callers that
     * got it earlier.
     */
    private final SkinColors mTableSkin = new SkinColors();

    public WeatherAppSkinSettings(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
        mTableSkin.separatorColor = Color.LTGRAY;
    }

    public SkinColors getTableSkin() {
        return mTableSkin;
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<String>() {
            @Override
            protected String getTargetElementName() {
                return "Skin";
            }

            @Override
            protected void initSettingsElement(Element skin) {
                // Color.parseColor takes forms such as #RRGGBB and throws IllegalArgumentException
                // on anything else, so the body is trimmed first to drop surrounding whitespace.
                skin.getChild("TableSeparatorColor").setEndTextElementListener(
                        body -> mTableSkin.separatorColor = Color.parseColor(body.trim()));
            }
        };
    }
}
