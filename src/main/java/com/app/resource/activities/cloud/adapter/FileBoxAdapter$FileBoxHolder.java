package com.app.resource.activities.cloud.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

/**
 * View references for one FileBox row. FileBoxAdapter$FileBoxHolder_ViewBinding assigns every
 * field and nulls them again on unbind.
 */
public class FileBoxAdapter$FileBoxHolder extends RecyclerView.ViewHolder {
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

    protected FileBoxAdapter$FileBoxHolder() {
        super(null);
    }
}
