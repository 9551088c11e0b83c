/*
 * Keeps one static list of pending FileInfo items; each set replaces the previous list, and clear
 * drops it.
 */
package app.cache.store;

import com.app.resource.models.actionfile.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileInfoHolder {
    private static List<FileInfo> pendingFiles;

    public static void setPendingFiles(String userCloudName, List<FileInfo> files) {
        pendingFiles = files;
    }

    public static List<FileInfo> getPendingFiles() {
        // When nothing is held, this returns a fresh empty list that is not stored.
        return pendingFiles == null ? new ArrayList<>() : pendingFiles;
    }

    public static void clearPendingFiles() {
        pendingFiles = null;
    }
}
