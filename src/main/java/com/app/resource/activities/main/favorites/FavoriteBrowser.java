/*
 * Builds the "favorite" list from bookmarks stored in BookMarkRepository. It keeps only bookmarks
 * whose targets still exist and are not in the recycle bin. Unlike the media browsers, the
 * constructor sets only the listener and leaves caching and asynchronous loading unset. Each entry
 * keeps the bookmark's id and display name, with size, date and type read from disk.
 */
package com.app.resource.activities.main.favorites;

import android.app.Activity;
import android.content.Context;

import app.data.BookMarkRepository;
import app.cloud.util.FileUtils2;

import com.app.resource.activities.base.BaseFileList;
import com.app.resource.activities.base.FileListCallback;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.models.bookmark.FileBookMark;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoriteBrowser extends BaseFileList {

    /**
     * Comes from the application's helper, so every FavoriteBrowser shares the application's
     * bookmark store.
     */
    BookMarkRepository bookmarks;

    /**
     * The context is cast to Activity and its application to BaseApplication. Any other context
     * throws ClassCastException, and the repository is fetched only after applyTo.
     */
    public FavoriteBrowser(Context context, FileListCallback listener) {
        FileListBuilder builder = new FileListBuilder(context, "favorite");
        builder.setListener(listener);
        builder.applyTo(this);
        bookmarks = ((BaseApplication) ((Activity) context).getApplication()).getHelper();
    }

    public static FileInfo createRootInfo(Context context) {
        FileInfo inf = new FileInfo();
        inf.setPath("root");
        inf.setName(context.getString(R.string.lbl_favorites));
        inf.setType("favorite");
        return inf;
    }

    @Override
    protected List<FileInfo> fetchFiles() {
        List<FileInfo> files = new ArrayList<>();
        List<FileBookMark> bookmark = new ArrayList<FileBookMark>();
        // Copies the query result into a local list before iterating.
        bookmark.addAll(bookmarks.queryBookMarks().list());

        for (int i = 0; i < bookmark.size(); i++) {

            String path = bookmark.get(i).getPathFile();
            File item = new File(path);
            // Bookmarks pointing into the recycle bin are skipped first, then ones whose target no
            // longer exists.
            if (!FileUtils2.isRecycleBinPath(item.getAbsolutePath())) {
                if (item.exists()) {
                    // The date pattern is read from the context for each bookmark, and
                    // formatFileDate turns the file's date into the display string.
                    String pattern = FileUtils2.getDateTimePattern(context);
                    String date = FileUtils2.formatFileDate(item.getPath(), pattern);
                    // The display name comes from the bookmark, not the file name. idFileMark
                    // links the entry back to its bookmark record.
                    FileInfo file = new FileInfo(item.getPath(), bookmark.get(i).getName(), date);
                    file.idFileMark = bookmark.get(i).getId();
                    file.sizeFile = item.length();
                    file.modifyTime = item.lastModified();
                    // Files and folders both stay in the list; only the isDirectory flag separates
                    // them.
                    if (item.isDirectory()) {
                        file.isDirectory = true;
                    } else {
                        file.isDirectory = false;
                    }
                    files.add(file);
                }
            }
        }
        return files;
    }
}
