package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kdfw.android.weather.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

/**
 * A panel of a screen: its background image, and a header with the subclass's icon and title;
 * the subclass adds its content over them. The app and the components provider come from the
 * context, the activity that hosts the screen.
 */
public abstract class AbstractPanel extends FrameLayout {

    protected final WSIApp mWsiApp;
    protected final WSIAppComponentsProvider mComponentsProvider;

    protected AbstractPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWsiApp = (WSIApp) context.getApplicationContext();
        mComponentsProvider = (WSIAppComponentsProvider) context;
        LayoutInflater.from(context).inflate(R.layout.panel, this);
        ((ImageView) findViewById(R.id.panel_background)).setImageResource(getBackgroundImage());
        ((ImageView) findViewById(R.id.panel_header_icon)).setImageResource(getHeaderIcon());
        ((TextView) findViewById(R.id.panel_header_title)).setText(getHeaderTitle());
    }

    protected abstract String getHeaderTitle();

    protected abstract int getHeaderIcon();

    protected abstract int getBackgroundImage();
}
