/*
 * Provides a sliding headline panel: it supplies its content and handle layouts to the abstract
 * sliding-panel base and shows headlines in a list. The handle image switches between a severe and
 * a non-severe tab, depending on containsPriorityHeadlines. initView runs right after the
 * superclass constructor and finds the list, empty view, title and handle by id, so those views
 * must already be in the hierarchy by then. updateHeadlines refills, in place, the list the
 * adapter reads from. A private adapter subclass styles each row and rounds the top corners of the
 * first row.
 */
package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.ui.adapter.headline.HeadlinesAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SlidingHeadlinePanel extends AbstractHeadlineSlidingPanel {

    /**
     * This is the same list instance the adapter was built with; updates change its contents in
     * place so the adapter sees them, and it must not be replaced.
     */
    private List<HeadlineItem> mHeadlineItems;
    private HeadlinesAdapter mHeadlinesAdapter;

    public SlidingHeadlinePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SlidingHeadlinePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingHeadlinePanel(Context context) {
        this(context, null);
    }

    @Override
    View getSlidingPanelContent() {
        // Inflated with no parent, so this view is not attached and gets no layout params here.
        return LayoutInflater.from(getContext()).inflate(R.layout.sliding_headline_panel_content, null);
    }

    @Override
    View getSlidingPanelHandler() {
        return LayoutInflater.from(getContext()).inflate(R.layout.sliding_headline_panel_handler, null);
    }

    @Override
    void updateHeadlines(Set<HeadlineItem> headlineItems) {
        // Cleared first, so a null set leaves the list empty. The order of items follows the Set's
        // iteration order.
        mHeadlineItems.clear();
        if (headlineItems != null) {
            mHeadlineItems.addAll(headlineItems);
        }

        mHeadlinesAdapter.notifyDataSetChanged();
        // The handle shows the severe tab image when the base-class check finds priority
        // headlines, and the non-severe one otherwise.
        if (containsPriorityHeadlines(headlineItems)) {
            setHeadlineHandlerBG(R.drawable.photoheadlinestabsevere);
        } else {
            setHeadlineHandlerBG(R.drawable.photoheadlinestabnonsevere);
        }
    }

    private void initView() {
        // The backing list is created before the adapter, because the adapter keeps a reference to
        // this exact list.
        initEmptyView();
        mHeadlineItems = new ArrayList<HeadlineItem>();
        mHeadlinesAdapter = new SlidingHeadlineAdapter(mWsiApp, mHeadlineItems);

        ListView listView = (ListView) findViewById(R.id.headline_sliding_panel_listview);
        listView.setAdapter(mHeadlinesAdapter);
        // The empty view is shown whenever the backing list has no items, for example after an
        // update with a null set.
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap forwards to the tapped item's performInteraction, with this panel as the
                // argument.
                mHeadlinesAdapter.getItem(i).performInteraction(SlidingHeadlinePanel.this);
            }
        });

        TextView title = (TextView) findViewById(R.id.headline_panel_title);
        title.setText(mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class).getPagesConfiguration()
                .getPageDefinition(DestinationEndPoint.HEADLINES.getStrID()).getShortPageName());
    }

    private void initEmptyView() {
        TextView emptyView = (TextView) findViewById(android.R.id.empty);
        PagesConfigurationHolder pagesConfigHolder = mWsiApp.getSettingsManager().getSettings(
                WSIAppUiSettings.class).getPagesConfiguration();
        final PageConfiguration pageCfg = pagesConfigHolder.getPageDefinition(DestinationEndPoint.HEADLINES
                .getStrID());
        if (pageCfg != null) {
            // Every "%@" in the resource string is replaced with the long page name. With no page
            // configuration, the empty view keeps its layout text.
            emptyView.setText(getResources().getString(R.string.there_are_no_headlines)
                    .replaceAll("%@", pageCfg.getLongPageName()));
        }
    }

    private void setHeadlineHandlerBG(int iconRes) {
        ImageView handlerBG = (ImageView) findViewById(R.id.headline_panel_handle_bg);
        handlerBG.setImageResource(iconRes);
    }

    private static class SlidingHeadlineAdapter extends HeadlinesAdapter {

        private SlidingHeadlineAdapter(Context context, List<HeadlineItem> activeHeadlineItems) {
            super(context, activeHeadlineItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            // Items whose priority is at or below LOWEST_PRIORITY_HEADLINE use their own
            // background color on the first row and the panel content color on later rows. Every
            // branch sets a background because convertView may be a recycled row that still
            // carries another row's styling.
            if (getItem(position).getPriority() <= LOWEST_PRIORITY_HEADLINE) {
                if (position == 0) {
                    int topRightRadius = v.getContext().getResources()
                            .getDimensionPixelOffset(R.dimen.sliding_headline_panel_bg_radius);
                    v.setBackgroundDrawable(getTopHeadlineBackground(getItem(position)
                            .getBackgroundColor(), topRightRadius));
                } else {
                    int color = v.getContext().getResources().getColor(R.color.sliding_headline_panel_content_bg);
                    v.setBackgroundDrawable(getTopHeadlineBackground(color, 0));
                }
            } else {
                int color = v.getContext().getResources().getColor(R.color.sliding_headline_panel_content_bg);
                v.setBackgroundColor(0);
                if (position == 0) {
                    int topRightRadius = v.getContext().getResources()
                            .getDimensionPixelOffset(R.dimen.sliding_headline_panel_bg_radius);
                    v.setBackgroundDrawable(getTopHeadlineBackground(color, topRightRadius));
                } else {
                    v.setBackgroundDrawable(getTopHeadlineBackground(color, 0));
                }
            }
            return v;
        }

        /**
         * The first row gets rounded top corners from the dimension resource; later rows pass 0
         * and get square corners.
         */
        private Drawable getTopHeadlineBackground(int color, int topRightRadius) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(color);
            // GradientDrawable takes eight values as x/y pairs for top-left, top-right,
            // bottom-right and bottom-left. The first four round both top corners, despite the
            // parameter name. A radius of 8 gives {8,8,8,8,0,0,0,0}: both top corners curved by 8
            // px and the bottom square.
            gd.setCornerRadii(new float[] { topRightRadius, topRightRadius, topRightRadius, topRightRadius, 0, 0, 0, 0 });
            return gd;
        }
    }
}
