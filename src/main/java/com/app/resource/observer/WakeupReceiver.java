package com.app.resource.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts the observer service on older Android versions.
 */

public class WakeupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // on lower android version
        boolean start = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
        // Only acts below Android O, where the service has no foreground notification.
        if (start) {
            ObserverService.startObserverIfEnabled(context);
        }
    }
}
