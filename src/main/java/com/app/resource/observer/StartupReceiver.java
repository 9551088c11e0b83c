package com.app.resource.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receiver for start up.<br/>
 * Check if the Observer is disabled or not, if not start ObserverService.
 * <p/>
 */

public class StartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // only start the service in low version (< OREO)
        boolean start = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
        // Nothing happens from Android O on, where the service runs in the foreground from
        // onCreate.
        if (start) {
            ObserverService.startObserverIfEnabled(context);
        }
    }
}
