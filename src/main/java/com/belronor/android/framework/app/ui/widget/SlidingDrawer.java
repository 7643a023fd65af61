package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drawer of a handle and a content: a tap on the handle opens or closes it, and its listener is
 * told. Its direction says where the content opens from: bottom to top (the handle above the
 * content) or left to right (the handle right of the content). A closed drawer shows the handle
 * only.
 */
public class SlidingDrawer extends LinearLayout {

    public static final int DIRECTION_BOTTOM_TO_TOP = 1;
    public static final int DIRECTION_LEFT_TO_RIGHT = 2;

    /**
     * Told after the drawer opened or closed.
     */
    public interface OnDrawerListener {
        void onDrawerOpened();

        void onDrawerClosed();
    }

    private final View mContent;
    private OnDrawerListener mListener;

    public SlidingDrawer(Context context, View handle, View content, int direction) {
        super(context);
        mContent = content;
        final boolean horizontal = direction == DIRECTION_LEFT_TO_RIGHT;
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
        if (horizontal) {
            addView(content, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            addView(handle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            addView(handle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        content.setVisibility(GONE);
        handle.setOnClickListener(v -> {
            if (isOpened()) {
                close();
            } else {
                open();
            }
        });
    }

    public void setOnDrawerListener(OnDrawerListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return mContent.getVisibility() == VISIBLE;
    }

    private void open() {
        mContent.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onDrawerOpened();
        }
    }

    private void close() {
        mContent.setVisibility(GONE);
        if (mListener != null) {
            mListener.onDrawerClosed();
        }
    }
}
