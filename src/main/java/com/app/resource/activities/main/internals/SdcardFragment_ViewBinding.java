/*
 * Assigns an SdcardFragment's three view fields from views found by id under a root view, and
 * clears them on unbind. The button is bound as a plain field with no listener, so only references
 * are set and cleared. A second unbind throws.
 */
package com.app.resource.activities.main.internals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.topdev.filemanager.R;

public class SdcardFragment_ViewBinding implements Unbinder {

    private SdcardFragment target;

    public SdcardFragment_ViewBinding(SdcardFragment target, View view) {
        this.target = target;
        target.listFilesEmpty = Utils.findRequiredViewAsType(view, R.id.tv_no_file_sdcard, "field 'listFilesEmpty'", TextView.class);
        target.listFilesRecyclerView = Utils.findRequiredViewAsType(view, R.id.rv_sdcard, "field 'listFilesRecyclerView'", RecyclerView.class);
        target.newFolderButton = Utils.findRequiredViewAsType(view, R.id.fab_sdcard, "field 'newFolderButton'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        SdcardFragment target = this.target;
        // The target is nulled on the first unbind, so calling it again fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listFilesEmpty = null;
        target.listFilesRecyclerView = null;
        target.newFolderButton = null;
    }
}
