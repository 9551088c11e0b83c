/*
 * Abstract base for the downloads screen. It declares a RecyclerView, a TextView and a floating
 * action button bound by id. DownloadFragment_ViewBinding assigns these fields and sends the
 * button's clicks to showCreate.
 */
package com.app.resource.activities.main.internals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.resource.activities.base.BaseFragment;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.topdev.filemanager.R;

public abstract class DownloadFragment extends BaseFragment implements OnItemClickListener {


    @BindView(R.id.rv_download)
    RecyclerView listFilesRecyclerView;
    @BindView(R.id.tv_no_file_download)
    TextView listFilesEmpty;
    @BindView(R.id.fab_download)
    FloatingActionButton newFolderButton;

    @OnClick(R.id.fab_download)
    public void showCreate() {
        throw new NullPointerException();
    }


}
