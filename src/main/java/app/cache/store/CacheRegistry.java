/*
 * Maps a provider name to one of five static ListCache instances, each bound to its own Paper
 * book. Unknown names fall through to the "default" book, the same book CacheManager's
 * FileInfoCache uses. All five are built together on the first getCache or releaseCache call and
 * then reused.
 */
package app.cache.store;

import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.models.onedrive.FileOneDrive;
import com.box.androidsdk.content.models.BoxItem;
import com.dropbox.core.v2.files.Metadata;
import com.google.api.services.drive.model.File;

public class CacheRegistry {
    private static ListCache<File> googleDriveCache;
    private static ListCache<Metadata> dropboxCache;
    private static ListCache<FileOneDrive> oneDriveCache;
    private static ListCache<BoxItem> boxCache;
    private static ListCache<FileInfo> defaultCache;

    /**
     * Set once and never cleared: release empties a book, but the same cache object keeps being
     * returned afterwards.
     */
    private static boolean initialized;

    public static void releaseCache(String cacheName){
        // Makes sure the fields are non-null before releasing; for example, releaseCache("BOX") as
        // the very first call builds all five caches, then destroys only the BOX book.
        if(!initialized) getCache(cacheName);

        // A null name throws NullPointerException here, because switching on a null String does.
        switch (cacheName){
            case "GOOGLE_DRIVE":
                googleDriveCache.release();
                break;

            case "DROPBOX":
                dropboxCache.release();
                break;

            case "ONE_DRIVE":
                oneDriveCache.release();
                break;

            case "BOX":
                boxCache.release();
                break;

            default:
                defaultCache.release();
                break;
        }
    }

    //creates all caches on first use and returns the one for the given name
    public static ListCache getCache(String cacheName){
        if(!initialized) {
            googleDriveCache = new PaperCache<>("GOOGLE_DRIVE");
            dropboxCache = new PaperCache<>("DROPBOX");
            oneDriveCache = new PaperCache<>("ONE_DRIVE");
            boxCache = new BoxCache();
            defaultCache = new PaperCache<>("default");
            initialized = true;
        }

        switch (cacheName){
            case "GOOGLE_DRIVE":
                return googleDriveCache;

            case "DROPBOX":
                return dropboxCache;

            case "ONE_DRIVE":
                return oneDriveCache;

            case "BOX":
                return boxCache;

            default:
                return defaultCache;
        }
    }
}
