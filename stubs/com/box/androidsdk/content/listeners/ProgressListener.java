// Stand-in for the Box Android SDK's ProgressListener: told how many bytes of a transfer are done.
package com.box.androidsdk.content.listeners;

public interface ProgressListener {
    void onProgressChanged(long numBytes, long totalBytes);
}
