package com.app.resource.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.blankj.utilcode.util.ServiceUtils;

/**
 * Starts the observer service on older Android versions when it is not running yet.
 */

public class LockScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // check if service is running or not.
        // if service has not started yet, start it manually
        boolean start = !ServiceUtils.isServiceRunning(ObserverService.class) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
        if (start) {
			ObserverService.startObserverIfEnabled(context);
        }
    }
}
