package com.app.resource.filemanager.listeners;

import android.view.View;

/**
 * Tap on a control inside a list row (checkbox, menu button), reported with the row's adapter
 * position.
 */
public interface OnItemActionListener {
    void onItemAction(View view, int position);
}
