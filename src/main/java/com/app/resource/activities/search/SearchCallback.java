/*
 * Lets SearchAdapter report row clicks and each new filtered list back to its host.
 */
package com.app.resource.activities.search;

import android.view.View;

import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

public interface SearchCallback {
    void onItemClick(View view, int position);

    void onResultsChanged(List<FileInfo> names);
}
