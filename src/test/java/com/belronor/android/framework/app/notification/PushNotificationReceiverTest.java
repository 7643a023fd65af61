/*
 * Sends four push broadcasts, then checks which alerts the app keeps and which pushes raise
 * notifications.
 */
package com.belronor.android.framework.app.notification;

import static com.belronor.android.test.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiverTest {

    /**
     * Broadcasts the push action with its extras, then idles the main looper so the receiver has
     * handled it before the caller asserts.
     */
    private static void push(String type, String message, String locationId, String alerts) {
        app().sendBroadcast(new Intent("wsi.intent.action.framework.app.PUSH_NOTIFICATION").putExtra("typ", type)
                .putExtra("msg", message).putExtra("locAlias", locationId).putExtra("alerts", alerts));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesForHomeOrNoLocationKeepTheirAlertsAndKnownTypesNotify() {
        // Expected outcome of these four: the first and second pushes keep their alerts, the first
        // as its two newline-separated lines with no entry for the trailing newline. The Portland
        // push keeps none, and the last has no alerts. The "alert" push for USTX0327 and the
        // "news" push are the two that notify, in that order.
        push("alert", "Tornado warning for Dallas County", "USTX0327", "Tornado Warning until 5 PM\nFlood Watch\n");
        push("unknown", "Check the forecast", null, "Heat Advisory");
        push("alert", "Wind advisory in Portland", "USOR0275", "Wind Advisory");
        push("news", "Storm season outlook", "", null);

        assertEquals("[Tornado Warning until 5 PM, Flood Watch, Heat Advisory]", app().getWeatherAlertPushInfos().toString());
        final List<Notification> notifications =
                shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, notifications.size());
        assertEquals("Weather alert", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tornado warning for Dallas County", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Storm season outlook", notifications.get(1).extras.getString(Notification.EXTRA_TEXT));
    }
}
