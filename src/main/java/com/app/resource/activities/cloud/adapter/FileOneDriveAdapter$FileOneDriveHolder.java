package com.app.resource.activities.cloud.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

/**
 * View references for one OneDrive row, including ivFile.
 * FileOneDriveAdapter$FileOneDriveHolder_ViewBinding assigns every field and nulls them on unbind.
 */
public class FileOneDriveAdapter$FileOneDriveHolder extends RecyclerView.ViewHolder {
    @BindView
    ImageView ivFolder;
    @BindView
    TextView tvCreateTimeList;
    @BindView
    TextView tvFolder;
    @BindView
    TextView tvFolderList;
    @BindView
    TextView tvSizeFileList;
    @BindView
    ImageView ivPopupFolder;
    @BindView
    LinearLayout llDownloadingList;
    @BindView
    ImageView ivFile;

    protected FileOneDriveAdapter$FileOneDriveHolder() {
        super(null);
    }
}
