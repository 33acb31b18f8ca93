/*
 * Robolectric tests that call MyFirebaseMessagingService directly, covering two paths. onNewToken
 * should store the token in shared preferences, and onMessageReceived should turn a data message
 * into a notification. deliver() builds that message, with the JSON held under the single key
 * "data", and returns the intent saved inside the notification it posts. The notification tests
 * call employee() before delivering. The last test fakes the ActivityManager process list to check
 * when the service also sends a local broadcast.
 */
package com.solnemex.employeeapp.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.google.firebase.messaging.RemoteMessage;
import com.solnemex.employeeapp.JobTest;
import com.solnemex.employeeapp.activity.BookingActivity;
import com.solnemex.employeeapp.activity.ConfigureFacilityActivity;
import com.solnemex.employeeapp.activity.EventActivity;
import com.solnemex.employeeapp.activity.LoginActivity;
import com.solnemex.employeeapp.activity.ViewNoticeActivity;
import com.solnemex.employeeapp.activity.ViewPoll;
import com.solnemex.employeeapp.utils.Config;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 15: push messages through the real Firebase classes. */
public class PushMessageJobTest extends JobTest {
    /**
     * Looked up again on each call; shadowOf on the result exposes the notifications posted so
     * far.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message (one key "data" holding the JSON) and returns the intent its notification opens. */
    public static Intent deliver(String status, String senderType, String visitorId, String imageUrl) throws Exception {
        // Cleared first so that index 0 of getAllNotifications below is the notification this call
        // posted, not one left by an earlier delivery in the same test.
        notifications().cancelAll();
        // visitor_id carries the screen name the tests route on, and message is "Message for "
        // plus that name, which later assertions compare against.
        JSONObject data = new JSONObject().put("title", "Title").put("sender_id", "E002").put("sender_type", senderType)
                .put("visitor_id", visitorId).put("message", "Message for " + visitorId).put("status", status)
                .put("image_url", imageUrl).put("timestamp", "now").put("uniqueId", "7")
                .put("is_background", false).put("payload", new JSONObject());
        Bundle bundle = new Bundle();
        bundle.putString("data", data.toString());
        // setupService creates the service through Robolectric; onMessageReceived then runs
        // synchronously on the test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Null when nothing was posted; otherwise the intent saved inside the first notification's
        // PendingIntent.
        return posted.isEmpty() ? null : shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    @Test public void newTokenIsStoredWhereLogInReadsIt() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        // The empty default means a missing value fails as "" rather than as null.
        assertEquals("token-42", RuntimeEnvironment.getApplication().getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE)
                .getString(Config.regId, ""));
    }

    @Test public void dataMessageNotifiesWithTheScreenItsVisitorIdNames() throws Exception {
        employee();
        // Each row holds the visitor_id to send, the activity expected to open and the expected
        // viewpager_position. A -1 matches the default given to getIntExtra, so those rows also
        // pass when the extra is absent.
        Object[][] screens = {{"Notice", ViewNoticeActivity.class, -1}, {"Poll", ViewPoll.class, -1},
                {"Event", EventActivity.class, -1}, {"Facility", BookingActivity.class, 1},
                {"booking_permission", ConfigureFacilityActivity.class, 0}};
        for (Object[] s : screens) {
            Intent open = deliver("Other", "Employee", (String) s[0], "");
            assertEquals(s[0] + " opens", ((Class<?>) s[1]).getName(), open.getComponent().getClassName());
            assertEquals(s[0] + " tab", s[2], open.getIntExtra("viewpager_position", -1));
        }
        // Because deliver cancels everything first, the only notification left is the one from the
        // last row, booking_permission.
        assertEquals("Message for booking_permission", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test public void otherMessageNamingNoScreenStillNotifiesAndOpensTheApp() throws Exception {
        employee();
        // Each pair is a sender_type and a visitor_id: a known screen name from an Admin sender,
        // then an unknown name from an Employee. Both are expected to open LoginActivity with the
        // message as an extra.
        for (String[] m : new String[][]{{"Admin", "Notice"}, {"Employee", "Holiday"}}) {
            Intent open = deliver("Other", m[0], m[1], "");
            assertEquals(m[0] + " " + m[1] + " opens", LoginActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("Message for " + m[1], open.getStringExtra("message"));
        }
    }

    @Test public void foregroundAppAlsoGetsTheLocalBroadcast() throws Exception {
        employee();
        List<String> heard = new ArrayList<>();
        // Records the message extra of every Config.PUSH_NOTIFICATION broadcast, in arrival order.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { heard.add(intent.getStringExtra("message")); }
        }, new IntentFilter(Config.PUSH_NOTIFICATION));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // A single running process named after the app's package, marked foreground, so the
        // service sees the app as in front.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[]{pkg});
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
        assertEquals(ViewNoticeActivity.class.getName(), deliver("Other", "Employee", "Notice", "").getComponent().getClassName());
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // heard is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Message for Notice"), heard);

        // With the process marked cached, a notification is still expected, but heard must stay at
        // one entry, meaning no second broadcast was sent.
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertEquals(EventActivity.class.getName(), deliver("Other", "Employee", "Event", "").getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
    }
}
