package com.qk.plugin.customservice.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The notification for a chat message that arrives while the app is in the background. A tap
 * opens the package (the app itself for ChatActivity's messages).
 */
public class QKNotification {

    private static final String TAG = "qk.cs";
    private static final String CHANNEL_ID = "qk_custom_service";
    private static final String CHANNEL_NAME = "客服消息";

    /**
     * Posts title and content under the notification id given by the page (one per id, so a newer
     * message with the same id replaces the older). An http(s) icon is fetched first, on a
     * background thread, and shown as the large icon.
     */
    public static void notify(final Context context, final String packageName, final String title,
                              final String content, final String icon, final String id) {
        // The application context keeps the background thread from holding an activity.
        final Context appContext = context.getApplicationContext();
        // Only icons whose address starts with "http" are fetched. Anything else is posted without
        // a large icon.
        if (!TextUtils.isEmpty(icon) && icon.startsWith("http")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The notification is posted from the background thread once the fetch ends,
                    // with a null icon if it failed.
                    show(appContext, packageName, title, content, loadIcon(icon), id);
                }
            }).start();
        } else {
            show(appContext, packageName, title, content, null, id);
        }
    }

    private static void show(Context context, String packageName, String title, String content,
                             Bitmap largeIcon, String id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8 on. Creating the same id again leaves the existing channel
        // in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        int notificationId = notificationId(id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            // The request code is the notification id, so each id has its own pending intent.
            // FLAG_UPDATE_CURRENT refreshes an existing one.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE exists from API 23. Android 12 requires a mutability flag.
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, launch, flags));
        }
        manager.notify(notificationId, builder.build());
        Log.d(TAG, "notify " + notificationId + ": " + title);
    }

    private static int notificationId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            // "42" gives 42, a non-numeric id gives its hash, and null (which parseInt rejects)
            // gives 0.
            return id == null ? 0 : id.hashCode();
        }
    }

    private static Bitmap loadIcon(String icon) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(icon).openConnection();
            // The 5-second limits mean a slow server delays only this one notification.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            try {
                // null when the data is not an image. The notification then has no large icon.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "notification icon " + icon + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
