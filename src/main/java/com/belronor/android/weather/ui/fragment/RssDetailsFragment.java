package com.belronor.android.weather.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.kdfw.android.weather.R;

/**
 * The RSS_DETAILS screen: an RSS item's page, from the link in the arguments, in a WebView under
 * the item's title.
 */
public class RssDetailsFragment extends WSIAppFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_rss_details;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.RSS_DETAILS;
    }

    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        ((TextView) content.findViewById(R.id.rss_details_title)).setText(getArguments().getString("rss_details_title"));
        final WebView page = (WebView) content.findViewById(R.id.rss_details_page);
        // The page's own links open in this view too, not in a browser.
        page.setWebViewClient(new WebViewClient());
        page.loadUrl(getArguments().getString("rss_details_url"));
    }
}
