/*
 * Lazily creates one shared FileInfoCache on the "default" book; releasing destroys that book and
 * clears the field, so the next get builds a fresh instance.
 */
package app.cache.store;

public class CacheManager {
    private static FileInfoCache defaultCache;

    public static FileInfoCache getDefaultCache() {
        if (defaultCache == null)
            defaultCache = new FileInfoCache("default");
        return defaultCache;
    }

    public static void releaseDefaultCache() {
        if (defaultCache != null) defaultCache.release();
        defaultCache = null;
    }

    public static String buildUrl(String folderUrl, String currentPath) {
        return folderUrl + "://" + currentPath;
    }
}
