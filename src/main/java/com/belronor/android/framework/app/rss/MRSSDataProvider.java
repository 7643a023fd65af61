/*
 * Supplies the shared RSS loading cycle with MRSS-specific inputs. Feed configuration and the
 * polling interval come from WSIAppMrssSettings, each feed is parsed by an MRSSParser built for
 * its content type, and results fan out to registered MRSSUpdateListeners. Registering a listener
 * immediately replays the provider's current state to that listener, or starts a load if asked.
 */
package com.belronor.android.framework.app.rss;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.settings.Polling;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MRSSDataProvider extends AbstractRssDataProvider {

    /**
     * Guarded by synchronizing on the set itself. Registration, removal and every notification
     * loop hold that monitor.
     */
    private Set<MRSSUpdateListener> mListeners = new HashSet<MRSSUpdateListener>(1);
    private WSIAppMrssSettings mMRSSSettings;

    public MRSSDataProvider(WSIApp app, WSIAppMrssSettings mrssSettings) {
        super(app);
        mMRSSSettings = mrssSettings;
    }

    public void registerListener(MRSSUpdateListener listener, boolean forceDataUpdateIfNeeded) {
        // A listener already present is not added twice, because the set ignores duplicates, but
        // it still receives the current status again.
        if (null == listener) throw new IllegalArgumentException("Listener cannot be null");

        synchronized (mListeners) {
            mListeners.add(listener);
        }
        
        shareCurrentStatus(listener, forceDataUpdateIfNeeded);
    }

    public void unregisterListener(MRSSUpdateListener listener) {
        if (null == listener) throw new IllegalArgumentException("Listener cannot be null");

        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    protected RSSParser getParser(RSSFeedConfigInfo feedConfigInfo) {
        // A new parser per load, because each parser keeps the feed it parsed until getFeed reads
        // it.
        return new MRSSParser(feedConfigInfo.getContentType());
    }

    @Override
    protected Polling getPolling() {
        return mMRSSSettings.getMrssVideosPolling();
    }

    @Override
    protected Set<RSSFeedConfigInfo> getRSSFeedConfiguration() {
        return mMRSSSettings.getMRSSFeedsConfiguration();
    }

    @Override
    protected String getOnRSSDataUpdateIntentAction() {
        return "wsi.intent.action.framework.app.MRSS_DATA_UPDATED";
    }

    @Override
    protected void notifyOnPreUpdate() {
        // The state is recorded before notifying, so a listener that registers from inside a
        // callback already sees the new state.
        mCurrentFeedState = PRE_UPDATE;
        synchronized (mListeners) {
            // Iterates a copy, so a listener may unregister itself during its callback without
            // breaking the loop.
            for (MRSSUpdateListener listener : new ArrayList<MRSSUpdateListener>(mListeners)) {
                listener.onPreMRSSUpdate();
            }
        }
    }

    @Override
    protected void notifyOnUpdated(Set<RSSFeed> content) {
        mCurrentFeedState = UPDATED;
        synchronized (mListeners) {
            for (MRSSUpdateListener listener : new ArrayList<MRSSUpdateListener>(mListeners)) {
                listener.onMRSSUpdated(content);
            }
        }
    }

    @Override
    protected void notifyOnUpdateFailed() {
        mCurrentFeedState = UPDATE_FAILED;
        synchronized (mListeners) {
            for (MRSSUpdateListener listener : new ArrayList<MRSSUpdateListener>(mListeners)) {
                listener.onMRSSUpdateFailed();
            }
        }
    }

    /**
     * The cast holds because registerListener accepts only MRSSUpdateListener, and
     * shareCurrentStatus passes back only the listener being registered.
     */
    @Override
    protected void doNotifyOnPreUpdate(UpdateListener listener) {
        ((MRSSUpdateListener) listener).onPreMRSSUpdate();
    }

    @Override
    protected void doNotifyOnUpdated(UpdateListener listener, Set<RSSFeed> rssFeeds) {
        ((MRSSUpdateListener) listener).onMRSSUpdated(rssFeeds);
    }

    @Override
    protected void doNotifyOnUpdateFailed(UpdateListener listener) {
        ((MRSSUpdateListener) listener).onMRSSUpdateFailed();
    }

}
