package com.belronor.android.framework.app.rss;

/**
 * Common type of the feed providers' listeners.
 */
public interface UpdateListener {
}
