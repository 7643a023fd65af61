package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesUpdatesListener;
import com.belronor.android.framework.app.settings.location.Location;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.widget.SlidingDrawer;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

import java.util.Set;

/**
 * A panel that shows the current location's headlines in a sliding drawer made of the subclass's
 * handle and content. It listens to the headlines manager while attached to a window; the app and
 * the components provider come from the context, the activity that hosts the screen.
 */
public abstract class AbstractHeadlineSlidingPanel extends FrameLayout
        implements HeadlinesUpdatesListener, HeadlineItem.HeadlinesContext, SlidingDrawer.OnDrawerListener {

    /**
     * A headline of this priority or a lower number is a priority headline.
     */
    static final int LOWEST_PRIORITY_HEADLINE = 99;

    protected final WSIApp mWsiApp;
    protected final WSIAppComponentsProvider mComponentsProvider;
    private final SlidingDrawer mSlidingDrawer;

    protected AbstractHeadlineSlidingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWsiApp = (WSIApp) context.getApplicationContext();
        mComponentsProvider = (WSIAppComponentsProvider) context;
        final int direction = getDirection();
        mSlidingDrawer = new SlidingDrawer(context, getSlidingPanelHandler(), getSlidingPanelContent(), direction);
        mSlidingDrawer.setId(R.id.sliding_drawer);
        mSlidingDrawer.setOnDrawerListener(this);
        addView(mSlidingDrawer, direction == SlidingDrawer.DIRECTION_LEFT_TO_RIGHT
                ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    abstract View getSlidingPanelContent();

    abstract View getSlidingPanelHandler();

    /**
     * Shows the headlines, most severe first; null shows none.
     */
    abstract void updateHeadlines(Set<HeadlineItem> headlineItems);

    /**
     * One of SlidingDrawer's directions; bottom to top unless a subclass says otherwise.
     */
    int getDirection() {
        return SlidingDrawer.DIRECTION_BOTTOM_TO_TOP;
    }

    boolean containsPriorityHeadlines(Set<HeadlineItem> headlineItems) {
        if (headlineItems != null) {
            for (HeadlineItem item : headlineItems) {
                if (item.getPriority() <= LOWEST_PRIORITY_HEADLINE) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean isSlidingDrawerOpened() {
        return mSlidingDrawer.isOpened();
    }

    @Override
    public void onDrawerOpened() {
    }

    @Override
    public void onDrawerClosed() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mWsiApp.getHeadlinesManager().registerHeadlinesUpdatesListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mWsiApp.getHeadlinesManager().unregisterHeadlinesUpdatesListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Shows the headlines of the current location only.
     */
    @Override
    public void onHeadlineUpdated(Location location, Set<HeadlineItem> activeHeadlineItems) {
        if (location.equals(mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .getCurrentLocation())) {
            updateHeadlines(activeHeadlineItems);
        }
    }

    @Override
    public WSIApp getWSIApp() {
        return mWsiApp;
    }

    @Override
    public WSIAppFragmentActivity getTargetActivity() {
        return (WSIAppFragmentActivity) getContext();
    }

    @Override
    public WSIAppComponentsProvider getComponentsProvider() {
        return mComponentsProvider;
    }
}
