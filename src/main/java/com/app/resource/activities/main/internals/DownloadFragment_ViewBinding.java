/*
 * Binds a DownloadFragment's three view fields to views found by id under a root view, and sends
 * clicks on fab_download to the fragment's showCreate. All binding happens in the constructor.
 * unbind undoes it once, clearing the fields and the click listener, and throws if it is called
 * again.
 */
package com.app.resource.activities.main.internals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.topdev.filemanager.R;

public class DownloadFragment_ViewBinding implements Unbinder {

    private DownloadFragment target;
    /**
     * Kept so that unbind removes the listener from the same button it was set on.
     */
    private View source;

    public DownloadFragment_ViewBinding(final DownloadFragment target, View view) {
        this.target = target;
        target.listFilesEmpty = Utils.findRequiredViewAsType(view, R.id.tv_no_file_download, "field 'listFilesEmpty'", TextView.class);
        target.listFilesRecyclerView = Utils.findRequiredViewAsType(view, R.id.rv_download, "field 'listFilesRecyclerView'", RecyclerView.class);

        // The button is looked up once and then cast, because the one view is both the field and
        // the click source; the description string names both for the lookup's failure message.
        View view2 = Utils.findRequiredView(view, R.id.fab_download, "field 'newFolderButton' and method 'showCreate'");
        target.newFolderButton = Utils.castView(view2, R.id.fab_download, "field 'newFolderButton'", FloatingActionButton.class);
        source = view2;

        // DebouncingOnClickListener filters out repeated clicks that come in quick succession, so
        // a burst of taps reaches showCreate once.
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showCreate();
            }
        });
    }

    @Override
    public void unbind() {
        DownloadFragment target = this.target;
        // A null target means the bindings are already cleared, so a second unbind throws instead
        // of clearing the views twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listFilesEmpty = null;
        target.listFilesRecyclerView = null;
        target.newFolderButton = null;
        source.setOnClickListener(null);
        source = null;
    }
}
