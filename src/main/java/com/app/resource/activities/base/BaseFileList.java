/*
 * Runs a subclass's fetchFiles and routes the result to a callback through one guarded path. load
 * tags each call with a new loadCount id, and the cache read, the background fetch and the
 * main-thread hand-off all check that id. Only the newest load therefore reaches the listener.
 * loadMore reuses the current id and sets loadingMore, so one page fetch at a time is in flight.
 * Settings arrive from FileListBuilder.applyTo, which must run before load.
 */
package com.app.resource.activities.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.cache.store.CacheManager;
import app.cache.store.ListCache;

import com.app.resource.models.actionfile.FileInfo;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One list of files: a folder, a category or the recycle bin. A subclass fetches the files; this
 * class runs the fetch on the calling thread or in the background, keeps the result in the local
 * list cache when enabled, fetches further pages when the subclass is a FileLoader, and hands every
 * result to its FileListCallback on the main thread. Subclasses are configured by a FileListBuilder.
 */
public abstract class BaseFileList {

    /**
     * One thread for every list, so two fetches never run at once on the same list.
     */
    private static final Executor LOADER = Executors.newSingleThreadExecutor();

    /**
     * Set by FileListBuilder.applyTo and available to subclasses for their fetches.
     */
    protected Context context;
    /**
     * Starts at 0 and is raised before each page fetch, so the first extra page a FileLoader reads
     * is page 1.
     */
    protected int page;
    /**
     * Set by subclasses; once true, canLoadMore answers false.
     */
    protected boolean reachedEnd;
    public boolean loadMoreEnabled;
    private String key;
    private String tag;
    private FileListCallback listener;
    private boolean cacheEnabled;
    private boolean async;
    private String path;
    /**
     * The current result, shared with the listener; the view appends later pages to this same
     * list.
     */
    private List<FileInfo> files;
    /**
     * Counts the loads started, so the result of a load overtaken by a newer one is dropped.
     */
    private int loadCount;
    /**
     * True from the start of a page fetch until its result is handled, so a second loadMore in
     * between returns at once.
     */
    private boolean loadingMore;

    protected abstract List<FileInfo> fetchFiles();

    /**
     * Receives the list read back from the cache, which is what getCachedFiles("allfile") gave when
     * it was stored. Lists that group their files rebuild the grouping here.
     */
    protected void onFilesLoaded(List<FileInfo> files) {
        this.files = files;
    }

    /**
     * The files of the last load, whatever the key. Lists that group their files answer "root",
     * "allfile" and a group path each on their own.
     */
    public List<FileInfo> getCachedFiles(String key) {
        return files;
    }

    /**
     * The path being listed; before any path is given, the builder's tag.
     */
    public String getPath() {
        return path != null ? path : tag;
    }

    /**
     * Lists the path: from the cache when it holds this list, otherwise by fetching.
     */
    public void load(String path) {
        this.path = path;
        // Example: a load gets id 3, then a newer load gets id 4 before the first finishes; the
        // first one's finishLoad sees 3 != 4 and drops its result.
        final int id = ++loadCount;
        final String cacheKey = getCacheKey();
        // A cache hit skips fetching altogether; onFilesLoaded takes the stored list, and delivery
        // follows at once on the caller's thread.
        if (cacheEnabled && getCache().contains(cacheKey)) {
            onFilesLoaded(getCache().load(cacheKey));
            deliver(id);
            return;
        }
        // In sync mode the fetch runs on the calling thread, so the listener is called before load
        // returns.
        if (!async) {
            finishLoad(id, cacheKey, fetchFiles());
            return;
        }
        // In async mode the fetch runs on the single LOADER thread, and the result is posted back
        // so that files and the listener are only touched on the main thread.
        LOADER.execute(() -> {
            final List<FileInfo> result = fetchFiles();
            new Handler(Looper.getMainLooper()).post(() -> finishLoad(id, cacheKey, result));
        });
    }

    /**
     * Drops the cached copy of the current list, so the next load fetches it again.
     */
    public void clearCache() {
        if (cacheEnabled) {
            getCache().delete(getCacheKey());
        }
    }

    public boolean canLoadMore() {
        return loadMoreEnabled && !reachedEnd && !loadingMore;
    }

    /**
     * Fetches the next page through FileLoader.loadFiles. The page is not added here: the view
     * appends it to the list it was given, which is this list's own.
     */
    public void loadMore() {
        if (!canLoadMore() || !(this instanceof FileLoader)) {
            return;
        }
        loadingMore = true;
        // Not incremented: a new load started while this page is fetched changes loadCount, and
        // the page is then dropped in finishMore.
        final int id = loadCount;
        // Advanced before the fetch, because FileLoader.loadFiles reads the page from this field.
        page++;
        if (!async) {
            finishMore(id, ((FileLoader) this).loadFiles());
            return;
        }
        LOADER.execute(() -> {
            final List<FileInfo> more = ((FileLoader) this).loadFiles();
            new Handler(Looper.getMainLooper()).post(() -> finishMore(id, more));
        });
    }

    private void finishLoad(int id, String cacheKey, List<FileInfo> result) {
        // A load that has been overtaken stores nothing and tells no one.
        if (id != loadCount) {
            return;
        }
        files = result;
        if (cacheEnabled) {
            // Saves what getCachedFiles("allfile") returns; by default that is files itself, and
            // subclasses that override it decide what is stored.
            getCache().save(cacheKey, getCachedFiles("allfile"));
        }
        deliver(id);
    }

    private void finishMore(int id, List<FileInfo> more) {
        // Cleared even when the page is dropped, so paging stays possible after a newer load.
        loadingMore = false;
        if (id == loadCount && listener != null) {
            listener.onMoreLoaded(this, more);
        }
    }

    private void deliver(int id) {
        if (id == loadCount && listener != null) {
            // Hands over the list for the current path, which subclasses that group files may
            // answer differently from files.
            listener.onListLoaded(this, getCachedFiles(getPath()));
        }
    }

    /**
     * For example "folder:///storage/emulated/0/DCIM" or "image://root".
     */
    private String getCacheKey() {
        return CacheManager.buildUrl(key, getPath());
    }

    private ListCache<FileInfo> getCache() {
        // All lists share this one cache; getCacheKey keeps their entries apart.
        return CacheManager.getDefaultCache();
    }

    /**
     * Collects a list's settings; applyTo hands them to the list. The key names the list in the
     * cache.
     */
    public static class FileListBuilder {
        private final Context context;
        private final String key;
        private FileListCallback listener;
        private boolean cacheEnabled;
        private boolean async;
        private boolean loadMore;
        private String tag;

        public FileListBuilder(Context context, String key) {
            this.context = context;
            this.key = key;
        }

        public FileListBuilder setListener(FileListCallback listener) {
            this.listener = listener;
            return this;
        }

        public FileListBuilder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public FileListBuilder setAsync(boolean async) {
            this.async = async;
            return this;
        }

        public FileListBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public FileListBuilder setLoadMore(boolean loadMore) {
            this.loadMore = loadMore;
            return this;
        }

        /**
         * Copies every setting onto the list, including the listener reference. It must run before
         * load or loadMore, since both read these fields.
         */
        public void applyTo(BaseFileList list) {
            list.context = context;
            list.key = key;
            list.listener = listener;
            list.cacheEnabled = cacheEnabled;
            list.async = async;
            list.tag = tag;
            list.loadMoreEnabled = loadMore;
        }
    }
}
