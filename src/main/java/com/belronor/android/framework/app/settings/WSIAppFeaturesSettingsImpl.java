/*
 * Parses the Features element into the set of names of enabled features, and isFeatureEnabled only
 * checks membership in that set. The parser's listeners write straight into this object's set.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;
import com.belronor.android.framework.utils.ParserUtils;

import org.xml.sax.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * The "Features" element: each Feature names a feature and says whether it is enabled.
 */
class WSIAppFeaturesSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIMapFeaturesSettings {
    private final Set<String> mEnabledFeatures = new HashSet<String>();

    WSIAppFeaturesSettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
    }

    @Override
    public boolean isFeatureEnabled(String featureName) {
        return mEnabledFeatures.contains(featureName);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<String>() {
            @Override
            protected String getTargetElementName() {
                return "Features";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // Cleared at each Features start, so a second Features element replaces the set
                // rather than adding to it.
                mEnabledFeatures.clear();
            }

            @Override
            protected void initSettingsElement(Element features) {
                features.getChild("Feature").setStartElementListener(attributes -> {
                    // Only enabled entries are stored, so a feature listed as disabled is treated
                    // like one not listed. A name listed first as enabled and later as disabled
                    // stays enabled, because nothing removes it.
                    if (ParserUtils.getBooleanValue(attributes.getValue("", "enabled"))) {
                        mEnabledFeatures.add(attributes.getValue("", "name"));
                    }
                });
            }
        };
    }
}
