package com.belronor.android.framework.app.settings.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings' page list, in document order, by page id.
 */
public class PagesConfigurationHolder {
    private final Map<String, PageConfiguration> mPages = new LinkedHashMap<String, PageConfiguration>();

    public void addPageConfiguration(PageConfiguration page) {
        mPages.put(page.getPageId(), page);
    }

    /**
     * The page with this id, or null when the list does not name it.
     */
    public PageConfiguration getPageConfiguration(String pageId) {
        return mPages.get(pageId);
    }

    public PageConfiguration getPageDefinition(String pageId) {
        return getPageConfiguration(pageId);
    }

    public List<PageConfiguration> getPageConfigurations() {
        return new ArrayList<PageConfiguration>(mPages.values());
    }
}
