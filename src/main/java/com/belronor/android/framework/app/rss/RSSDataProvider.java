/*
 * Runs the shared RSS loading cycle for plain RSS feeds. WSIAppRssSettings supplies the feed
 * configuration and polling interval, each feed gets its own RSSParser, and outcomes go to
 * registered RSSUpdateListeners. A listener is brought up to date the moment it registers, and a
 * load is started if it is asked for and nothing has happened yet.
 */
package com.belronor.android.framework.app.rss;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppRssSettings;
import com.belronor.android.framework.map.settings.Polling;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RSSDataProvider extends AbstractRssDataProvider {
	
    /**
     * Every access synchronizes on this set; notification loops hold the monitor for their whole
     * run.
     */
    private Set<RSSUpdateListener> mListeners = new HashSet<RSSUpdateListener>(1);

    private WSIAppRssSettings mRssSettings;

    public RSSDataProvider(WSIApp app, WSIAppRssSettings rssSettings) {
        super(app);
        mRssSettings = rssSettings;
    }
    public void registerListener(RSSUpdateListener listener, boolean forceDataUpdateIfNeeded) {
        // Null listeners are rejected up front. Re-registering an existing one does not duplicate
        // it, but it does replay the current status.
        if (null == listener) throw new IllegalArgumentException("Listener cannot be null");

        synchronized (mListeners) {
            mListeners.add(listener);
        }
        
        shareCurrentStatus(listener, forceDataUpdateIfNeeded);
    }

    public void unregisterListener(RSSUpdateListener listener) {
        if (null == listener) throw new IllegalArgumentException("Listener cannot be null");

        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    protected RSSParser getParser(RSSFeedConfigInfo feedConfigInfo) {
        // Ignores the configuration, since every plain feed uses the same parser type; a fresh
        // instance keeps parsed results apart.
        return new RSSParser();
    }

    @Override
    protected Polling getPolling() {
        return mRssSettings.getRSSPolling();
    }

    @Override
    protected Set<RSSFeedConfigInfo> getRSSFeedConfiguration() {
        return mRssSettings.getRSSFeedsConfiguration();
    }

    @Override
    protected String getOnRSSDataUpdateIntentAction() {
        return "wsi.intent.action.framework.app.RSS_DATA_UPDATED";
    }

    @Override
    protected void notifyOnPreUpdate() {
        // The state changes before listeners run, so anything they trigger, such as a new
        // registration, sees it.
        mCurrentFeedState = PRE_UPDATE;
        synchronized (mListeners) {
            // A copy is walked, so a listener may unregister itself while being called back.
            for (RSSUpdateListener listener : new ArrayList<RSSUpdateListener>(mListeners)) {
                listener.onPreRSSUpdate();
            }
        }
    }

    @Override
    protected void notifyOnUpdated(Set<RSSFeed> content) {
        mCurrentFeedState = UPDATED;
        synchronized (mListeners) {
            for (RSSUpdateListener listener : new ArrayList<RSSUpdateListener>(mListeners)) {
                listener.onRSSUpdated(content);
            }
        }
    }

    @Override
    protected void notifyOnUpdateFailed() {
        mCurrentFeedState = UPDATE_FAILED;
        synchronized (mListeners) {
            for (RSSUpdateListener listener : new ArrayList<RSSUpdateListener>(mListeners)) {
                listener.onRSSUpdateFailed();
            }
        }
    }

    /**
     * The cast is sound because the only listeners handed back come from registerListener, which
     * takes RSSUpdateListener.
     */
    @Override
    protected void doNotifyOnPreUpdate(UpdateListener listener) {
        ((RSSUpdateListener) listener).onPreRSSUpdate();
    }

    @Override
    protected void doNotifyOnUpdated(UpdateListener listener, Set<RSSFeed> rssFeeds) {
        ((RSSUpdateListener) listener).onRSSUpdated(rssFeeds);
    }

    @Override
    protected void doNotifyOnUpdateFailed(UpdateListener listener) {
        ((RSSUpdateListener) listener).onRSSUpdateFailed();
    }
}
