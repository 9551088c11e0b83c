/*
 * Builds and sends the start, progress and finish broadcasts for a file action. FileActionReceiver
 * filters on these same action fields and reads the same extra keys.
 */
package com.app.resource.services;

import android.content.Context;
import android.content.Intent;

public class FileActionBroadcasts {
    public static String actionStart = "action_start";
    public static String actionUpdate = "action_update";
    public static String actionFinish = "action_finish";
    public static String currentData = "current_data";
    public static String actionProgress = "action_progress";

    /**
     * type selects the dialog text in FileActionReceiver; for example, 2 gives the delete title.
     */
    public static void sendStart(Context context, int type) {
        Intent intent = new Intent(actionStart);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    public static void sendUpdate(Context context, long progress, String currentFile) {
        Intent intent = new Intent(actionUpdate);
        intent.putExtra(actionProgress, progress);
        intent.putExtra(currentData, currentFile);
        // Only the update broadcast is limited to this app's package; start and finish are sent
        // without a package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendFinish(Context context) {
        Intent intent = new Intent(actionFinish);
        context.sendBroadcast(intent);
    }
}
