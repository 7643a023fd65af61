package com.belronor.android.framework.app.ui.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves between the app's screens in one container of the activity, keeping a back stack whose
 * entries are named by destination, and shows the dialogs that the screens register.
 */
public class Navigator {

    public enum NavigationAction {
        OPEN_VIA_PAGE
    }

    public interface OnNavigationListener {
        /**
         * The screen of this destination has become the current one.
         */
        void onNavigation(DestinationEndPoint destination);
    }

    private final Activity mActivity;
    private final int mContainerId;
    private final Map<DestinationEndPoint, Class<? extends WSIAppFragment>> mScreens =
            new EnumMap<DestinationEndPoint, Class<? extends WSIAppFragment>>(DestinationEndPoint.class);
    private final List<OnNavigationListener> mListeners = new ArrayList<OnNavigationListener>();
    private final Map<DestinationEndPoint, Map<Integer, DialogFragmentBuilder>> mDialogBuilders =
            new EnumMap<DestinationEndPoint, Map<Integer, DialogFragmentBuilder>>(DestinationEndPoint.class);
    private final Map<Integer, Dialog> mShownDialogs = new HashMap<Integer, Dialog>();
    private DestinationEndPoint mRootDestination;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mNotifyingListeners;

    public Navigator(Activity activity, int containerId) {
        mActivity = activity;
        mContainerId = containerId;
    }

    public void registerScreen(DestinationEndPoint destination, Class<? extends WSIAppFragment> screen) {
        mScreens.put(destination, screen);
    }

    public boolean hasScreen(DestinationEndPoint destination) {
        return mScreens.containsKey(destination);
    }

    /**
     * Shows the first screen, which the back stack never pops.
     */
    public void openRootScreen(DestinationEndPoint destination) {
        mRootDestination = destination;
        mActivity.getFragmentManager().beginTransaction()
                .replace(mContainerId, createScreen(destination, null), destination.name()).commit();
        mActivity.getFragmentManager().executePendingTransactions();
    }

    /**
     * Opens the destination's screen over the current one, with the bundle as its arguments.
     */
    public void navigateTo(DestinationEndPoint destination, Bundle params, NavigationAction action) {
        final FragmentManager fragmentManager = mActivity.getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(mContainerId, createScreen(destination, params), destination.name())
                .addToBackStack(destination.name())
                .commit();
        fragmentManager.executePendingTransactions();
    }

    public void popBackStack() {
        popBackStack(null);
    }

    /**
     * Goes back one screen. A screen with an internal back stack may keep the user on it; else the
     * bundle, when given, becomes the arguments of the screen returned to, and every navigation
     * listener is told of that screen. A listener that asks to go back while being told keeps
     * running after that call, so its step back is posted to run once every listener has been told.
     */
    public void popBackStack(Bundle result) {
        if (mNotifyingListeners) {
            mHandler.post(() -> popBackStack(result));
            return;
        }
        final FragmentManager fragmentManager = mActivity.getFragmentManager();
        final Fragment current = fragmentManager.findFragmentById(mContainerId);
        if (current instanceof WSIAppFragment && ((WSIAppFragment) current).hasInternalBackStack()
                && ((WSIAppFragment) current).popInternalBackStack(result)) {
            return;
        }
        final int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
            mActivity.finish();
            return;
        }
        final DestinationEndPoint previous = count > 1
                ? DestinationEndPoint.valueOf(fragmentManager.getBackStackEntryAt(count - 2).getName()) : mRootDestination;
        final Fragment previousScreen = fragmentManager.findFragmentByTag(previous.name());
        if (result != null && previousScreen != null) {
            if (previousScreen.getArguments() == null) {
                previousScreen.setArguments(result);
            } else {
                previousScreen.getArguments().clear();
                previousScreen.getArguments().putAll(result);
            }
        }
        fragmentManager.popBackStackImmediate();
        mNotifyingListeners = true;
        try {
            for (OnNavigationListener listener : new ArrayList<OnNavigationListener>(mListeners)) {
                listener.onNavigation(previous);
            }
        } finally {
            mNotifyingListeners = false;
        }
    }

    public DestinationEndPoint getCurrentDestination() {
        final FragmentManager fragmentManager = mActivity.getFragmentManager();
        final int count = fragmentManager.getBackStackEntryCount();
        return count == 0 ? mRootDestination : DestinationEndPoint.valueOf(fragmentManager.getBackStackEntryAt(count - 1).getName());
    }

    public void registerNavigationListener(OnNavigationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterNavigationListener(OnNavigationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Makes the builder the one that showDialog(id) uses while the screen is current.
     */
    public void addDialogBuilder(DialogFragmentBuilder builder, int id, DestinationEndPoint screen) {
        Map<Integer, DialogFragmentBuilder> builders = mDialogBuilders.get(screen);
        if (builders == null) {
            builders = new HashMap<Integer, DialogFragmentBuilder>();
            mDialogBuilders.put(screen, builders);
        }
        builders.put(id, builder);
    }

    /**
     * Shows the current screen's dialog of this id, unless it is showing already.
     */
    public void showDialog(int id) {
        final Map<Integer, DialogFragmentBuilder> builders = mDialogBuilders.get(getCurrentDestination());
        if (builders != null && builders.containsKey(id) && !mShownDialogs.containsKey(id)) {
            final Dialog dialog = builders.get(id).createDialog(mActivity);
            mShownDialogs.put(id, dialog);
            // Only this dialog's entry: one shown since under the same id stays known.
            dialog.setOnDismissListener(d -> mShownDialogs.remove(id, dialog));
            dialog.show();
        }
    }

    public void dismissDialog(int id) {
        final Dialog dialog = mShownDialogs.remove(id);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Fragment createScreen(DestinationEndPoint destination, Bundle params) {
        try {
            final Fragment screen = mScreens.get(destination).newInstance();
            screen.setArguments(params);
            return screen;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot open " + destination, e);
        }
    }
}
