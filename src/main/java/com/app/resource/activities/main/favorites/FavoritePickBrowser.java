/*
 * A folder loader for choosing items to favorite. At the "root" path it lists internal storage,
 * plus the SD card when FileUtils2 reports one. Any other path goes to FolderFileLoader's normal
 * folder listing.
 */
package com.app.resource.activities.main.favorites;

import android.content.Context;

import app.cloud.util.FileUtils2;

import com.app.resource.activities.base.FileListCallback;
import com.app.resource.activities.main.internals.FolderFileLoader;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritePickBrowser extends FolderFileLoader {

    public FavoritePickBrowser(Context context, FileListCallback listener) {
        super(context, listener);
    }


    /**
     * The "favorite_pick" type and the "root" path mark the picker's top level; fetchFiles checks
     * for that path.
     */
    public static FileInfo createPickerRoot(Context context) {
        FileInfo inf = new FileInfo();
        inf.setPath("root");
        inf.setName(context.getResources().getString(R.string.lbl_add_file_to_favorite));
        inf.setType("favorite_pick");
        return inf;
    }

    @Override
    protected List<FileInfo> fetchFiles() {
        // Only the literal "root" path from createPickerRoot is special; any other path is treated
        // as a real folder.
        if (getPath().equals("root")) {
            List<FileInfo> files = new ArrayList<>();

                files.add(FolderFileLoader.createInternalInfo(context));
                if (FileUtils2.hasSdCard(context)) {
                    files.add(createSdcardInfo(context));
                }

            return files;
        }
        return super.fetchFiles();
    }
}
