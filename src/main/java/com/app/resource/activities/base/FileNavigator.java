/*
 * Keeps a stack of visited locations and one BaseFileList per location type, and turns list
 * results into calls on a FileListView. navigateTo and navigateBack change the stack and then open
 * its top. open picks the list by type, makes it currentLoader, shows progress and starts the
 * load. The navigator is every list's FileListCallback, so results from a list that is no longer
 * current are ignored. Lists are reused across visits of the same type and keep their cache and
 * paging state.
 */
package com.app.resource.activities.base;

import android.app.Activity;

import app.recyclebin.RecycleBinFragment;

import com.app.resource.activities.main.app.AppBrowser;
import com.app.resource.activities.main.audio.AudioBrowser;
import com.app.resource.activities.main.compress.CompressFileLoader;
import com.app.resource.activities.main.documents.DocumentCategory;
import com.app.resource.activities.main.favorites.FavoriteBrowser;
import com.app.resource.activities.main.favorites.FavoritePickBrowser;
import com.app.resource.activities.main.images.ImageBrowser;
import com.app.resource.activities.main.internals.FolderFileLoader;
import com.app.resource.activities.main.largefiles.LargeFileBrowser;
import com.app.resource.activities.main.recent.RecentFileBrowser;
import com.app.resource.activities.main.videos.VideoBrowser;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Walks the local lists for a FileListView. The history holds every location opened, the current
 * one on top; each location's type picks the list that loads it, one list per type, made on
 * first use.
 */
public class FileNavigator implements FileListCallback {

    private final Activity activity;
    private final FileListView view;
    /**
     * The first location opened is at the bottom; the top is what the screen shows.
     */
    private final Stack<FileInfo> history = new Stack<>();
    /**
     * Keyed by type string; each list is made once and lives as long as the navigator.
     */
    private final Map<String, BaseFileList> loaders = new HashMap<>();
    /**
     * The list whose results the screen accepts; results from any other list are ignored.
     */
    private BaseFileList currentLoader;

    public FileNavigator(Activity activity, FileListView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Null before the first navigateTo.
     */
    public FileInfo getCurrentFile() {
        return history.isEmpty() ? null : history.peek();
    }

    public String getCurrentType() {
        FileInfo current = getCurrentFile();
        return current == null ? null : current.getType();
    }

    public Stack<FileInfo> getHistory() {
        return history;
    }

    public BaseFileList getCurrentLoader() {
        return currentLoader;
    }

    /**
     * The files the current list holds for the current location, read from the list each time,
     * so a change of the media grouping shows at once. Empty until something has loaded.
     */
    public List<FileInfo> getCurrentFiles() {
        FileInfo current = getCurrentFile();
        List<FileInfo> files = null;
        if (currentLoader != null && current != null) {
            // Asks the list for this location's path, so a grouping list can answer with the
            // group's files.
            files = currentLoader.getCachedFiles(current.getPath());
        }
        // A fresh empty list when nothing is loaded, so callers never get null.
        return files != null ? files : new ArrayList<>();
    }

    /**
     * With addToHistory the location is pushed, unless it is already in the history: then the
     * entries above it are dropped, as a breadcrumb tap expects. Without, it replaces the current
     * location.
     */
    public void navigateTo(FileInfo file, boolean addToHistory) {
        if (addToHistory) {
            // Example: with history [root, DCIM, Camera], navigating to DCIM finds index 1 and
            // pops until two entries are left, giving [root, DCIM], and DCIM is opened and loaded
            // again.
            int index = indexInHistory(file);
            if (index >= 0) {
                while (history.size() > index + 1) {
                    history.pop();
                }
            } else {
                history.push(file);
            }
        } else {
            // Replacing on an empty history simply pushes the location.
            if (!history.isEmpty()) {
                history.pop();
            }
            history.push(file);
        }
        // Opens the top of the stack, which after trimming is the matching history entry rather
        // than the object passed in.
        open(history.peek());
    }

    /**
     * Goes back one location. False when there is none to go back to, leaving back to the caller.
     */
    public boolean navigateBack() {
        // With one entry or none there is nothing behind the current location.
        if (history.size() <= 1) {
            return false;
        }
        history.pop();
        open(history.peek());
        return true;
    }

    /**
     * Loads the current location again; the list on screen stays until the result replaces it.
     */
    public void reload() {
        FileInfo current = getCurrentFile();
        if (current == null) {
            return;
        }
        // currentLoader is set again so the coming result is accepted; showProgress is not called,
        // so the old entries stay on screen.
        currentLoader = getLoader(current.getType());
        if (currentLoader != null) {
            currentLoader.load(current.getPath());
        }
    }

    @Override
    public void onListLoaded(BaseFileList list, List<FileInfo> files) {
        // Drops late results, for example an image list's background load finishing after the user
        // has moved to a folder.
        if (list != currentLoader) {
            return;
        }
        // A null result is treated as empty and shows the no-files message.
        List<FileInfo> shown = files != null ? files : new ArrayList<>();
        if (shown.isEmpty()) {
            view.showMessage(activity.getString(R.string.txt_no_files));
        } else {
            view.showEntries(shown);
        }
    }

    @Override
    public void onMoreLoaded(BaseFileList list, List<FileInfo> files) {
        // Only a non-empty page from the current list is appended; empty or stale pages change
        // nothing.
        if (list == currentLoader && files != null && !files.isEmpty()) {
            view.addFiles(files);
        }
    }

    private void open(FileInfo file) {
        currentLoader = getLoader(file.getType());
        // The name is shown before loading, even for a type no list can load.
        view.onPathChanged(file.getName());
        // An unknown type shows the no-files message and starts no load.
        if (currentLoader == null) {
            view.showMessage(activity.getString(R.string.txt_no_files));
            return;
        }
        view.showProgress();
        currentLoader.load(file.getPath());
    }

    /**
     * A location matches by type and path.
     */
    private int indexInHistory(FileInfo file) {
        for (int i = 0; i < history.size(); i++) {
            FileInfo entry = history.get(i);
            // The same object, or equal type and path where two nulls count as equal.
            if (entry == file || (equal(entry.getType(), file.getType())
                    && equal(entry.getPath(), file.getPath()))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private BaseFileList getLoader(String type) {
        // A location without a type never gets a list.
        if (type == null) {
            return null;
        }
        BaseFileList loader = loaders.get(type);
        if (loader == null) {
            loader = createLoader(type);
            // Only lists actually made are stored, so an unknown type is looked up and refused on
            // every visit.
            if (loader != null) {
                loaders.put(type, loader);
            }
        }
        return loader;
    }

    private BaseFileList createLoader(String type) {
        // Maps each type string to its list, built with the activity and this navigator as the
        // callback. A type with no case here shows as empty.
        switch (type) {
            case "app":
                return new AppBrowser(activity, this);
            case "audio":
                return new AudioBrowser(activity, this);
            case "compress":
                return new CompressFileLoader(activity, this);
            case "document":
                return new DocumentCategory(activity, this);
            case "favorite":
                return new FavoriteBrowser(activity, this);
            case "favorite_pick":
                return new FavoritePickBrowser(activity, this);
            case "folder":
                return new FolderFileLoader(activity, this);
            case "file_large":
                return new LargeFileBrowser(activity, this);
            case "file_recent":
                return new RecentFileBrowser(activity, this);
            case "image":
                return new ImageBrowser(activity, this);
            case "video":
                return new VideoBrowser(activity, this);
            case "recycler_bin":
                return new RecycleBinFragment(activity, this);
            default:
                return null;
        }
    }
}
