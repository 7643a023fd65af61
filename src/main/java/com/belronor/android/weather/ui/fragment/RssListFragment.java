/*
 * Shows RSS feed entries in a list and reacts to feed updates with a progress indicator, a status
 * label and a retry dialog. Settings are read in onAttach, and the data provider is taken in
 * doInitializeContent. The fragment listens to the provider between onStart and onStop, so onStart
 * relies on doInitializeContent having run first. Each update goes through onPreRSSUpdate and then
 * either onRSSUpdated or onRSSUpdateFailed. A failure shows a dialog whose retry button asks the
 * provider to update again, which starts the same sequence over.
 */
package com.belronor.android.weather.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.rss.RSSDataProvider;
import com.belronor.android.framework.app.rss.RSSFeed;
import com.belronor.android.framework.app.rss.RSSFeedConfigInfo;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.app.rss.RSSPresentationType;
import com.belronor.android.framework.app.rss.RSSThumbnail;
import com.belronor.android.framework.app.rss.RSSUpdateListener;
import com.belronor.android.framework.app.settings.WSIAppRssSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.utils.WSIPicasso;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;

import java.util.Set;

public class RssListFragment extends AbstractRSSFragment implements RSSUpdateListener {

    /**
     * Key for this fragment's download in the progress indicator controller; start and stop pass
     * this same instance so the controller can pair them.
     */
    protected final static Object RSS_LIST_DOWNLOAD_TASK = new Object();

    private RSSDataProvider mRSSDataProvider;
    private WSIAppRssSettings mRSSSettings;

    /**
     * Retry action for the failure dialog; the result of the new update comes back through the
     * RSSUpdateListener callbacks below.
     */
    private View.OnClickListener mRssUpdateFailedDialogOnPositiveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mRSSDataProvider.updateRssData();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here, before the getters that use mRSSSettings (presentation type, line count, feed
        // configuration), which would fail with a null field if called before attach.
        mRSSSettings = mWsiApp.getSettingsManager().getSettings(WSIAppRssSettings.class);
    }

    @Override
    public void onStart() {
        super.onStart();

        // mRSSDataProvider must already be set by doInitializeContent, or this call fails.
        mRSSDataProvider.registerListener(this, true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregistering stops callbacks from touching views after the fragment stops.
        mRSSDataProvider.unregisterListener(this);

        // Stops the indicator in case an update was still running when the fragment stopped, since
        // its onRSSUpdated or onRSSUpdateFailed will no longer arrive here.
        mComponentsProvider.getProgressIndicatorController().stopProgress(RSS_LIST_DOWNLOAD_TASK);
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.RSS;
    }

    @Override
    protected RSSPresentationType getRSSDataPresentationType() {
        return mRSSSettings.getRSSFeedsPresentationType();
    }

    @Override
    protected void doInitializeContent(LayoutInflater inflater, View content) {
        mRSSDataProvider = mWsiApp.getRSSDataProvider();
    }

    @Override
    protected int getMaxItemLines() {
        return mRSSSettings.getNumberOfLines();
    }

    @Override
    protected Drawable getMissingThumbnailDrawable() {
        return getResources().getDrawable(R.drawable.blog_missing);
    }


    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
        // The failure dialog is registered under id 10009 for this screen; the same id is used to
        // show it after a failed update and to dismiss it when a new update begins.
        mComponentsProvider.getNavigator().addDialogBuilder(createRssUpdateFailedDialogBuilder(), 10009, getScreenId());
    }

    @Override
    protected AbstractRSSDataAdapter getTabbedAdapter() {
        return new TabbedAdapter(mWsiApp);
    }

    @Override
    protected AbstractRSSDataAdapter getInterleavedAdapter() {
        return new BlogAdapterInterleaved(mWsiApp);
    }

    @Override
    protected AbstractRSSDataAdapter getUnsortedAdapter() {
        return new BlogAdapterUnsorted(getContext());
    }

    /**
     * Fills a recycled row, so every field is reset for each item: a null description hides the
     * details view, and a null title becomes an empty string so the previous item's title does not
     * stay visible.
     */
    @Override
    protected View getItemView(RSSItem rssItem, View convertView) {

        TextView detailsTextView = (TextView) convertView.findViewById(R.id.rss_item_details);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.rss_item_title);

        if (rssItem.getDescription() == null) {
            detailsTextView.setVisibility(View.GONE);
        } else {
            detailsTextView.setVisibility(View.VISIBLE);
            detailsTextView.setText(rssItem.getDescription());
            detailsTextView.setMaxLines(mMaxItemLines);
        }

        if (rssItem.getTitle() == null) {
            titleTextView.setText("");
        } else {
            titleTextView.setText(rssItem.getTitle());
            titleTextView.setMaxLines(mMaxItemLines);
        }

        final RSSThumbnail thumbnail = rssItem.getThumbnail();
        final ImageView rssThumbnailView = (ImageView) convertView.findViewById(R.id.rss_thumbnail);
        // Using Picasso; an item without a thumbnail URL gets the placeholder, and a load that a
        // reused row started for its previous item is cancelled, so that the row does not keep or
        // later get the previous item's thumbnail.
        if (rssThumbnailView.getTag() instanceof Target) {
            WSIPicasso.with(getContext()).cancelRequest((Target) rssThumbnailView.getTag());
        }
        if (thumbnail != null && !TextUtils.isEmpty(thumbnail.getUrl())) {
            final Target thumbnailTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Bitmaps that are 10 pixels or smaller on either side fall back to the
                    // placeholder; for example, an 8x200 image fails the height check and is not
                    // shown.
                    if (bitmap != null && bitmap.getHeight() > 10 && bitmap.getWidth() > 10)
                        rssThumbnailView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    else
                        rssThumbnailView.setBackgroundDrawable(mMissingThumbnailDrawable);
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    rssThumbnailView.setBackgroundDrawable(mMissingThumbnailDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }
            };
            // Picasso holds its targets only weakly, so the row keeps this one until the image
            // arrives.
            rssThumbnailView.setTag(thumbnailTarget);
            WSIPicasso.with(getContext()).load(thumbnail.getUrl()).into(thumbnailTarget);
        } else {
            rssThumbnailView.setBackgroundDrawable(mMissingThumbnailDrawable);
        }

        ImageView playBtnImage = (ImageView) convertView.findViewById(R.id.rss_play_button);
        // Cleared for every row, so a recycled row never keeps a play icon.
        playBtnImage.setImageDrawable(null);
        return convertView;
    }

    @Override
    protected void doOnItemClick(RSSItem rssItem) {
        // Navigation happens only for a non-null item with a non-empty content link; otherwise the
        // click does nothing. The details screen gets the link and the item's toString() as its
        // title.
        if (rssItem != null) {
            String rssItemUrl = rssItem.asSimpleRSSItem().getLinkToRSSContent();
            if (!TextUtils.isEmpty(rssItemUrl)) {
                Bundle b = new Bundle(2);
                b.putSerializable("rss_details_url", rssItemUrl);
                b.putSerializable("rss_details_title", rssItem.toString());
                mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.RSS_DETAILS, b,
                        Navigator.NavigationAction.OPEN_VIA_PAGE);
            }
        }
    }

    @Override
    protected Set<RSSFeedConfigInfo> getRSSFeedConfiguration() {
        return mRSSSettings.getRSSFeedsConfiguration();
    }

    /*
     * RSSUpdateListener implementation
     */
    @Override
    public void onPreRSSUpdate() {
        // Closes any failure dialog still open, for example after pressing retry, so only the
        // newest outcome is shown; the label shows loading text while the list has no rows.
        mComponentsProvider.getNavigator().dismissDialog(10009);
        mNoDataLabel.setText(R.string.loading_blog_entries_list);
        mComponentsProvider.getProgressIndicatorController().startProgress(RSS_LIST_DOWNLOAD_TASK);
    }

    @Override
    public void onRSSUpdated(Set<RSSFeed> rssFeeds) {
        // The label is switched to the "no entries" text in case the list stays empty; a null or
        // empty feed set leaves the current list data unchanged.
        mComponentsProvider.getProgressIndicatorController().stopProgress(RSS_LIST_DOWNLOAD_TASK);
        mNoDataLabel.setText(R.string.rss_no_blog_entries_available);
        if (rssFeeds != null && !rssFeeds.isEmpty()) {
            updateWithData(rssFeeds);
        }
    }

    @Override
    public void onRSSUpdateFailed() {
        mComponentsProvider.getProgressIndicatorController().stopProgress(RSS_LIST_DOWNLOAD_TASK);
        mNoDataLabel.setText(R.string.rss_no_blog_entries_available);
        showRSSUpdatedFailedDialog();

        // Analytics get the name and URL of only the first feed in the configuration set's
        // iteration order, or null when no feeds are configured.
        String[] rssInfo = null;
        if (getRSSFeedConfiguration().size() != 0) {
            RSSFeedConfigInfo feedCfg = getRSSFeedConfiguration().iterator().next();
            rssInfo = new String[]{feedCfg.getName(), feedCfg.getURL()};
        }
        mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.RSS_FAILED, rssInfo);
    }

    /*
     * Adapters and inner classes
     */
    private class TabbedAdapter extends SingleRSSFeedAdapter {
        /**
         * Each adapter only passes the shared row layout and title view id, so getItemView can
         * fill rows for all three presentation types.
         */
        private TabbedAdapter(Context context) {
            super(context, R.layout.rss_list_item, R.id.rss_item_title);
        }
    }

    private class BlogAdapterInterleaved extends MultipleInterleavedRSSFeedsAdapter {
        private BlogAdapterInterleaved(Context context) {
            super(context, R.layout.rss_list_item, R.id.rss_item_title);
        }

    }

    private class BlogAdapterUnsorted extends MultipleUnsortedRSSFeedsAdapter {
        private BlogAdapterUnsorted(Context context) {
            super(context, R.layout.rss_list_item, R.id.rss_item_title);
        }
    }

    /*
     * Dialogs
     */
    private DialogFragmentBuilder createRssUpdateFailedDialogBuilder() {
        // Dialog id 10009 matches the id used for registering, showing and dismissing. The dialog
        // can be cancelled, its retry button triggers a new update, and the cancel button passes
        // no listener.
        AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(mWsiApp, mComponentsProvider.getNavigator(), 10009);

        builder.setMessage(R.string.failed_get_available_blog_entries);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.button_retry,
                mRssUpdateFailedDialogOnPositiveButtonClickListener);
        builder.setNegativeButton(R.string.button_cancel, null);

        return builder;
    }

    private void showRSSUpdatedFailedDialog() {
        // Shown through the navigator by id, so the builder registered in initDialogBuilders must
        // exist before a failure arrives.
        mComponentsProvider.getNavigator().showDialog(10009);
    }

}
