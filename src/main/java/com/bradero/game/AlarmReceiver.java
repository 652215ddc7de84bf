/*
 * Takes a broadcast that carries a ready-built Notification and posts it. The int id in the
 * broadcast serves as both the PendingIntent request code and the notification id, so a later
 * broadcast with the same id replaces the earlier notification and its open intent. The string id
 * goes to GF2Activity under OPENED_FROM_LOCAL_NOTIFICATION.
 */
package com.bradero.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.bradero.lib.GF2Activity;

/**
 * Fired by the alarms NotificationManager schedules: posts the notification it carries, whose
 * content intent opens the game with the notification's id.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Intent extra keys. The receiver reads NOTIFICATION, NOTIFICATION_ID_INT and NOTIFICATION_ID
     * from the broadcast, and writes OPENED_FROM_LOCAL_NOTIFICATION into the open intent.
     */
    public static final String OPENED_FROM_LOCAL_NOTIFICATION = "opened_from_local_notification";
    public static final String OPENED_FROM_FIREBASE_PUSH = "opened_from_firebase_push";
    public static final String NOTIFICATION_BUNDLEID = "notification_bundleid";
    public static final String NOTIFICATION_ID_INT = "notification_id_int";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A broadcast without a notification extra posts nothing.
        if (notification == null) {
            return;
        }
        // A missing int id defaults to 0, so all such broadcasts share one slot and replace one
        // another.
        int notificationIdInt = intent.getIntExtra(NOTIFICATION_ID_INT, 0);
        Intent openIntent = new Intent(context, GF2Activity.class);
        // NEW_TASK is needed because the activity is started from a receiver context. SINGLE_TOP
        // reuses a GF2Activity already at the top of its task.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openIntent.putExtra(OPENED_FROM_LOCAL_NOTIFICATION, intent.getStringExtra(NOTIFICATION_ID));
        // This overwrites any content intent the notification already had. FLAG_UPDATE_CURRENT
        // makes an existing pending intent with the same request code take this intent's extras.
        // FLAG_IMMUTABLE stops whoever fires it from changing them.
        notification.contentIntent = PendingIntent.getActivity(context, notificationIdInt, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationIdInt, notification);
    }
}
