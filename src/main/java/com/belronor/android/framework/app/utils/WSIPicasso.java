package com.belronor.android.framework.app.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The app's access to Picasso, which loads and caches the images of its lists: one Picasso per
 * application. Picasso's own singleton stays bound to the first application of the process, whose
 * threads are gone once the host builds the application anew, as Robolectric does for each run.
 */
public final class WSIPicasso {

    private static Picasso sPicasso;
    private static Context sApplication;

    private WSIPicasso() {
    }

    public static synchronized Picasso with(Context context) {
        final Context application = context.getApplicationContext();
        if (application != sApplication) {
            sPicasso = new Picasso.Builder(application).build();
            sApplication = application;
        }
        return sPicasso;
    }
}
