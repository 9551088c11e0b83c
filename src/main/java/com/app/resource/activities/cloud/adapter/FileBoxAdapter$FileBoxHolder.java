/*
 * Holds one row of its file list, with seven views whose layout ids are given in the @BindView
 * annotations. The constructor only passes the row view up, so every field stays null until the
 * matching ViewBinding class assigns it.
 */
package com.app.resource.activities.cloud.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.topdev.filemanager.R;
import butterknife.BindView;

public class FileBoxAdapter$FileBoxHolder extends RecyclerView.ViewHolder {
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

    protected FileBoxAdapter$FileBoxHolder(View itemView) {
        super(itemView);
    }
}
