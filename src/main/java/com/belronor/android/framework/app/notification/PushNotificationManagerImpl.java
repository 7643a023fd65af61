/*
 * Posts one system notification for each accepted push. On Android O and later the channel is
 * created before the builder is made, because that builder takes a channel id. Creating a channel
 * that already exists leaves it in place, so this is repeated on each push.
 */
package com.belronor.android.framework.app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belronor.android.framework.app.settings.notification.PushNotificationType;
import com.kdfw.android.weather.R;

/**
 * Posts each push message as a notification: the type's title over the push's "msg" text. A new
 * message replaces the shown one of the same type.
 */
public class PushNotificationManagerImpl implements PushNotificationManager {

    private static final String CHANNEL_ID = "push_notifications";

    private final Context mContext;

    public PushNotificationManagerImpl(Context context) {
        mContext = context;
    }

    @Override
    public void onPushNotificationReceived(Intent intent, PushNotificationType type) {
        final NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's user-visible name comes from the string resource, and its importance
            // is the default level.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.push_notifications_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        final String message = intent.getStringExtra("msg");
        builder.setSmallIcon(R.drawable.ic_push_notification)
                .setContentTitle(mContext.getString(type.getTitleResId()))
                .setContentText(message)
                .setAutoCancel(true);
        // The type's ordinal is the notification id, so reordering the PushNotificationType
        // constants changes which notifications replace each other.
        manager.notify(type.ordinal(), builder.build());
    }
}
