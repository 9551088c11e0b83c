// Stand-in for the OneDrive SDK's DefaultExecutors: work runs on a background pool, callbacks on the
// main thread.
package com.onedrive.sdk.concurrency;

import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.core.ClientException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultExecutors {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    private static Handler main;

    private static synchronized Handler main() {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        return main;
    }

    public static void performOnBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public static <Result> void performOnForeground(final Result result, final ICallback<Result> callback) {
        if (callback != null) {
            main().post(() -> callback.success(result));
        }
    }

    public static <Result> void performOnForeground(final ClientException ex, final ICallback<Result> callback) {
        if (callback != null) {
            main().post(() -> callback.failure(ex));
        }
    }

    public static <Result> void performOnForeground(final long progress, final long max, final IProgressCallback<Result> callback) {
        if (callback != null) {
            main().post(() -> callback.progress(progress, max));
        }
    }
}
