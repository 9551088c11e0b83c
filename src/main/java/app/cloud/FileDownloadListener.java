/*
 * Callback pair for a download: the downloaded file on success, the exception on failure.
 */
package app.cloud;

import java.io.File;

public interface FileDownloadListener {
    void onFileDownloaded(File file);
    void onError(Exception e);
}
