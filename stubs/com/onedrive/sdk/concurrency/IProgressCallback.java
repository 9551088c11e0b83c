// Stand-in for the OneDrive SDK's IProgressCallback: a callback also told how far a transfer is.
package com.onedrive.sdk.concurrency;

public interface IProgressCallback<Result> extends ICallback<Result> {
    void progress(long current, long max);
}
