package com.app.resource.activities.base;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.cloud.FileActionDialogs;

import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

/**
 * The new-item chooser of the local browser: a folder or a text file, made in the folder shown,
 * through the matching FileActionDialogs dialog.
 */
public class CreateDialogHelper {

    public static void showCreateDialog(Context context, FileInfo folder, FileActionDialogs dialogs) {
        CharSequence[] items = {
                context.getString(R.string.lbl_create_new_folder),
                context.getString(R.string.lbl_create_new_file)
        };
        new AlertDialog.Builder(context).setTitle(R.string.title_create_file_folder)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        dialogs.showCreateFolderDialog(context, folder.getPath());
                    } else {
                        dialogs.showCreateFileDialog(context, folder.getPath());
                    }
                }).show();
    }
}
