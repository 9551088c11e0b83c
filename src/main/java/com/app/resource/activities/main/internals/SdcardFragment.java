/*
 * Abstract base for the SD card screen. It declares a RecyclerView, a TextView and a floating
 * action button bound by id. No click handler is bound for the button. The class implements
 * View.OnClickListener, so concrete subclasses must supply onClick.
 */
package com.app.resource.activities.main.internals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.app.resource.activities.base.BaseFragment;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.topdev.filemanager.R;

public abstract class SdcardFragment extends BaseFragment implements OnItemClickListener, View.OnClickListener {

    @BindView(R.id.rv_sdcard)
    RecyclerView listFilesRecyclerView;
    @BindView(R.id.tv_no_file_sdcard)
    TextView listFilesEmpty;
    @BindView(R.id.fab_sdcard)
    FloatingActionButton newFolderButton;

}
