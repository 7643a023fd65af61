/*
 * Base of the daily and hourly adapters: it keeps the context and panel views, and writes one
 * panel's three texts by index.
 */
package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kdfw.android.weather.R;

import java.util.List;

/**
 * The panels of the photo weather bar, each with a title, a temperature and a condition.
 */
abstract class ForecastPanelAdapter {
    protected final Context mContext;
    protected final List<View> mPanels;

    ForecastPanelAdapter(Context context, List<View> panels) {
        mContext = context;
        mPanels = panels;
    }

    protected void bind(int panel, String title, String temperature, String condition) {
        // panel must be a valid index into mPanels, and the view must contain panel_title,
        // panel_temp and panel_cond, or this throws.
        final View view = mPanels.get(panel);
        ((TextView) view.findViewById(R.id.panel_title)).setText(title);
        ((TextView) view.findViewById(R.id.panel_temp)).setText(temperature);
        ((TextView) view.findViewById(R.id.panel_cond)).setText(condition);
    }
}
