package com.belronor.android.framework.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belronor.android.framework.app.rss.WSIAppMrssSettings;

/**
 * Schedules the app's background data updates. START_MRSS_DATA_UPDATES fetches the MRSS feeds
 * now and arms an alarm that fetches them again each MRSS polling interval; STOP_MRSS_DATA_UPDATES cancels
 * it. The providers' *_DATA_UPDATED reports need no action here.
 */
public class WSIAppDataUpdatesSchedulerReceiver extends BroadcastReceiver {

    static final String ACTION_START_MRSS_DATA_UPDATES = "wsi.intent.action.framework.app.START_MRSS_DATA_UPDATES";
    static final String ACTION_STOP_MRSS_DATA_UPDATES = "wsi.intent.action.framework.app.STOP_MRSS_DATA_UPDATES";
    static final String ACTION_UPDATE_MRSS_DATA = "wsi.intent.action.framework.app.UPDATE_MRSS_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        final WSIApp app = (WSIApp) context.getApplicationContext();
        final WSIAppMrssSettings mrssSettings = app.getSettingsManager().getSettings(WSIAppMrssSettings.class);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent updateIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, getClass()).setAction(ACTION_UPDATE_MRSS_DATA), 0);

        if (ACTION_START_MRSS_DATA_UPDATES.equals(intent.getAction())) {
            final long interval = mrssSettings.getMrssVideosPolling().getPollingIntervalInMilliseconds();
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
                    interval, updateIntent);
            app.getMRSSDataProvider().updateRssData();
        } else if (ACTION_UPDATE_MRSS_DATA.equals(intent.getAction())) {
            if (mrssSettings.isMRSSDataUpdatesEnabled()) {
                // The feeds of the last alarm are a little younger than the interval now, and a
                // running provider would answer from them: a stopped one fetches.
                app.getMRSSDataProvider().stop();
                app.getMRSSDataProvider().updateRssData();
            }
        } else if (ACTION_STOP_MRSS_DATA_UPDATES.equals(intent.getAction())) {
            alarmManager.cancel(updateIntent);
            app.getMRSSDataProvider().stop();
        }
    }
}
