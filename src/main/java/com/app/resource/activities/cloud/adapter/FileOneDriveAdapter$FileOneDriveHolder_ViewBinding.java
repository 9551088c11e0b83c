/*
 * Looks up the holder's eight views by id in the given row, checks each against the expected
 * class, and stores it in the matching field. unbind later nulls every one of those fields.
 * findRequiredViewAsType throws when an id is missing or has the wrong type, naming the field in
 * quotes. The holder reference in b is what unbind uses.
 */
package com.app.resource.activities.cloud.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class FileOneDriveAdapter$FileOneDriveHolder_ViewBinding implements Unbinder {
    private FileOneDriveAdapter$FileOneDriveHolder b;

    /**
     * The row view must come from a layout that defines all eight ids. An absent one aborts the
     * constructor at that lookup, leaving the earlier fields set and the later ones null.
     */
    public FileOneDriveAdapter$FileOneDriveHolder_ViewBinding(FileOneDriveAdapter$FileOneDriveHolder fileOneDriveAdapter$FileOneDriveHolder, View view) {
        this.b = fileOneDriveAdapter$FileOneDriveHolder;
        fileOneDriveAdapter$FileOneDriveHolder.ivFolder = Utils.findRequiredViewAsType(view, R.id.item_thumbnail_image, "field 'ivFolder'", ImageView.class);
        fileOneDriveAdapter$FileOneDriveHolder.tvFolder = Utils.findRequiredViewAsType(view, R.id.tv_folder, "field 'tvFolder'", TextView.class);
        fileOneDriveAdapter$FileOneDriveHolder.ivPopupFolder = Utils.findRequiredViewAsType(view, R.id.item_more_option, "field 'ivPopupFolder'", ImageView.class);
        fileOneDriveAdapter$FileOneDriveHolder.ivFile = Utils.findRequiredViewAsType(view, R.id.iv_file, "field 'ivFile'", ImageView.class);
        fileOneDriveAdapter$FileOneDriveHolder.tvFolderList = Utils.findRequiredViewAsType(view, R.id.item_name_folder, "field 'tvFolderList'", TextView.class);
        fileOneDriveAdapter$FileOneDriveHolder.tvCreateTimeList = Utils.findRequiredViewAsType(view, R.id.item_create_time, "field 'tvCreateTimeList'", TextView.class);
        fileOneDriveAdapter$FileOneDriveHolder.tvSizeFileList = Utils.findRequiredViewAsType(view, R.id.item_size, "field 'tvSizeFileList'", TextView.class);
        fileOneDriveAdapter$FileOneDriveHolder.llDownloadingList = Utils.findRequiredViewAsType(view, R.id.ll_downloading_status_list, "field 'llDownloadingList'", LinearLayout.class);
    }

    /**
     * Only the first unbind succeeds. It sets b to null and then each of the eight fields, so
     * calling again throws IllegalStateException.
     */
    public void unbind() {
        FileOneDriveAdapter$FileOneDriveHolder fileOneDriveAdapter$FileOneDriveHolder = this.b;
        if (fileOneDriveAdapter$FileOneDriveHolder != null) {
            this.b = null;
            fileOneDriveAdapter$FileOneDriveHolder.ivFolder = null;
            fileOneDriveAdapter$FileOneDriveHolder.tvFolder = null;
            fileOneDriveAdapter$FileOneDriveHolder.ivPopupFolder = null;
            fileOneDriveAdapter$FileOneDriveHolder.ivFile = null;
            fileOneDriveAdapter$FileOneDriveHolder.tvFolderList = null;
            fileOneDriveAdapter$FileOneDriveHolder.tvCreateTimeList = null;
            fileOneDriveAdapter$FileOneDriveHolder.tvSizeFileList = null;
            fileOneDriveAdapter$FileOneDriveHolder.llDownloadingList = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
