/*
 * Holds one row of its file list with eight views, the seven shared by the other cloud holders
 * plus ivFile on iv_file. The constructor does not bind them, so the fields are null until the
 * matching ViewBinding class runs.
 */
package com.app.resource.activities.cloud.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.topdev.filemanager.R;
import butterknife.BindView;

public class FileDropBoxAdapter$FileDropBoxHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.item_thumbnail_image)
    ImageView ivFolder;
    @BindView(R.id.item_create_time)
    TextView tvCreateTimeList;
    @BindView(R.id.tv_folder)
    TextView tvFolder;
    @BindView(R.id.item_name_folder)
    TextView tvFolderList;
    @BindView(R.id.item_size)
    TextView tvSizeFileList;
    @BindView(R.id.item_more_option)
    ImageView ivPopupFolder;
    @BindView(R.id.ll_downloading_status_list)
    LinearLayout llDownloadingList;
    @BindView(R.id.iv_file)
    ImageView ivFile;

    protected FileDropBoxAdapter$FileDropBoxHolder(View itemView) {
        super(itemView);
    }
}
