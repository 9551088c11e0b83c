// Stand-in for the OneDrive SDK's AsyncMonitor: the handle of a long-running operation (a copy). The
// local drive finishes the operation before handing the monitor out, so the result is already there.
package com.onedrive.sdk.concurrency;

public class AsyncMonitor<T> {
    private final T result;

    public AsyncMonitor(T result) {
        this.result = result;
    }

    /**
     * The interval is ignored; the result is posted once.
     */
    public void pollForResult(long millisBetweenPoll, IProgressCallback<T> callback) {
        DefaultExecutors.performOnForeground(result, callback);
    }
}
