package com.belronor.android.framework.app.ui;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the progress view while any task that started progress has not stopped it; each task is
 * known by the token it passes.
 */
public class ProgressIndicatorController {
    private final View mProgressView;
    private final Set<Object> mTasks = new HashSet<Object>();

    public ProgressIndicatorController(View progressView) {
        mProgressView = progressView;
        mProgressView.setVisibility(View.GONE);
    }

    public void startProgress(Object task) {
        mTasks.add(task);
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void stopProgress(Object task) {
        mTasks.remove(task);
        if (mTasks.isEmpty()) {
            mProgressView.setVisibility(View.GONE);
        }
    }
}
