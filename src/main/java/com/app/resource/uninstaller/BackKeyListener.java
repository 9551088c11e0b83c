/*
 * Dialog key listener that closes the app-data dialog only on a second Back press made within
 * three seconds of the first, and shows a toast after the first. backPressCount and exitPending
 * are package-private so that ResetBackPressRunnable can clear them once the delay ends.
 */
package com.app.resource.uninstaller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final UninstallIntentReceiver receiver;
    final Context context;
    int backPressCount;
    boolean exitPending;

    BackKeyListener(UninstallIntentReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
        this.backPressCount = 0;
        this.exitPending = false;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            backPressCount++;
            // each press delivers a down and an up event, so count every second one
            if (backPressCount % 2 == 0) {
                if (exitPending) {
                    dialog.dismiss();
                    // Closing the dialog this way also asks the receiver to stop the observer, as
                    // the dialog buttons do.
                    receiver.stopObserving(context);
                } else {
                    exitPending = true;
                    ToastUtils.showShort(R.string.message_back_again_to_exit);
                    new Handler().postDelayed(new ResetBackPressRunnable(this), 3000);
                }
            }
        }
        // Returning false lets the dialog's own key handling run too. Because the dialog is not
        // cancelable, Back alone does not close it.
        return false;
    }
}
