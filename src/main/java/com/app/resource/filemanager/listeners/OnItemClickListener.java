package com.app.resource.filemanager.listeners;

import android.view.View;

/**
 * Tap on a list row, reported with the row's adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
