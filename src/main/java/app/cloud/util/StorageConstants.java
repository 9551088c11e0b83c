/*
 * Shared constants: the names of the standard top-level storage folders and the kinds of file
 * operation.
 */
package app.cloud.util;

public interface StorageConstants {

    public static final String[] standardFolders = {
            "Alarms", "Android", "DCIM", "Download", "media", "Movies",
            "Music", "Pictures", "Podcasts", "Ringtones"
    };

    public enum FileOperation {
        COPY, DELETE, RENAME, ZIP, EXTRACT, CREATE_FOLDER, CREATE_FILE
    }

}
