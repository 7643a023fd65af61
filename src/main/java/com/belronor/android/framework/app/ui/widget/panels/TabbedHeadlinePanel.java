/*
 * Shows headlines in a sliding drawer that opens left to right with a tab handle. The drawer width
 * is computed when inflation finishes and again on a landscape or portrait configuration change.
 * updateHeadlines refills the backing list and records whether any priority headlines are present.
 * It then recolors the title and picks a handle image matching the drawer's current state. The
 * drawer open and close callbacks swap the handle image using that same recorded flag, so the flag
 * is the state they share with updateHeadlines.
 */
package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.widget.SlidingDrawer;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.ui.adapter.headline.HeadlinesAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TabbedHeadlinePanel extends AbstractHeadlineSlidingPanel {

    private List<HeadlineItem> mHeadlineItems;
    private HeadlinesAdapter mHeadlinesAdapter;
    /**
     * Set only in updateHeadlines. It stays false until the first update, so the title color and
     * handle icons start with the non-priority variants.
     */
    private boolean mIsContainPriorityHeadlines;

    public TabbedHeadlinePanel(Context context) {
        this(context, null);
    }

    public TabbedHeadlinePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabbedHeadlinePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The drawer is looked up by id, so its width is computed only once the inflated children
        // exist.
        initSlidingDrawerWidth();
    }

    @Override
    View getSlidingPanelContent() {
        return LayoutInflater.from(getContext()).inflate(R.layout.tabbed_headline_panel_content, null);
    }

    @Override
    View getSlidingPanelHandler() {
        return LayoutInflater.from(getContext()).inflate(R.layout.tabbed_headline_panel_handle, null);
    }

    @Override
    int getDirection() {
        // Makes the base drawer open from left to right.
        return SlidingDrawer.DIRECTION_LEFT_TO_RIGHT;
    }

    @Override
    void updateHeadlines(Set<HeadlineItem> headlineItems) {
        // Cleared first, so a null set empties the list; the item order follows the Set's
        // iteration order.
        mHeadlineItems.clear();
        if (headlineItems != null) {
            mHeadlineItems.addAll(headlineItems);
        }

        mHeadlinesAdapter.notifyDataSetChanged();
        // The flag must be updated before initHeaderBGColor and the icon getters, because they
        // read it.
        mIsContainPriorityHeadlines = containsPriorityHeadlines(headlineItems);
        initHeaderBGColor();
        // The icon follows the drawer's present state, so an update arriving while the drawer is
        // open does not put the closed-state image on the handle.
        if (isSlidingDrawerOpened()) {
            setHeadlineHandlerBG(getOpenHandleIcon());
        } else {
            setHeadlineHandlerBG(getCloseHandleIcon());
        }
    }

    @Override
    public void onDrawerClosed() {
        setHeadlineHandlerBG(getCloseHandleIcon());
    }

    @Override
    public void onDrawerOpened() {
        setHeadlineHandlerBG(getOpenHandleIcon());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only landscape and portrait trigger a recompute, and it happens before super is called;
        // any other orientation value keeps the previous width.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            initSlidingDrawerWidth();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void initView() {
        mHeadlineItems = new ArrayList<HeadlineItem>();
        mHeadlinesAdapter = new TabbedHeadlineAdapter(mWsiApp, mHeadlineItems);

        ListView listView = (ListView) findViewById(R.id.tabbed_headline_panel_listview);
        listView.setAdapter(mHeadlinesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mHeadlinesAdapter.getItem(i).performInteraction(TabbedHeadlinePanel.this);
            }
        });

        TextView title = (TextView) findViewById(R.id.tabbed_headline_panel_title);
        title.setText(mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class).getPagesConfiguration()
                .getPageDefinition(DestinationEndPoint.HEADLINES.getStrID()).getShortPageName());
    }

    private void setHeadlineHandlerBG(int iconRes) {
        ImageView headlineHandlerBGView = (ImageView) findViewById(R.id.tabbed_headline_panel_handle);
        headlineHandlerBGView.setImageResource(iconRes);
    }

    private int getOpenHandleIcon() {
        // When the drawer is open, the handle shows a close-button image, in its severe variant
        // when priority headlines are present.
        return mIsContainPriorityHeadlines ? R.drawable.headlinesclosebuttonsevere
                : R.drawable.headlinesclosebuttonnonsevere;
    }

    private int getCloseHandleIcon() {
        // When the drawer is closed, the handle shows an open-button image, in its severe variant
        // when priority headlines are present.
        return mIsContainPriorityHeadlines ? R.drawable.headlinesopenbuttonsevere
                : R.drawable.headlinesopenbuttonnonsevere;
    }
    
    private void initHeaderBGColor(){
        View title = findViewById(R.id.tabbed_headline_panel_title);
        if (mIsContainPriorityHeadlines) {
            title.setBackgroundColor(getResources().getColor(R.color.tabbed_headline_panel_priority_bg));
        } else {
            title.setBackgroundColor(getResources().getColor(R.color.tabbed_headline_panel_bg));
        }
    }

    private static class TabbedHeadlineAdapter extends HeadlinesAdapter {

        private TabbedHeadlineAdapter(Context context, List<HeadlineItem> activeHeadlineItems) {
            super(context, activeHeadlineItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // Both branches set a color because convertView may be a recycled row that was styled
            // for a different priority.
            if (getItem(position).getPriority() <= LOWEST_PRIORITY_HEADLINE) {
                v.setBackgroundColor(v.getContext().getResources()
                        .getColor(R.color.tabbed_headline_panel_priority_bg));
            } else {
                v.setBackgroundColor(v.getContext().getResources().getColor(R.color.tabbed_headline_panel_bg));
            }
            return v;
        }
    }

    private void initSlidingDrawerWidth() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int contentWidth = getResources().getDimensionPixelSize(R.dimen.tabbed_headline_panel_content_width);
        // The handle width is the title width plus the handler padding, both read from dimension
        // resources in pixels.
        int handlerWidth = getResources().getDimensionPixelSize(R.dimen.tabbed_headline_panel_title_width) + getResources().getDimensionPixelSize(R.dimen.tabbed_headline_panel_handler_padding);
        SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        ViewGroup.LayoutParams layoutParams = slidingDrawer.getLayoutParams();
        // The width is the right edge of the content when centred on screen, plus the handle
        // width. For example, a 1080 px screen, 600 px content and a 100 px handle give
        // (1080-600)/2 = 240, so 1080-240+100 = 940. Integer division drops any odd pixel, and
        // content wider than the screen makes the width exceed the screen.
        layoutParams.width = screenWidth - (screenWidth - contentWidth) / 2 + handlerWidth;
        slidingDrawer.setLayoutParams(layoutParams);
    }

}
