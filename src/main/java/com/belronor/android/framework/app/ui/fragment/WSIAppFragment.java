package com.belronor.android.framework.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

/**
 * A screen of the app: its layout, its destination, the dialogs it registers, and a handler on
 * the main thread. The activity that hosts it is the WSIAppComponentsProvider.
 */
public abstract class WSIAppFragment extends Fragment implements Handler.Callback {

    protected final String mTag = getClass().getSimpleName();
    protected WSIApp mWsiApp;
    protected WSIAppComponentsProvider mComponentsProvider;
    protected final Handler mUiThreadHandler = new Handler(Looper.getMainLooper(), this);
    protected View mFragmentView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mWsiApp = (WSIApp) activity.getApplication();
        mComponentsProvider = (WSIAppComponentsProvider) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(getLayout(), container, false);
        initDialogBuilders();
        initializeContent(inflater, mFragmentView);
        return mFragmentView;
    }

    protected abstract int getLayout();

    protected abstract DestinationEndPoint getScreenId();

    /**
     * Binds the inflated layout.
     */
    protected void initializeContent(LayoutInflater inflater, View content) {
    }

    /**
     * Registers the dialogs that this screen shows with the navigator.
     */
    protected void initDialogBuilders() {
    }

    /**
     * A screen that the navigator covers keeps its view, hidden: it stops while covered and starts
     * again when it shows, as its onStart and onStop expect.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onStop();
        } else {
            onStart();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * A screen with steps of its own answers true, and is asked popInternalBackStack first on back.
     */
    public boolean hasInternalBackStack() {
        return false;
    }

    /**
     * Returns true to stay on the screen; the bundle is what the screen returned to will get.
     */
    public boolean popInternalBackStack(Bundle result) {
        return false;
    }
}
