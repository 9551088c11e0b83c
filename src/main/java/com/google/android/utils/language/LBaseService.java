/*
 * Abstract base for services that, on API 26 and up, move themselves to the foreground on creation
 * and on every start command. The notification comes from mNotificationFactory, or from a default
 * factory with a minimum-importance channel if none is set. Each base context is wrapped by
 * LocaleManager.setLocale, and the locale is re-applied on configuration changes. The instance is
 * registered with BusUtils in onCreate and unregistered in onDestroy, and it leaves the foreground
 * when destroyed or when its task is removed.
 */
package com.google.android.utils.language;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.BusUtils;
import com.google.android.utils.R;

public abstract class LBaseService extends Service {
    /**
     * A subclass may set this before startMyForeground runs; otherwise the default factory is
     * installed on first use and then kept.
     */
    protected MyNotificationFactory mNotificationFactory;

    /**
     * Every method receives the service as its context and is queried on each startMyForeground
     * call, so the values it returns should stay stable across calls.
     */
    protected interface MyNotificationFactory {
        Notification createNotification(Context context);

        int getNotificationId(Context context);

        String getChannelId(Context context);

        String getChannelName(Context context);

        int getChannelImportance(Context context);
    }

    /**
     * stopForeground(true) also removes the notification; any exception is printed and swallowed
     * so teardown goes on.
     */
    private synchronized void closeMyForeground() {
        try {
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onCreate and from every onStartCommand; it shares the instance lock with
     * closeMyForeground, so a start and a stop never interleave.
     */
    private synchronized void startMyForeground() {
        if (this.mNotificationFactory == null) {
            this.mNotificationFactory = new MyNotificationFactory() {
                public String getChannelId(Context context) {
                    return "BackgroundService";
                }

                public String getChannelName(Context context) {
                    return "BackgroundService";
                }

                public int getChannelImportance(Context context) {
                    return NotificationManager.IMPORTANCE_MIN;
                }

                public Notification createNotification(Context context) {
                    // Built on the same channel id that startMyForeground registers, so the
                    // notification posts into that channel.
                    return new NotificationCompat.Builder(context, getChannelId(context))
                            .setSmallIcon(R.drawable.app_icon)
                            .build();
                }

                public int getNotificationId(Context context) {
                    return 1234;
                }
            };
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Registering a channel id that already exists only updates it, so repeating this on
            // every start is allowed.
            NotificationChannel chan = new NotificationChannel(mNotificationFactory.getChannelId(this),
                    mNotificationFactory.getChannelName(this),
                    mNotificationFactory.getChannelImportance(this));
            if (nm != null) {
                nm.createNotificationChannel(chan);
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The fixed id means repeated calls replace the one foreground notification instead of
            // adding another.
            startForeground(this.mNotificationFactory.getNotificationId(this), this.mNotificationFactory.createNotification(this));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleManager.setLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) startMyForeground();

        // Paired with BusUtils.unregister in onDestroy so the bus holds no reference to a
        // destroyed service.
        BusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) closeMyForeground();

        BusUtils.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) startMyForeground();
        // The start mode is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) closeMyForeground();
    }
}
