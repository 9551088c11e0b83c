/*
 * Offers one process-wide instance whose Executors object hands out a callback Executor. Each task
 * given to that executor is posted to a Handler on the main looper, so it runs later on the main
 * thread, in the order posted.
 */
package app.net.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The executors of the network helpers; callbacks run on the main thread.
 */
public class NetworkExecutor {
    private static final NetworkExecutor INSTANCE = new NetworkExecutor();
    private final Executors executors = new Executors();

    public static NetworkExecutor getInstance() {
        return INSTANCE;
    }

    public Executors getExecutors() {
        return executors;
    }

    public static class Executors {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public Executor getCallbackExecutor() {
            return handler::post;
        }
    }
}
