/*
 * Runs a FileWebServer on port 8888 as an Android service, started and stopped by intents carrying
 * the actions "action_start" and "action_stop". A successful start sets the static running flag,
 * broadcasts "event_start" and posts notification 8888, whose Cancel button sends "action_stop"
 * back to this service. Stopping reverses these steps with "event_stop" and cancels the
 * notification. A local binder exposes the service instance so a screen in the same process can
 * read its Wi-Fi state and server URL. onDestroy stops the server.
 */
package com.app.resource.webserver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.cloud.util.FileNotifications;

import com.topdev.filemanager.R;

public class AndroidWebService extends Service {
	/**
	 * Static, so the activity can read it directly; it becomes true only after server.start()
	 * returns without throwing.
	 */
	public static boolean running = false;
	private final IBinder binder = new LocalBinder();
	private FileWebServer server;
	
	/**
	 * Uses request code 0 with FLAG_UPDATE_CURRENT, so repeated calls update one shared
	 * PendingIntent instead of creating new ones.
	 */
	private NotificationCompat.Action buildStopAction(String action) {
		Intent intentMyIntentService = new Intent(this, AndroidWebService.class);
		intentMyIntentService.setAction(action);
		PendingIntent pendingIntentMyIntentService = PendingIntent.getService(
				this, 0, intentMyIntentService,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return new NotificationCompat.Action(R.drawable.ic_action_remove,
				getString(R.string.cancel), pendingIntentMyIntentService);
	}
	
	/**
	 * The broadcast carries only an action; receivers registered for "event_start" or "event_stop"
	 * pick it up.
	 */
	private void broadcastEvent(String event) {
		Intent intent = new Intent();
		intent.setAction(event);
		sendBroadcast(intent);
	}
	
	private void cancelNotification() {
		NotificationManager mTrafficNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 8888 is the same id used by notify in showNotification.
		mTrafficNotificationManager.cancel(8888);
	}
	
	private void showNotification() {
		// From O on a notification without a channel is not shown.
		FileNotifications.createChannel(this, "AndroidWebService", getString(R.string.txt_pc_file_transfer), getString(R.string.enter_this_address_in_browser_on_pc));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this, "AndroidWebService");
		builder.setAutoCancel(false);
		builder.setOngoing(true);
		builder.setContentTitle(getString(R.string.enter_this_address_in_browser_on_pc));
		// The body text is the server URL built from the current Wi-Fi IP.
		builder.setContentText(getServerUrl());
		builder.setSmallIcon(R.drawable.ic_cloud_done_white);
		builder.addAction(buildStopAction("action_stop"));
		Intent intent = new Intent(this, AndroidWebServiceActivity.class);
		// FLAG_ONE_SHOT makes the tap-to-open intent usable only once.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		builder.setContentIntent(resultPendingIntent);
		Notification notification = builder.build();
		notification.flags = Notification.FLAG_NO_CLEAR;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(8888, notification);
	}
	
	/**
	 * Returns false if the server is already running or if creating or starting it throws; in the
	 * failure case running stays false and no broadcast or notification is sent.
	 */
	public boolean startServer() {
		if (running) {
			return false;
		}
		try {
			server = new FileWebServer(this, 8888);
			server.start();
			running = true;
			broadcastEvent("event_start");
			showNotification();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false when not running or when there is no server object; otherwise it stops the
	 * server, clears the flag, broadcasts and removes the notification.
	 */
	public boolean stopServer() {
		if (!running) {
			return false;
		}
		if (server != null) {
			server.stop();
			running = false;
			broadcastEvent("event_stop");
			cancelNotification();
			return true;
		}
		return false;
	}
	
	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Destroying the service also shuts down the server and removes its notification.
		stopServer();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		if (intent != null) {
			// The intent must carry an action, because a switch on a null String throws; actions
			// other than the two listed are ignored.
			switch (intent.getAction()) {
				case "action_start":
					startServer();
					break;
				case "action_stop":
					stopServer();
					break;
				
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	public boolean isWifiConnected() {
		
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(WIFI_SERVICE);
		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
		// True only if the active network is available and connected, Wi-Fi is enabled, and the
		// active network's type name is "WIFI".
		if (networkinfo != null && networkinfo.isAvailable()
				&& networkinfo.isConnected() && wifiManager.isWifiEnabled()
				&& networkinfo.getTypeName().equals("WIFI")) {
			return true;
		}
		return false;
	}
	
	public String getServerUrl() {
		WifiManager wm = (WifiManager) getApplicationContext()
				.getSystemService(WIFI_SERVICE);
		int intip = wm.getConnectionInfo().getIpAddress();
		String ip = String.format("%d.%d.%d.%d", (intip & 0xff),
				(intip >> 8 & 0xff), (intip >> 16 & 0xff),
				(intip >> 24 & 0xff));
		return "http://" + ip + ":8888";
	}
	
	/**
	 * Returns the service object itself, so it only works for clients in the same process.
	 */
	public class LocalBinder extends Binder {
		AndroidWebService getService() {
			return AndroidWebService.this;
		}
	}
}
