/*
 * Shows and updates a progress dialog on an activity while a file action runs, driven by the
 * broadcasts from FileActionBroadcasts. register must be called before broadcasts can arrive, and
 * unregister when the activity goes away. A start broadcast replaces any open dialog, an update
 * sets the progress and text, and a finish dismisses the dialog. title and message persist between
 * broadcasts, so updates reuse the text chosen at start.
 */
package com.app.resource.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.topdev.filemanager.R;

public class FileActionReceiver extends BroadcastReceiver {

    private Activity activity;
    private MaterialDialog dialog;

    /**
     * Set by task type in updateDialog and cleared when the dialog is dismissed; message is also
     * the prefix of every progress line.
     */
    String title = "";
    String message = "";

    public FileActionReceiver(Activity activity) {
        this.activity = activity;
    }

    private void updateDialog(int taskType) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Types 0 to 5 pick the copy, move, delete, compress, extract and restore texts. Any other
        // value, such as -1 when the start broadcast has no type, keeps the current title and
        // message, which are empty after a dismiss.
        switch (taskType) {
            case 0:
                title = activity.getString(R.string.lbl_copy);
                message = activity.getString(R.string.txt_copying);
                break;
            case 1:
                title = activity.getString(R.string.lbl_move);
                message = activity.getString(R.string.message_moving);
                break;
            case 2:
                title = activity.getString(R.string.popup_delete);
                message = activity.getString(R.string.message_file_deleting);
                break;
            case 3:
                title = activity.getString(R.string.lbl_compress);
                message = activity.getString(R.string.lbl_compressing);
                break;
            case 4:
                title = activity.getString(R.string.btn_extract_file);
                message = activity.getString(R.string.msg_etracting);
                break;
            case 5:
                title = activity.getString(R.string.lbl_restore);
                message = activity.getString(R.string.txt_restoring);
                break;
            default:
                break;
        }
        // No new dialog is built while the activity is finishing, since showing one on a window
        // that is going away can fail.
        if (!activity.isFinishing()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(title);
            builder.content(message);
            // Determinate progress with a maximum of 100 and the numbers shown; updateProgress
            // passes the broadcast value straight in.
            builder.progress(false, 100, true);
            builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                }
            });
            builder.positiveText(R.string.button_background);
            dialog = builder.show();
        }
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FileActionBroadcasts.actionStart);
        filter.addAction(FileActionBroadcasts.actionUpdate);
        filter.addAction(FileActionBroadcasts.actionFinish);
        activity.registerReceiver(this, filter);
    }

    public void unregister() {
        // The dialog is closed first; unregisterReceiver throws if this receiver was not
        // registered on the activity before.
        dismissDialog();
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (FileActionBroadcasts.actionStart.equals(action)) {
            // -1 marks a missing type and falls through to the switch default.
            int type = intent.getIntExtra("type", -1);
            updateDialog(type);
        } else if (FileActionBroadcasts.actionFinish.equals(action)) {
            dismissDialog();
        } else if (FileActionBroadcasts.actionUpdate.equals(action)) {
            long progress = intent.getLongExtra(FileActionBroadcasts.actionProgress, 0);
            String current = intent.getStringExtra(FileActionBroadcasts.currentData);
            updateProgress(progress, current);
        }
    }

    public void updateProgress(long progress, String currentData) {
        if (dialog != null && !dialog.isCancelled()) {
            // The long is narrowed to int; for example, progress 45 with message Copying and file
            // a.txt sets the bar to 45 and the text to Copying:a.txt.
            dialog.setProgress((int) progress);
            dialog.setContent(message + ":" + currentData);
        }
    }

    public void dismissDialog() {
        // A cancelled dialog is left alone, and its title and message are kept.
        if (dialog != null && !dialog.isCancelled()) {
            dialog.dismiss();
            dialog = null;
            title = "";
            message = "";
        }
    }
}
