package com.belronor.android.framework.map;

import android.sax.Element;

/**
 * Reads one section of the settings document: it hangs its listeners under the document's root
 * element before the document is parsed.
 */
public interface WSIAppSettingsParser {
    void init(Element rootElement);
}
