/*
 * Abstract base for the internal storage screen. It declares a RecyclerView, a TextView and a
 * floating action button bound by id. InternalFragment_ViewBinding fills these fields and sends
 * the button's clicks to showCreate.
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

public abstract class InternalFragment extends BaseFragment implements OnItemClickListener {

    @BindView(R.id.rv_internal_storage)
    RecyclerView listFilesRecyclerView;
    @BindView(R.id.tv_no_file)
    TextView listFilesEmpty;
    @BindView(R.id.fab_internal)
    FloatingActionButton newFolderButton;

    @OnClick(R.id.fab_internal)
    public void showCreate() {
        throw new NullPointerException();
    }

}
