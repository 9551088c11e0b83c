/*
 * Posts the task to run after 10000 ms on the Looper of the thread that constructed the timer;
 * cancel removes every pending post of that task.
 */
package app.timer;

import android.os.Handler;

public class TimeoutTimer {
    private Handler handler = new Handler();
    private Runnable task;
    private int delayMillis;

    public TimeoutTimer(Runnable task) {
        this.task = task;
        this.delayMillis = 10000;
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }

    public void schedule() {
        handler.postDelayed(task, delayMillis);
    }
}
