/*
 * Posts incoming push messages as system notifications. The public showNotificationMessage
 * variants pass only the title, message and intent on to show(). The variant that takes imageUrl
 * first fetches that picture through loadPicture(). show() keys both the PendingIntent and the
 * notification to the current time, creates the channel on Android O and later, and posts.
 * isAppIsInBackground works on its own, from the running processes.
 */
package com.solnemex.employeeapp.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.solnemex.employeeapp.activity.ViewVisitorActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Posts the push messages as notifications; tapping one sends the given intent.
 */
public class NotificationUtils {

    /**
     * Every notification uses this channel id. Creating a channel that already exists with this id
     * leaves it in place, so show() can create it before each post.
     */
    private static final String CHANNEL_ID = "employee_app";
    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * False only while one of the app's processes is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; then no foreground process is found and the
        // method returns true.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process counts only if it is in the foreground and its package list includes
                // this app's package.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null && Arrays.asList(process.pkgList).contains(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Posts the title and message with no picture; tapping the notification sends intent.
     */
    public void showNotificationMessage(String title, String message, String sender_id, String sender_type, String visitor_id, String timestamp, Intent intent, String status, String uniqueId) {
        show(title, message, intent, null);
    }

    /**
     * Same as above, but when the picture at imageUrl loads, it is shown in the expanded
     * big-picture style.
     */
    public void showNotificationMessage(String title, String message, String sender_id, String sender_type, String visitor_id, String timestamp, Intent intent, String imageUrl, String status, String uniqueId) {
        show(title, message, intent, loadPicture(imageUrl));
    }

    public void showNotificationMessageOther(String title, String message, String sender_id, String sender_type, String timestamp, Intent intent, String status, String uniqueId) {
        show(title, message, intent, null);
    }

    private void show(String title, String message, Intent intent, Bitmap picture) {
        ComponentName target = intent.getComponent();
        if (target != null && target.getClassName().equals(ViewVisitorActivity.class.getName())) {
            // Without CLEAR_TASK and with SINGLE_TOP an open visitor screen gets the intent in
            // onNewIntent, which shows the visitor's action dialog.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // The millisecond clock, cut to an int, is both the request code and the notification id.
        // Each post therefore gets its own PendingIntent and notification instead of replacing the
        // last one. For example, two messages one second apart get ids 1000 apart.
        int id = (int) System.currentTimeMillis();
        // Android 12 and later require a mutability flag on each PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras if the same request code comes up again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; earlier versions ignore the channel id given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        }
        manager.notify(id, builder.build());
    }

    /**
     * Messages arrive on a background thread, where Glide can fetch the picture synchronously;
     * on the main thread, or when the fetch fails, the notification goes without it.
     */
    private Bitmap loadPicture(String imageUrl) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        try {
            // submit().get() blocks this thread until Glide decodes the bitmap or fails, and a
            // failure is caught just below.
            return Glide.with(context).asBitmap().load(imageUrl).submit().get();
        } catch (Exception e) {
            return null;
        }
    }
}
