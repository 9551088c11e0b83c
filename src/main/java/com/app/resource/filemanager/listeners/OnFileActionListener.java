package com.app.resource.filemanager.listeners;

import android.view.View;

import com.app.resource.models.actionfile.FileInfo;

/**
 * Tap on a file row or on its menu button; the view id tells which was tapped.
 */
public interface OnFileActionListener {
    void onFileAction(View view, FileInfo fileInfo);
}
