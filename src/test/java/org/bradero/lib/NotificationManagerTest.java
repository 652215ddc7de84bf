/*
 * Checks NotificationManager's static helpers against Robolectric's alarm and notification
 * services and against the native callbacks recorded by Engine. No test waits for an alarm:
 * scheduleAndFire and the first test hand the alarm's saved intent straight to
 * AlarmReceiver.onReceive, and the notification is then found under the same integer id that was
 * scheduled. The opening tests check that a launch or new intent from a notification or push
 * reaches the native side exactly once.
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bradero.game.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Device;
import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private android.app.NotificationManager notifications() {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Schedules a notification and lets its alarm fire; returns what the phone shows. */
    private Notification scheduleAndFire(int idInt, String id, String text) {
        // The delay is in seconds, so 2.9 becomes an alarm 2900 ms ahead, as the next test checks.
        NotificationManager.scheduleLocalNotificationStatic(idInt, id, 2.9f, text);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        new AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        return shadowOf(notifications()).getNotification(idInt);
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFires() {
        Device.launch();
        // Robolectric's clock stands still between these lines, so the trigger time can be
        // compared exactly.
        long before = SystemClock.elapsedRealtime();

        NotificationManager.scheduleLocalNotificationStatic(3, "daily_reward", 2.9f, "Your daily reward is waiting!");

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(before + 2900, alarm.getTriggerAtMs());
        new AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        Notification posted = shadowOf(notifications()).getNotification(3);
        assertEquals("DW_channel_id", posted.getChannelId());
        assertEquals("Your daily reward is waiting!", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void openingTheGameFromANotificationReportsItOnce() {
        ActivityController<GF2Activity> game = Device.launch(new Intent(Intent.ACTION_MAIN));
        // The content intent of the posted notification is what a tap would deliver to the running
        // game.
        Intent open = shadowOf(scheduleAndFire(4, "chef_returns", "The chef is back!").contentIntent).getSavedIntent();
        Engine.reset();

        game.newIntent(open);
        // Once the pause-resume cycle ends, the opening has already been reported, so the static
        // check afterwards finds nothing left and returns false.
        game.pause().resume();

        assertFalse(NotificationManager.processOpeningNotificationStatic());
        assertEquals(Collections.singletonList(Arrays.asList("localNotification", "chef_returns")), Engine.calls("nativeOnOpenNotification"));
    }

    @Test
    public void startingFromAPushReportsAFirebaseNotification() {
        Device.launch(new Intent(Intent.ACTION_MAIN).putExtra(AlarmReceiver.OPENED_FROM_FIREBASE_PUSH, "spring_sale"));

        // The first check reports the push and returns true, and the second returns false, so one
        // launch is reported only once.
        assertTrue(NotificationManager.processOpeningNotificationStatic());
        assertFalse(NotificationManager.processOpeningNotificationStatic());

        assertEquals(Collections.singletonList(Arrays.asList("firebaseNotification", "spring_sale")), Engine.calls("nativeOnOpenNotification"));
    }

    @Test
    public void unscheduleCancelsAlarmsAndPostedNotifications() {
        Device.launch();
        scheduleAndFire(5, "posted", "Posted");
        // One notification is already posted and one alarm is still a minute away, so the
        // unschedule call must clear both kinds.
        NotificationManager.scheduleLocalNotificationStatic(6, "pending", 60, "Pending");

        NotificationManager.unscheduleAllLocalNotificationsStatic();

        List<ShadowAlarmManager.ScheduledAlarm> left = shadowOf(alarms()).getScheduledAlarms();
        assertTrue(left.isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void disabledNotificationsReadFalse() {
        Device.launch();
        // Robolectric starts with notifications enabled; the method follows the service's current
        // setting, as the change below shows.
        assertTrue(NotificationManager.areNotificationsEnabledStatic());

        shadowOf(notifications()).setNotificationsEnabled(false);

        assertFalse(NotificationManager.areNotificationsEnabledStatic());
    }
}
