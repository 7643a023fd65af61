package com.belronor.android.framework.app.ui.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
 * Moves between the app's screens in one container of the activity, keeping a back stack of
 * screens tagged by destination, and shows the dialogs that the screens register.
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
    private final List<Fragment> mBackStack = new ArrayList<Fragment>();
    private final Map<Fragment, Bundle> mResults = new HashMap<Fragment, Bundle>();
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
        navigateTo(destination, null, NavigationAction.OPEN_VIA_PAGE);
    }

    /**
     * Opens the destination's screen over the current one, with the bundle as its arguments. The
     * covered screen keeps its view, hidden, and stays attached to the activity.
     */
    public void navigateTo(DestinationEndPoint destination, Bundle params, NavigationAction action) {
        final FragmentManager fragmentManager = mActivity.getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!mBackStack.isEmpty()) {
            transaction.hide(currentScreen());
        }
        final Fragment screen = createScreen(destination, params);
        mBackStack.add(screen);
        transaction.add(mContainerId, screen, destination.name()).commit();
        fragmentManager.executePendingTransactions();
    }

    public void popBackStack() {
        popBackStack(null);
    }

    /**
     * Goes back one screen. A screen with an internal back stack may keep the user on it; else the
     * bundle, when given, is put in the arguments of the screen returned to, in place of the
     * result that it got before, and every navigation listener is told of that screen. A listener
     * that asks to go back while being told keeps running after that call, so its step back is
     * posted to run once every listener has been told. The screen that is left loses its view but
     * stays attached to the activity, as a listener that it left on the window may still call it.
     */
    public void popBackStack(Bundle result) {
        if (mNotifyingListeners) {
            mHandler.post(() -> popBackStack(result));
            return;
        }
        final Fragment current = currentScreen();
        if (current instanceof WSIAppFragment && ((WSIAppFragment) current).hasInternalBackStack()
                && ((WSIAppFragment) current).popInternalBackStack(result)) {
            return;
        }
        if (mBackStack.size() == 1) {
            mActivity.finish();
            return;
        }
        mBackStack.remove(current);
        mResults.remove(current);
        final Fragment previousScreen = currentScreen();
        final Bundle arguments = previousScreen.getArguments();
        final Bundle earlierResult = mResults.remove(previousScreen);
        if (arguments != null && earlierResult != null) {
            for (String key : earlierResult.keySet()) {
                arguments.remove(key);
            }
        }
        if (result != null) {
            if (arguments == null) {
                previousScreen.setArguments(new Bundle(result));
            } else {
                arguments.putAll(result);
            }
            mResults.put(previousScreen, result);
        }
        final FragmentManager fragmentManager = mActivity.getFragmentManager();
        fragmentManager.beginTransaction().detach(current).show(previousScreen).commit();
        fragmentManager.executePendingTransactions();
        final DestinationEndPoint previous = getCurrentDestination();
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
        return DestinationEndPoint.valueOf(currentScreen().getTag());
    }

    private Fragment currentScreen() {
        return mBackStack.get(mBackStack.size() - 1);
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
