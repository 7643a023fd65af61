package com.belronor.android.framework.app.headlines;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

/**
 * A headline of a location: one of its weather alerts, with the alert's priority (a lower number
 * is more severe) and colour. Its interaction opens the ALERTS screen.
 */
public class HeadlineItem {

    /**
     * What shows a headline and lets the user act on it: a screen or a panel.
     */
    public interface HeadlinesContext {
        WSIApp getWSIApp();

        WSIAppFragmentActivity getTargetActivity();

        WSIAppComponentsProvider getComponentsProvider();
    }

    private final String mTitle;
    private final int mPriority;
    private final int mBackgroundColor;

    HeadlineItem(String title, int priority, int backgroundColor) {
        mTitle = title;
        mPriority = priority;
        mBackgroundColor = backgroundColor;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void performInteraction(HeadlinesContext context) {
        context.getComponentsProvider().getNavigator().navigateTo(DestinationEndPoint.ALERTS, null,
                Navigator.NavigationAction.OPEN_VIA_PAGE);
    }
}
