package com.belronor.android.framework.app.notification;

import android.content.Intent;

import com.belronor.android.framework.app.settings.notification.PushNotificationType;

/**
 * Shows the push messages that PushNotificationReceiver accepts.
 */
public interface PushNotificationManager {

    void onPushNotificationReceived(Intent intent, PushNotificationType type);
}
