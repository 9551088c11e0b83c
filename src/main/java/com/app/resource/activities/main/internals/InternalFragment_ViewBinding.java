/*
 * Binds an InternalFragment's file list, text view and fab_internal button to views found by id
 * under a root view, and sends the button's clicks to showCreate. The constructor does all the
 * binding. unbind clears the fields, detaches the listener and nulls the stored button, and it may
 * be called only once.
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

public class InternalFragment_ViewBinding implements Unbinder {

    private InternalFragment target;
    /**
     * Holds the button that got the click listener, so unbind can detach it from that same view.
     */
    private View source;

    public InternalFragment_ViewBinding(final InternalFragment target, View view) {
        this.target = target;
        target.listFilesRecyclerView = Utils.findRequiredViewAsType(view, R.id.rv_internal_storage, "field 'listFilesRecyclerView'", RecyclerView.class);
        target.listFilesEmpty = Utils.findRequiredViewAsType(view, R.id.tv_no_file, "field 'listFilesEmpty'", TextView.class);

        // One lookup serves both the button field and its click handler; the description string
        // names both so a missing view can be reported.
        View view2 = Utils.findRequiredView(view, R.id.fab_internal, "field 'newFolderButton' and method 'showCreate'");
        target.newFolderButton = Utils.castView(view2, R.id.fab_internal, "field 'newFolderButton'", FloatingActionButton.class);
        source = view2;

        // The debouncing listener ignores repeated clicks that arrive in quick succession, so one
        // tap burst calls showCreate once.
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showCreate();
            }
        });
    }

    @Override
    public void unbind() {
        InternalFragment target = this.target;
        // The target is cleared on the first unbind, so a repeat call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listFilesRecyclerView = null;
        target.listFilesEmpty = null;
        target.newFolderButton = null;
        source.setOnClickListener(null);
        source = null;
    }
}
