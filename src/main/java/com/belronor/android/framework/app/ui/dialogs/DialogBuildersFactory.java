/*
 * Creates alert dialog builders for code outside this package, because the builder's constructor
 * is package-private; each call returns a new builder for the given id.
 */
package com.belronor.android.framework.app.ui.dialogs;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;

public final class DialogBuildersFactory {

    private DialogBuildersFactory() {
    }

    public static AlertDialogFragmentBuilder createAlertDialogFragmentBuilder(WSIApp wsiApp, Navigator navigator, int dialogId) {
        return new AlertDialogFragmentBuilder(wsiApp, navigator, dialogId);
    }
}
