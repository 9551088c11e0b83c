/*
 * Assigns the holder's eight view fields, including ivFile, by looking up each id in the row view
 * passed in, and releases them in unbind. findRequiredViewAsType fails with an exception naming
 * the quoted field whenever an id is missing or its view is not of the requested class. The holder
 * is kept in b so that unbind can reach it later.
 */
package com.app.resource.activities.cloud.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class FileDropBoxAdapter$FileDropBoxHolder_ViewBinding implements Unbinder {
    private FileDropBoxAdapter$FileDropBoxHolder b;

    /**
     * Lookups run in the order written, so a row missing several ids reports only the first one
     * reached, such as tv_folder before iv_file.
     */
    public FileDropBoxAdapter$FileDropBoxHolder_ViewBinding(FileDropBoxAdapter$FileDropBoxHolder fileDropBoxAdapter$FileDropBoxHolder, View view) {
        this.b = fileDropBoxAdapter$FileDropBoxHolder;
        fileDropBoxAdapter$FileDropBoxHolder.ivFolder = Utils.findRequiredViewAsType(view, R.id.item_thumbnail_image, "field 'ivFolder'", ImageView.class);
        fileDropBoxAdapter$FileDropBoxHolder.tvFolder = Utils.findRequiredViewAsType(view, R.id.tv_folder, "field 'tvFolder'", TextView.class);
        fileDropBoxAdapter$FileDropBoxHolder.ivPopupFolder = Utils.findRequiredViewAsType(view, R.id.item_more_option, "field 'ivPopupFolder'", ImageView.class);
        fileDropBoxAdapter$FileDropBoxHolder.ivFile = Utils.findRequiredViewAsType(view, R.id.iv_file, "field 'ivFile'", ImageView.class);
        fileDropBoxAdapter$FileDropBoxHolder.tvFolderList = Utils.findRequiredViewAsType(view, R.id.item_name_folder, "field 'tvFolderList'", TextView.class);
        fileDropBoxAdapter$FileDropBoxHolder.tvCreateTimeList = Utils.findRequiredViewAsType(view, R.id.item_create_time, "field 'tvCreateTimeList'", TextView.class);
        fileDropBoxAdapter$FileDropBoxHolder.tvSizeFileList = Utils.findRequiredViewAsType(view, R.id.item_size, "field 'tvSizeFileList'", TextView.class);
        fileDropBoxAdapter$FileDropBoxHolder.llDownloadingList = Utils.findRequiredViewAsType(view, R.id.ll_downloading_status_list, "field 'llDownloadingList'", LinearLayout.class);
    }

    /**
     * unbind works once. It nulls b first and then all eight fields, so a second call sees b null
     * and throws IllegalStateException with "Bindings already cleared."
     */
    public void unbind() {
        FileDropBoxAdapter$FileDropBoxHolder fileDropBoxAdapter$FileDropBoxHolder = this.b;
        if (fileDropBoxAdapter$FileDropBoxHolder != null) {
            this.b = null;
            fileDropBoxAdapter$FileDropBoxHolder.ivFolder = null;
            fileDropBoxAdapter$FileDropBoxHolder.tvFolder = null;
            fileDropBoxAdapter$FileDropBoxHolder.ivPopupFolder = null;
            fileDropBoxAdapter$FileDropBoxHolder.ivFile = null;
            fileDropBoxAdapter$FileDropBoxHolder.tvFolderList = null;
            fileDropBoxAdapter$FileDropBoxHolder.tvCreateTimeList = null;
            fileDropBoxAdapter$FileDropBoxHolder.tvSizeFileList = null;
            fileDropBoxAdapter$FileDropBoxHolder.llDownloadingList = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
