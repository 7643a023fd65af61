/*
 * Collects resource ids, button listeners and a minimum size for an alert dialog, and builds the
 * dialog when createDialog calls doCreateDialog. The setters must run before that call, since
 * doCreateDialog reads the fields only then. The button clicks are wired when the dialog shows,
 * because getButton has the button views only from then on.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * A message dialog with up to two buttons; a button closes the dialog, then runs its listener.
 */
public class AlertDialogFragmentBuilder extends DialogFragmentBuilder {
    /**
     * Zero means unset for the title and button texts: that part is left out of the dialog.
     */
    private int mTitle;
    private int mMessage;
    private int mPositiveText;
    private int mNegativeText;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;
    /**
     * Set on the window's decor view each time the dialog shows, in pixels, as
     * View.setMinimumWidth takes them.
     */
    private int mMinWidth;
    private int mMinHeight;

    AlertDialogFragmentBuilder(WSIApp wsiApp, Navigator navigator, int dialogId) {
        super(wsiApp, navigator, dialogId);
    }

    public void setMinSize(int minWidth, int minHeight) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
    }

    public void setTitle(int title) {
        mTitle = title;
    }

    public void setMessage(int message) {
        mMessage = message;
    }

    /**
     * A zero text leaves the button out; a null listener still gives a button that closes the
     * dialog.
     */
    public void setPositiveButton(int text, View.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
    }

    public void setNegativeButton(int text, View.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
    }

    @Override
    protected Dialog doCreateDialog(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(mMessage);
        if (mTitle != 0) {
            builder.setTitle(mTitle);
        }
        // No DialogInterface listener is given here, because bindButton replaces the button's
        // click handler on show, so closing goes through the navigator.
        if (mPositiveText != 0) {
            builder.setPositiveButton(mPositiveText, null);
        }
        if (mNegativeText != 0) {
            builder.setNegativeButton(mNegativeText, null);
        }
        final AlertDialog dialog = builder.create();
        // Runs at each show, when the button views and the window exist.
        dialog.setOnShowListener(d -> {
            bindButton(dialog, DialogInterface.BUTTON_POSITIVE, mPositiveListener);
            bindButton(dialog, DialogInterface.BUTTON_NEGATIVE, mNegativeListener);
            dialog.getWindow().getDecorView().setMinimumWidth(mMinWidth);
            dialog.getWindow().getDecorView().setMinimumHeight(mMinHeight);
        });
        return dialog;
    }

    /**
     * The navigator's dismissDialog both closes the dialog and drops it from its shown dialogs.
     * The listener runs only after that, so it may call showDialog with the same id and get a new
     * dialog.
     */
    private void bindButton(AlertDialog dialog, int which, View.OnClickListener listener) {
        final View button = dialog.getButton(which);
        // Null when the button's text was zero and it was never added.
        if (button != null) {
            button.setOnClickListener(v -> {
                mNavigator.dismissDialog(mDialogId);
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }
    }
}
