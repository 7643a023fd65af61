package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * A parser of the section named by getTargetElementName(), a child of the document's root.
 */
public abstract class AbstractWSIAppSettingsParser<T> implements WSIAppSettingsParser {

    @Override
    public void init(Element rootElement) {
        final Element settingsElement = rootElement.getChild(String.valueOf(getTargetElementName()));
        settingsElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                onParseElementStart(attributes);
            }
        });
        initSettingsElement(settingsElement);
    }

    protected abstract void initSettingsElement(Element settingsElement);

    protected abstract T getTargetElementName();

    /**
     * Called when the section starts.
     */
    protected void onParseElementStart(Attributes attributes) {
    }
}
