/*
 * Loads a set of RSS feeds on a dedicated background HandlerThread and reports the outcome through
 * a handler on the thread that constructed the provider, where subclasses notify their listeners.
 * updateRssData either reports still-fresh cached feeds at once, or starts the worker if needed
 * and posts an update request. The worker then posts a pre-update event, followed by either the
 * loaded feeds or a failure. A read-write lock guards the worker handler: its write lock and
 * condition let the starter wait until the worker's looper has built the handler, while senders
 * hold the read lock. mCurrentFeedState lets late listeners catch up.
 */
package com.belronor.android.framework.app.rss;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.utils.ExecuteActionUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

abstract class AbstractRssDataProvider implements Handler.Callback {

    /**
     * Both limits are passed to executeAction in this order for every single feed load.
     */
    private static final int MAX_DOWNLOADING_FAILED_ATTEMPTS = 5;
    private static final int MAX_RELOAD_DATA_ATTEMPTS = 8;

    private static final int MSG_UPDATE_RSS_DATA = 1;
    private static final int MSG_ON_PRE_RSS_DATA_UPDATE = 2;
    private static final int MSG_ON_RSS_DATA_UPDATED = 3;
    private static final int MSG_ON_RSS_DATA_FAILED = 4;
    
    /**
     * Values for mCurrentFeedState. Subclasses set them in their notify methods, and
     * shareCurrentStatus reads them to replay the latest event.
     */
    protected static final int NONE = 0;
    protected static final int PRE_UPDATE = 1;
    protected static final int UPDATED = 2;
    protected static final int UPDATE_FAILED = 3;

    protected final String mTAG = this.getClass().getSimpleName();
    
    protected int mCurrentFeedState = NONE;
    
    /**
     * Holds the last successful result and is replaced only by an update message, so a failed
     * update keeps the previous set. It starts empty, which isRSSDataActual treats as not fresh.
     */
    private Set<RSSFeed> mRSSFeeds = new LinkedHashSet<RSSFeed>();

    private WSIApp mWsiApp;

    private final ExecuteActionUtils.IActionExecutor mActionExecutor = ExecuteActionUtils.createActionExecutor();

    private RSSDataUpdateHandlerThread mRSSDataUpdateMessagesHandlerThread;
    private Handler mRSSDataUpdateMessagesHandler;
    private final ReadWriteLock mRSSDataUpdateMessagesHandlerStateLock = new ReentrantReadWriteLock();
    private final Condition mRSSUpdateMessagesHandlerInitializedCondition = mRSSDataUpdateMessagesHandlerStateLock.writeLock().newCondition();

    /**
     * Handler(Callback) binds to the looper of the constructing thread, so worker results and
     * listener callbacks run there. Constructing on a thread without a looper throws.
     */
    private Handler mUiThreadHandler = new Handler(this);
    /**
     * initRSSDataUpdatesThreadIfNecessary sets this back to false, so any later update request
     * undoes a stop.
     */
    private boolean mStopped = true;

    AbstractRssDataProvider(WSIApp app) {        
        mWsiApp = app;
        // Blocks until the worker handler exists, so the first update request can be posted at
        // once.
        initRSSDataUpdatesThreadIfNecessary();
    }

    public void updateRssData() {
        // Fresh data while running is reported synchronously on the caller's thread, with no
        // pre-update event and no broadcast.
        if (!mStopped && isRSSDataActual()) {
            notifyOnUpdated(mRSSFeeds);
        } else {
            initRSSDataUpdatesThreadIfNecessary();
            try {
                // The read lock lets several senders proceed together while keeping stop from
                // nulling the handler between the check and the send.
                mRSSDataUpdateMessagesHandlerStateLock.readLock().lock();
                // Null means the worker stopped or died before its looper was ready, and the
                // request is then dropped.
                if (mRSSDataUpdateMessagesHandler != null) {
                    mRSSDataUpdateMessagesHandler.sendMessage(obtainRSSDataUpdateMsg());
                }
            } finally {
                mRSSDataUpdateMessagesHandlerStateLock.readLock().unlock();
            }
        }
    }

    public Set<RSSFeed> getRSSFeeds(boolean updateIfNeed) {
        final Set<RSSFeed> result;
        // Returns null rather than stale feeds. With updateIfNeed, the fresh result arrives later,
        // and only through listener callbacks.
        if (mRSSFeeds != null && isRSSDataActual()) {
            result = mRSSFeeds;
        } else {
            if (updateIfNeed) {
                updateRssData();
            }
            result = null;
        }
        return result;
    }

    public void stop() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTAG, "stop");
        }
        // Set before taking the lock, so results already queued for the callback handler are
        // ignored when they arrive.
        mStopped = true;
        try {
            mRSSDataUpdateMessagesHandlerStateLock.writeLock().lock();
            if (mRSSDataUpdateMessagesHandlerThread != null) {
                if (!mRSSDataUpdateMessagesHandlerThread.quit() && AppConfigInfo.DEBUG) {
                    Log.e(mTAG, "stop :: failed to stop RSS data update messages handler thread");
                }
                mRSSDataUpdateMessagesHandlerThread = null;
                mRSSDataUpdateMessagesHandler = null;

                // Wakes a thread still waiting in initRSSDataUpdatesThreadIfNecessary. Its loop
                // then sees the null thread and returns.
                mRSSUpdateMessagesHandlerInitializedCondition.signalAll();
            }
        } finally {
            mRSSDataUpdateMessagesHandlerStateLock.writeLock().unlock();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        // Every case is skipped after stop, so listeners hear nothing from a load that was
        // cancelled.
        switch (msg.what) {
            case MSG_ON_PRE_RSS_DATA_UPDATE : {
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTAG, "handleMessage :: RSS data pre update; mStopped = " + mStopped);
                }
                if (!mStopped) {
                    notifyOnPreUpdate();
                }
                break;
            }
            case MSG_ON_RSS_DATA_UPDATED : {
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTAG, "handleMessage :: RSS data updated; mRSSFeeds = " + mRSSFeeds + "; mStopped = " + mStopped);
                }
                if (!mStopped) {
                    // Each success delivers a newly built set, so the cache is replaced, not
                    // merged.
                    mRSSFeeds = (Set<RSSFeed>) msg.obj;
                    notifyOnUpdated(mRSSFeeds);
                    sendOnRSSDataUpdatedIntent();
                }
                break;
            }
            case MSG_ON_RSS_DATA_FAILED : {
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTAG, "handleMessage :: RSS data update failed; mStopped = " + mStopped);
                }
                if (!mStopped) {
                    notifyOnUpdateFailed();
                }
                break;
            }
            default: {
                // Returning false lets Handler fall back to its own handleMessage for unknown
                // codes.
                result = false;
                break;
            }
        }
        return result;
    }

    protected abstract RSSParser getParser(RSSFeedConfigInfo feedConfigInfo);
    
    protected abstract Polling getPolling(); 

    protected abstract Set<RSSFeedConfigInfo> getRSSFeedConfiguration();

    protected abstract String getOnRSSDataUpdateIntentAction();

    protected abstract void notifyOnPreUpdate();

    protected abstract void notifyOnUpdated(Set<RSSFeed> rssFeeds);

    protected abstract void notifyOnUpdateFailed();

    protected abstract void doNotifyOnPreUpdate(UpdateListener listener);

    protected abstract void doNotifyOnUpdated(UpdateListener listener, Set<RSSFeed> rssFeeds);

    protected abstract void doNotifyOnUpdateFailed(UpdateListener listener);
    
    protected boolean isRSSDataActual() {
        // Example: with a 10-minute polling interval, the set is fresh only while every feed's
        // isFeedActual(600000) holds. One stale feed makes the whole set stale.
        if (mRSSFeeds == null || mRSSFeeds.isEmpty()) {
            return false;
        } else {
            boolean isActual = true;
            final long pollingInMilliseconds = getPolling().getPollingIntervalInMilliseconds();
            for (RSSFeed rssFeed : mRSSFeeds) {
                if (!rssFeed.isFeedActual(pollingInMilliseconds)) {
                    isActual = false;
                    break;
                }
            }
            return isActual;
        }
    }
    
    protected void shareCurrentStatus(UpdateListener listener, boolean forceDataUpdateIfNeeded) {
        
        // PRE_UPDATE and UPDATE_FAILED replay the last event as it was. UPDATED replays cached
        // feeds only while they are fresh; otherwise it starts a reload whose result reaches all
        // listeners.
        switch(mCurrentFeedState) {
            case NONE:
                // With no event yet, a reload starts only when the caller forces it.
                if (forceDataUpdateIfNeeded) {
                    updateRssData();
                }
                break;
            case PRE_UPDATE:
                doNotifyOnPreUpdate(listener);
                break;
            case UPDATED:
                if(isRSSDataActual()) {
                    doNotifyOnUpdated(listener, mRSSFeeds);
                } else {
                    updateRssData();
                }
                break;
            case UPDATE_FAILED:
                doNotifyOnUpdateFailed(listener);
                break;
            default: break;
        }
    }

    private void sendOnRSSDataUpdatedIntent() {
        // Explicit broadcast to the app's scheduler receiver class, carrying the subclass's action
        // so the receiver can tell which provider updated.
        final Intent intent = new Intent(mWsiApp, mWsiApp.getAppDataUpdatesSchedulerReceiverClass());
        intent.setAction(getOnRSSDataUpdateIntentAction());
        mWsiApp.sendBroadcast(intent);
    }

    private RSSFeed obtainRssData(RSSFeedConfigInfo feedConfigInfo) {
        final TypedWrapper<RSSFeed> rssFeedWrapper = new TypedWrapper<RSSFeed>();
        try {
            // Any Throwable that escapes the retries is logged and swallowed. The wrapper then
            // stays null unless perform had already set it, and the worker drops null feeds.
            mActionExecutor.executeAction(
                    new LoadRssFeedAction(
                            feedConfigInfo.getURL(),
                            rssFeedWrapper,
                            getParser(feedConfigInfo)
                    ),
                    MAX_DOWNLOADING_FAILED_ATTEMPTS,
                    MAX_RELOAD_DATA_ATTEMPTS
            );
        } catch (Throwable thr) {
            if (AppConfigInfo.DEBUG) {
                Log.d(mTAG, "[updateRssData] Throwable message: " + thr.getMessage());
            }
        }
        return rssFeedWrapper.v;
    }

    private void initRSSDataUpdatesThreadIfNecessary() {
        // Cleared first, so even a worker that is still alive leaves the provider marked as
        // running.
        mStopped = false;
        // A quit thread is no longer alive, so a stopped provider gets a brand-new worker instead
        // of reusing the old one.
        if (mRSSDataUpdateMessagesHandlerThread == null || !mRSSDataUpdateMessagesHandlerThread.isAlive()) {
            mRSSDataUpdateMessagesHandlerThread = new RSSDataUpdateHandlerThread();
            mRSSDataUpdateMessagesHandlerThread.start();
            // NOTE: do not allow to execute further logic until we are sure
            //       that RSS Data update messages handler was initialized and available
            try {
                mRSSDataUpdateMessagesHandlerStateLock.writeLock().lock();
                // The loop guards against spurious wakeups. It also exits if stop cleared the
                // thread or the thread died before preparing its looper. await releases the write
                // lock, which lets onLooperPrepared take it.
                while (mRSSDataUpdateMessagesHandler == null && mRSSDataUpdateMessagesHandlerThread != null && mRSSDataUpdateMessagesHandlerThread.isAlive()) {
                    mRSSUpdateMessagesHandlerInitializedCondition.await();
                }
            } catch (InterruptedException ie) {
                if (AppConfigInfo.DEBUG) {
                    Log.e(mTAG, "initRSSDataUpdatesThreadIfNecessary :: interrupted while waiting for RSS data update messages handler", ie);
                }
            } finally {
                mRSSDataUpdateMessagesHandlerStateLock.writeLock().unlock();
            }
        }
    }

    private class RSSDataUpdateHandlerThread extends HandlerThread implements Handler.Callback {

        private RSSDataUpdateHandlerThread() {
            super(RSSDataUpdateHandlerThread.class.getSimpleName());
        }

        @Override
        protected void onLooperPrepared() {
            try {
                mRSSDataUpdateMessagesHandlerStateLock.writeLock().lock();
                // Built inside onLooperPrepared so it is bound to this worker's looper. signalAll
                // then releases the waiting starter.
                mRSSDataUpdateMessagesHandler = new Handler(this);
                mRSSUpdateMessagesHandlerInitializedCondition.signalAll();
            } finally {
                mRSSDataUpdateMessagesHandlerStateLock.writeLock().unlock();
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;
            switch (msg.what) {
                case MSG_UPDATE_RSS_DATA : {
                    // Listeners learn that a load is starting before the slow network work begins.
                    mUiThreadHandler.sendEmptyMessage(MSG_ON_PRE_RSS_DATA_UPDATE);

                    Set<RSSFeed> rssFeeds = null;

                    final Set<RSSFeedConfigInfo> rssFeedConfiguration = getRSSFeedConfiguration();
                    // A null configuration ends as a failure, the same as every feed failing to
                    // load.
                    if (rssFeedConfiguration != null) {
                        rssFeeds = new LinkedHashSet<RSSFeed>();
                        for (RSSFeedConfigInfo feedConfiguration : rssFeedConfiguration) {
                            final RSSFeed rssFeed = obtainRssData(feedConfiguration);
                            if (rssFeed != null) {
                                // Attaches the configuration so each result can be matched to the
                                // entry it came from.
                                rssFeed.setRSSFeedConfiguration(feedConfiguration);
                                rssFeeds.add(rssFeed);
                            }
                        }
                    }

                    // Partial success still counts as success; only the feeds that loaded are
                    // delivered.
                    if (rssFeeds == null || rssFeeds.isEmpty()) {
                        mUiThreadHandler.sendEmptyMessage(MSG_ON_RSS_DATA_FAILED);
                    } else {
                        Message.obtain(mUiThreadHandler, MSG_ON_RSS_DATA_UPDATED, rssFeeds).sendToTarget();
                    }
                    break;
                }
                default: {
                    result = false;
                    break;
                }
            }
            return result;
        }
    }

    private Message obtainRSSDataUpdateMsg() {
        // Taken from the global message pool; only what is read by the worker.
        final Message msg = Message.obtain();
        msg.what = MSG_UPDATE_RSS_DATA;
        return msg;
    }

    private static class LoadRssFeedAction implements ExecuteActionUtils.IAction {

        private String mURL;
        private TypedWrapper<RSSFeed> mRssFeedWrapper;
        private RSSParser mRssParser;

        public LoadRssFeedAction(String url, TypedWrapper<RSSFeed> rssFeedWrapper, RSSParser parser) {
            this.mURL = url;
            this.mRssFeedWrapper = rssFeedWrapper;
            this.mRssParser = parser;
        }

        @Override
        public void perform() throws Throwable {
            // The parser fills its own state while parsing the response, so the feed is read from
            // it afterwards.
            ServerConnectivityUtils.executeHTTPGetAndParseXML(mURL, mRssParser);

            mRssFeedWrapper.v = mRssParser.getFeed();
        }

        @Override
        public void onFailedToPerformAction(Throwable thr) throws Throwable {

        }

        @Override
        public String getActionDescription() {
            return "load RSS content data";
        }
    }
}
