/*
 * Sets each of the holder's eight view fields from the row view by id and type, and nulls them in
 * unbind. A missing id or a view of the wrong class makes findRequiredViewAsType throw, and the
 * message carries the field name given here. The field b keeps the holder between construction and
 * unbind.
 */
package com.app.resource.activities.cloud.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class FileGoogleAdapter$FileCloudHolder_ViewBinding implements Unbinder {
    private FileGoogleAdapter$FileCloudHolder b;

    /**
     * Construction needs a row inflated from a layout that contains all eight ids. Otherwise it
     * fails partway, with only the earlier fields assigned.
     */
    public FileGoogleAdapter$FileCloudHolder_ViewBinding(FileGoogleAdapter$FileCloudHolder fileGoogleAdapter$FileCloudHolder, View view) {
        this.b = fileGoogleAdapter$FileCloudHolder;
        fileGoogleAdapter$FileCloudHolder.ivFolder = Utils.findRequiredViewAsType(view, R.id.item_thumbnail_image, "field 'ivFolder'", ImageView.class);
        fileGoogleAdapter$FileCloudHolder.tvFolder = Utils.findRequiredViewAsType(view, R.id.tv_folder, "field 'tvFolder'", TextView.class);
        fileGoogleAdapter$FileCloudHolder.ivPopupFolder = Utils.findRequiredViewAsType(view, R.id.item_more_option, "field 'ivPopupFolder'", ImageView.class);
        fileGoogleAdapter$FileCloudHolder.ivFile = Utils.findRequiredViewAsType(view, R.id.iv_file, "field 'ivFile'", ImageView.class);
        fileGoogleAdapter$FileCloudHolder.tvFolderList = Utils.findRequiredViewAsType(view, R.id.item_name_folder, "field 'tvFolderList'", TextView.class);
        fileGoogleAdapter$FileCloudHolder.tvCreateTimeList = Utils.findRequiredViewAsType(view, R.id.item_create_time, "field 'tvCreateTimeList'", TextView.class);
        fileGoogleAdapter$FileCloudHolder.tvSizeFileList = Utils.findRequiredViewAsType(view, R.id.item_size, "field 'tvSizeFileList'", TextView.class);
        fileGoogleAdapter$FileCloudHolder.llDownloadingList = Utils.findRequiredViewAsType(view, R.id.ll_downloading_status_list, "field 'llDownloadingList'", LinearLayout.class);
    }

    /**
     * Clearing happens at most once. After b is set to null, every field is dropped, and a
     * repeated call throws IllegalStateException instead of clearing again.
     */
    public void unbind() {
        FileGoogleAdapter$FileCloudHolder fileGoogleAdapter$FileCloudHolder = this.b;
        if (fileGoogleAdapter$FileCloudHolder != null) {
            this.b = null;
            fileGoogleAdapter$FileCloudHolder.ivFolder = null;
            fileGoogleAdapter$FileCloudHolder.tvFolder = null;
            fileGoogleAdapter$FileCloudHolder.ivPopupFolder = null;
            fileGoogleAdapter$FileCloudHolder.ivFile = null;
            fileGoogleAdapter$FileCloudHolder.tvFolderList = null;
            fileGoogleAdapter$FileCloudHolder.tvCreateTimeList = null;
            fileGoogleAdapter$FileCloudHolder.tvSizeFileList = null;
            fileGoogleAdapter$FileCloudHolder.llDownloadingList = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
