/*
 * A single callback for transfer progress, given three byte counts as longs and a done flag.
 */
package app.net.interfaces;

/**
 * Told how far a network transfer has got: bytes read so far, bytes expected, the total size and
 * whether the transfer is done.
 */
public interface ProgressListener2 {
    void onProgress(long bytesRead, long totalBytes, long totalSize, boolean done);
}
