package com.app.resource.filemanager.listeners;

/**
 * Called when the current selection or state of a screen is cleared.
 */
public interface ClearListener {
    void onClear();
}
