/*
 * Binds headline items to list rows, setting each row's title text and background colour from its
 * item.
 */
package com.belronor.android.weather.ui.adapter.headline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.headlines.HeadlineItem;

import java.util.List;

/**
 * Rows of headlines over the caller's list, which it reads in place: each row the headline's
 * title on the headline's colour.
 */
public class HeadlinesAdapter extends ArrayAdapter<HeadlineItem> {

    public HeadlinesAdapter(Context context, List<HeadlineItem> activeHeadlineItems) {
        // The caller's list is handed to ArrayAdapter as is, so edits made through the adapter
        // change that list, and changes made directly to it need notifyDataSetChanged to show.
        super(context, R.layout.headline_list_item, activeHeadlineItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.headline_list_item, parent, false);
        ((TextView) row.findViewById(R.id.headline_title)).setText(getItem(position).getTitle());
        // Set on every bind, since a recycled row still carries the colour of the headline it
        // showed before.
        row.setBackgroundColor(getItem(position).getBackgroundColor());
        return row;
    }
}
