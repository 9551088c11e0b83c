/*
 * Fills the holder's seven view fields by looking up each id in the given row view, and clears
 * them again in unbind. Each findRequiredViewAsType call throws if the id is absent or the view
 * has another type, and the quoted field name goes into the error. The holder stays referenced in
 * b from construction until unbind.
 */
package com.app.resource.activities.cloud.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class FileBoxAdapter$FileBoxHolder_ViewBinding implements Unbinder {
    private FileBoxAdapter$FileBoxHolder b;

    /**
     * The view must be the holder's own row, because a layout lacking any of these ids stops
     * construction at the first failed lookup.
     */
    public FileBoxAdapter$FileBoxHolder_ViewBinding(FileBoxAdapter$FileBoxHolder fileBoxAdapter$FileBoxHolder, View view) {
        this.b = fileBoxAdapter$FileBoxHolder;
        fileBoxAdapter$FileBoxHolder.ivFolder = Utils.findRequiredViewAsType(view, R.id.item_thumbnail_image, "field 'ivFolder'", ImageView.class);
        fileBoxAdapter$FileBoxHolder.tvFolder = Utils.findRequiredViewAsType(view, R.id.tv_folder, "field 'tvFolder'", TextView.class);
        fileBoxAdapter$FileBoxHolder.ivPopupFolder = Utils.findRequiredViewAsType(view, R.id.item_more_option, "field 'ivPopupFolder'", ImageView.class);
        fileBoxAdapter$FileBoxHolder.tvFolderList = Utils.findRequiredViewAsType(view, R.id.item_name_folder, "field 'tvFolderList'", TextView.class);
        fileBoxAdapter$FileBoxHolder.tvCreateTimeList = Utils.findRequiredViewAsType(view, R.id.item_create_time, "field 'tvCreateTimeList'", TextView.class);
        fileBoxAdapter$FileBoxHolder.tvSizeFileList = Utils.findRequiredViewAsType(view, R.id.item_size, "field 'tvSizeFileList'", TextView.class);
        fileBoxAdapter$FileBoxHolder.llDownloadingList = Utils.findRequiredViewAsType(view, R.id.ll_downloading_status_list, "field 'llDownloadingList'", LinearLayout.class);
    }

    /**
     * Only one unbind is allowed. The first call nulls b and all seven fields. Any later call
     * finds b null and throws IllegalStateException rather than silently doing nothing.
     */
    public void unbind() {
        FileBoxAdapter$FileBoxHolder fileBoxAdapter$FileBoxHolder = this.b;
        if (fileBoxAdapter$FileBoxHolder != null) {
            this.b = null;
            fileBoxAdapter$FileBoxHolder.ivFolder = null;
            fileBoxAdapter$FileBoxHolder.tvFolder = null;
            fileBoxAdapter$FileBoxHolder.ivPopupFolder = null;
            fileBoxAdapter$FileBoxHolder.tvFolderList = null;
            fileBoxAdapter$FileBoxHolder.tvCreateTimeList = null;
            fileBoxAdapter$FileBoxHolder.tvSizeFileList = null;
            fileBoxAdapter$FileBoxHolder.llDownloadingList = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
