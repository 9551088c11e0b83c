package com.app.resource.activities.cloud.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

/**
 * View references for one cloud file row, including ivFile.
 * FileGoogleAdapter$FileCloudHolder_ViewBinding assigns every field and nulls them on unbind.
 */
public class FileGoogleAdapter$FileCloudHolder extends RecyclerView.ViewHolder {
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

    protected FileGoogleAdapter$FileCloudHolder() {
        super(null);
    }
}
