/*
 * Assigns the path holder's one title TextView from the row by id, failing with an error that
 * names 'title' if the id is absent, and nulls it in unbind. A second unbind throws
 * IllegalStateException.
 */
package com.app.resource.activities.cloud.adapter;

import android.view.View;
import android.widget.TextView;

import com.topdev.filemanager.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StackPathsAdapter$PathViewHolder_ViewBinding implements Unbinder {
    private StackPathsAdapter.PathViewHolder b;

    public StackPathsAdapter$PathViewHolder_ViewBinding(StackPathsAdapter.PathViewHolder stackPathsAdapter$PathViewHolder, View view) {
        this.b = stackPathsAdapter$PathViewHolder;
        stackPathsAdapter$PathViewHolder.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
    }

    public void unbind() {
        StackPathsAdapter.PathViewHolder stackPathsAdapter$PathViewHolder = this.b;
        if (stackPathsAdapter$PathViewHolder != null) {
            this.b = null;
            stackPathsAdapter$PathViewHolder.title = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
