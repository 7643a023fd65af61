package com.belronor.android.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a screen's data off the main thread. A task calls its delegate's onPreLoad, then loadData
 * and getLoadedData on a worker thread, then, on the main thread, onObtainLoadedData with the data
 * and onLoadSucceed, or onLoadFailed when loadData threw. A cancelled task reports nothing. The
 * manager keeps the task that each delegate runs until it ends.
 */
public final class WSIAsyncTasksManager {

    public interface WSIAsyncTaskDelegate {
        void onPreLoad();

        /**
         * Names the delegate's task (its worker thread).
         */
        String getAssociatedAsyncTaskKey();

        void loadData() throws Throwable;

        Object getLoadedData();

        void onObtainLoadedData(Object data);

        void onLoadSucceed();

        void onLoadFailed();
    }

    private static final Map<WSIAsyncTaskDelegate, LoadDataTask> sTasks = new HashMap<WSIAsyncTaskDelegate, LoadDataTask>();

    private WSIAsyncTasksManager() {
    }

    /**
     * The task that the delegate runs, or null.
     */
    public static LoadDataTask getTask(WSIAsyncTaskDelegate delegate) {
        return sTasks.get(delegate);
    }

    public static void addTask(WSIAsyncTaskDelegate delegate, LoadDataTask task) {
        sTasks.put(delegate, task);
    }

    /**
     * One load of a delegate's data.
     */
    public static class LoadDataTask {
        private final WSIAsyncTaskDelegate mDelegate;
        private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
        private Thread mWorker;
        private boolean mCancelled;

        public LoadDataTask(WSIAsyncTaskDelegate delegate) {
            mDelegate = delegate;
        }

        public void execute() {
            mDelegate.onPreLoad();
            mWorker = new Thread(this::load, mDelegate.getAssociatedAsyncTaskKey());
            mWorker.start();
        }

        /**
         * Keeps the task from reporting; with mayInterruptIfRunning its worker is interrupted too.
         */
        public void cancel(boolean mayInterruptIfRunning) {
            mCancelled = true;
            if (mayInterruptIfRunning && mWorker != null) {
                mWorker.interrupt();
            }
        }

        private void load() {
            boolean loaded;
            Object data = null;
            try {
                mDelegate.loadData();
                data = mDelegate.getLoadedData();
                loaded = true;
            } catch (Throwable thr) {
                loaded = false;
            }
            final boolean succeeded = loaded;
            final Object result = data;
            mMainThreadHandler.post(() -> report(succeeded, result));
        }

        private void report(boolean succeeded, Object data) {
            sTasks.remove(mDelegate, this);
            if (mCancelled) {
                return;
            }
            if (succeeded) {
                mDelegate.onObtainLoadedData(data);
                mDelegate.onLoadSucceed();
            } else {
                mDelegate.onLoadFailed();
            }
        }
    }
}
