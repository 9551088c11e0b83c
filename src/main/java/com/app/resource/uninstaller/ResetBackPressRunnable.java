/*
 * Clears a BackKeyListener's press count and pending flag three seconds after the first Back
 * press, so any later press starts over.
 */
package com.app.resource.uninstaller;

class ResetBackPressRunnable implements Runnable {
    final BackKeyListener backKeyListener;

    ResetBackPressRunnable(BackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    @Override
    public void run() {
        backKeyListener.exitPending = false;
        backKeyListener.backPressCount = 0;
    }
}
