/*
 * Holds what every dialog shares: the app, the navigator that shows it, its id, whether it can be
 * cancelled and a back-key hook. createDialog asks the subclass for the dialog, then applies the
 * cancel flag and the hook to it. Subclasses use mNavigator and mDialogId to close their own
 * dialog by id.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Builds one of the dialogs that the navigator shows by id.
 */
public abstract class DialogFragmentBuilder {

    public interface BackButtonListener {
        /**
         * Returns true when the back key was handled and the dialog stays.
         */
        boolean onBackButton();
    }

    protected final WSIApp mWsiApp;
    protected final Navigator mNavigator;
    protected final int mDialogId;
    private boolean mCancelable = true;
    private BackButtonListener mBackButtonListener;

    protected DialogFragmentBuilder(WSIApp wsiApp, Navigator navigator, int dialogId) {
        mWsiApp = wsiApp;
        mNavigator = navigator;
        mDialogId = dialogId;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setBackButtonListener(BackButtonListener listener) {
        mBackButtonListener = listener;
    }

    /**
     * The key listener consumes the back key only when a listener is set and returns true.
     * Otherwise it returns false, and the dialog's default back handling, which cancels it when
     * cancelable, applies.
     */
    public Dialog createDialog(Activity activity) {
        final Dialog dialog = doCreateDialog(activity);
        dialog.setCancelable(mCancelable);
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK
                && mBackButtonListener != null && mBackButtonListener.onBackButton());
        return dialog;
    }

    protected abstract Dialog doCreateDialog(Activity activity);
}
