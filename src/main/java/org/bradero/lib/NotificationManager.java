/*
 * Bridges Android notifications and native game code: it schedules local notifications as alarm
 * broadcasts to AlarmReceiver, cancels them, reports whether notifications are enabled, and
 * records which notification opened the activity. onResume and onNewIntent read a local or
 * Firebase push marker from the intent extras into two static fields and remove it.
 * processOpeningNotification then hands the type and id to nativeOnOpenNotification. The static
 * wrappers at the end route calls through a lazily created singleton, and most methods need
 * GF2Activity.mainActivity to hold a live activity.
 */
package org.bradero.lib;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import com.bradero.game.AlarmReceiver;
import com.bradero.game.R;

public class NotificationManager{

	/**
	 * Shared singleton, created on first use by Instance; all other state is static too, so every
	 * instance sees the same values.
	 */
	static private NotificationManager m_Instance = null;
	
	/**
	 * Stays null until the first intent is seen, and onNewIntent uses that to skip extra parsing
	 * for that first intent.
	 */
	static private Intent m_currentIntent = null;
	/**
	 * An empty type or id means no opening notification is pending.
	 */
	static private String m_openingNotificationType = "";
	static private String m_openingNotificationId = "";
	
	NotificationManager()
	{
		// Only the first constructed instance becomes the singleton; later direct constructions
		// never replace it.
		if (m_Instance == null){
			m_Instance = this;
		}
	}

	private static GF2Activity getActivity() {
		return GF2Activity.mainActivity.get();
	}
	
	public static NotificationManager Instance(){
		if (m_Instance == null){
			m_Instance = new NotificationManager();
		}
		return m_Instance;
	}
	
	public void onNewIntent(Intent intent) {
		if (intent == null){
			return;
		}
		
		// If m_currentIntent is null, this is the first intent and no notification needs handling
		if (m_currentIntent != null){
			// Cleared first so that a new intent without a marker does not report the previous
			// notification again.
			m_openingNotificationType = "";
			m_openingNotificationId = "";
			Bundle data = intent.getExtras();
			if (data != null) {
				// The local marker is checked first, so if both markers are present only the local
				// one is reported and the push extra stays on the intent.
				if (data.containsKey(AlarmReceiver.OPENED_FROM_LOCAL_NOTIFICATION)){
					m_openingNotificationType = "localNotification";
					m_openingNotificationId = data.getString(AlarmReceiver.OPENED_FROM_LOCAL_NOTIFICATION);
					// Removing the marker keeps a later read of the same intent from reporting the
					// notification twice.
					intent.removeExtra(AlarmReceiver.OPENED_FROM_LOCAL_NOTIFICATION);
				} else if (data.containsKey(AlarmReceiver.OPENED_FROM_FIREBASE_PUSH)){
					m_openingNotificationType = "firebaseNotification";
					m_openingNotificationId = data.getString(AlarmReceiver.OPENED_FROM_FIREBASE_PUSH);
					intent.removeExtra(AlarmReceiver.OPENED_FROM_FIREBASE_PUSH);
				}
			}
			// The id is cleared by this call, but the type is left set; the next read resets both.
			processOpeningNotification();
		}

		m_currentIntent = intent;
	}
	
	public void onResume() {
		
		// reset the m_openingNotificationType and m_openingNotificationId
		m_openingNotificationType = "";
		m_openingNotificationId = "";
		
		Intent intent = GF2Activity.mainActivity.get().getIntent();
		
		Bundle data = intent.getExtras();
		if (data != null) {
			if (data.containsKey(AlarmReceiver.OPENED_FROM_LOCAL_NOTIFICATION)){
				m_openingNotificationType = "localNotification";
				m_openingNotificationId = data.getString(AlarmReceiver.OPENED_FROM_LOCAL_NOTIFICATION);
				intent.removeExtra(AlarmReceiver.OPENED_FROM_LOCAL_NOTIFICATION);
			} else if (data.containsKey(AlarmReceiver.OPENED_FROM_FIREBASE_PUSH)){
				m_openingNotificationType = "firebaseNotification";
				m_openingNotificationId = data.getString(AlarmReceiver.OPENED_FROM_FIREBASE_PUSH);
				intent.removeExtra(AlarmReceiver.OPENED_FROM_FIREBASE_PUSH);
			}
		}

		// Recording the intent here means the next onNewIntent call will parse its extras.
		// onResume itself does not notify native code, so processOpeningNotification must be
		// called separately.
		m_currentIntent = intent;
	}
	
	
	/**
	 * Returns true only when both type and id are non-empty. Clearing just the id stops a repeat:
	 * after ("localNotification", "7") is sent once, a second call sees an empty id and returns
	 * false.
	 */
	public static boolean processOpeningNotification(){
		boolean open = false;
		if (m_openingNotificationId != null &&
			m_openingNotificationType != null &&
			!m_openingNotificationId.isEmpty() &&
			!m_openingNotificationType.isEmpty()) {
			nativeOnOpenNotification(m_openingNotificationType, m_openingNotificationId);
			m_openingNotificationId = "";
			open = true;
		}
		return open;
	}
	
	private boolean areNotificationsEnabled() {
		return NotificationManagerCompat.from(GF2Activity.mainActivity.get()).areNotificationsEnabled();
	}


	public void unscheduleAllLocalNotifications() {
		Log.d("DW", "unscheduleAllLocalNotifications init");
		AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		// Rebuilds the PendingIntent for request codes 0 to 29. Extras are ignored when matching,
		// so this reaches only alarms scheduled with a notifIdInt in that range.
		for (int i = 0; i < 30; ++i) {
		Intent updateServiceIntent = new Intent(getActivity(), AlarmReceiver.class);
		PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(getActivity(), i,
			updateServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				// Cancel alarms
				am.cancel(pendingUpdateIntent);
				pendingUpdateIntent.cancel();
			} catch (Exception e) {
				Log.e("DW", "AlarmManager update was not canceled. " + e.toString());
			}
		}
		// Also removes notifications already shown, not just pending alarms.
		android.app.NotificationManager notifManager = (android.app.NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.cancelAll();
		Log.d("DW", "unscheduleAllLocalNotifications end");
	}

	public void scheduleLocalNotification(int notifIdInt, String notifId, float notifTime, String notifText) {
		Intent notificationIntent = new Intent(getActivity(), AlarmReceiver.class);
		Notification notification = getNotification(notifText);
		notificationIntent.putExtra(AlarmReceiver.NOTIFICATION_BUNDLEID, "com.bradero.deliciousdinercooking");
		notificationIntent.putExtra(AlarmReceiver.NOTIFICATION_ID_INT, notifIdInt);
		notificationIntent.putExtra(AlarmReceiver.NOTIFICATION_ID, notifId);
		notificationIntent.putExtra(AlarmReceiver.NOTIFICATION, notification);
		// notifIdInt is the request code, so scheduling the same id again replaces the earlier
		// alarm, and FLAG_UPDATE_CURRENT swaps in the new extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), notifIdInt, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		// The delay counts from boot-relative time, including sleep, and wakes the device.
		// notifTime 2.5 becomes 2500 ms, and fractions of a millisecond are truncated.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (long) (notifTime * 1000L), pendingIntent);
		Log.v("DW", "scheduleLocalNotification -> Alarm already set!!!");
	}


	@SuppressLint({"HandlerLeak", "InlinedApi"})
	private Notification getNotification(String content) {
		// Runs before each build so the channel exists on API 26+ before the notification names
		// it.
		createNotificationChannel();
		Notification.Builder builder = new Notification.Builder(getActivity());
		builder.setContentTitle("Delicious");
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setAutoCancel(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Must match the id registered in createNotificationChannel.
			builder.setChannelId("DW_channel_id");
		}
		return builder.build();
	}

	private void createNotificationChannel() {
		// Create the NotificationChannel, only on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = GF2Activity.mainActivity.get().getString(R.string.notificantion_channel_general_name);
			String description = GF2Activity.mainActivity.get().getString(R.string.notificantion_channel_general_description);
			int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel("DW_channel_id", name, importance);
			channel.setDescription(description);
			// Register the channel with the system
			android.app.NotificationManager notificationManager = getActivity().getSystemService(android.app.NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}
	
	
	
	
	public static boolean areNotificationsEnabledStatic() {
		return NotificationManager.Instance().areNotificationsEnabled();
	}
	public static void unscheduleAllLocalNotificationsStatic() {
		NotificationManager.Instance().unscheduleAllLocalNotifications();
	}
	public static void scheduleLocalNotificationStatic(int notifIdInt, String notifId, float notifTime, String notifText) {
		NotificationManager.Instance().scheduleLocalNotification(notifIdInt, notifId, notifTime, notifText);
	}
	public static boolean processOpeningNotificationStatic(){
		// Creates the singleton if needed before the static check runs.
		NotificationManager.Instance();
		return NotificationManager.processOpeningNotification();
	}
	
	
	
    // native interface
    protected static native void nativeOnOpenNotification(String notificationType, String notificationId);


	
	
}
