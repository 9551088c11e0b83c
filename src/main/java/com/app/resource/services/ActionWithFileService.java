/*
 * Runs queued copy/move, delete, zip and extract jobs as a service, one job of each kind at a
 * time. onStartCommand adds the item from the start intent to that kind's queue and calls the
 * kind's startNext method. That method hands the head of the queue, plus the shared result
 * receiver, to the matching worker service. When a worker reports back, the receiver knows the
 * kind by the key in the result bundle, frees that kind's slot, stops the service if every queue
 * is empty and otherwise starts the next item. The four kinds run independently, so up to four
 * workers can be busy at once.
 */
package com.app.resource.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.cloud.util.FileNotifications;

import com.app.resource.models.actionfile.FileCopyMove;
import com.app.resource.models.actionfile.FileDelete;
import com.app.resource.models.actionfile.FileExtract;
import com.app.resource.models.actionfile.FileZip;
import com.app.resource.services.localfiles.CopyFileService;
import com.app.resource.services.localfiles.DeleteFilesService;
import com.app.resource.services.localfiles.ExtractFileService;
import com.app.resource.services.localfiles.ZipFileService;
import com.topdev.filemanager.R;

import java.util.ArrayList;

public class ActionWithFileService extends Service {

    private Context context;
    /**
     * Created in onCreate and passed to every worker, so all results come back to this one
     * instance.
     */
    private FileActionResultReceiver resultReceiver;

    private ArrayList<FileCopyMove> copyQueue = new ArrayList<>();
    /**
     * The item now with a worker, or null when none of this kind is running; the other current
     * fields follow the same rule for their kinds.
     */
    private FileCopyMove currentCopy;

    private ArrayList<FileDelete> deleteQueue = new ArrayList<>();
    private FileDelete currentDelete;

    private ArrayList<FileZip> zipQueue = new ArrayList<>();
    private FileZip currentZip;

    private ArrayList<FileExtract> extractQueue = new ArrayList<>();
    private FileExtract currentExtract;

    public class FileActionResultReceiver extends ResultReceiver {

        FileActionResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A null bundle, or one with none of the four keys, is ignored and leaves every slot
            // as it is.
            if (resultData != null && resultData.containsKey("FILE_COPY")) {
                currentCopy = null;
                // The stop check runs before the next start and looks only at the queues, so while
                // items are still queued the service stays and the next one is sent out.
                stopIfIdle();
                startNextCopy();
            } else if (resultData != null && resultData.containsKey("FILE_DELETE")) {
                currentDelete = null;
                stopIfIdle();
                startNextDelete();
            } else if (resultData != null && resultData.containsKey("FILE_ZIP")) {
                currentZip = null;
                stopIfIdle();
                startNextZip();
            } else if (resultData != null && resultData.containsKey("FILE_EXTRACT")) {
                currentExtract = null;
                stopIfIdle();
                startNextExtract();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Action_File");
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.message_action_file));
        return builder.build();
    }

    /**
     * stopForeground is called only on API 26 and above, matching onStartCommand, which enters the
     * foreground only there.
     */
    private void stopSelfCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }

    public void stopIfIdle() {
        // Only the four pending queues are checked; items already handed to a worker have been
        // removed from them.
        if (copyQueue.isEmpty() && deleteQueue.isEmpty() && extractQueue.isEmpty() && zipQueue.isEmpty()) {
            stopSelfCompat();
        }
    }

    public void startNextCopy() {
        // Returns early while a copy is out, so copies run strictly one after another. For
        // example, with two copy intents in a row, the first is dispatched and the second waits in
        // copyQueue until the result for the first clears currentCopy.
        if (currentCopy != null && currentCopy.isCopying) {
            return;
        }
        if (!copyQueue.isEmpty()) {
            currentCopy = copyQueue.get(0);
            currentCopy.isCopying = true;
            // The item leaves the queue as it is dispatched, so the queue holds only waiting work.
            copyQueue.remove(0);
            // Cancels the notification with that fixed id and ignores any failure; of the four
            // kinds, only copies do this.
            cancelNotification();
            Intent copyIntent = new Intent(context, CopyFileService.class);
            copyIntent.putExtra("FILE_COPY", currentCopy);
            copyIntent.putExtra("com.topdev.filemanager.RECEIVER", resultReceiver);
            context.startService(copyIntent);
        }
    }

    /**
     * Mirrors startNextCopy for deletes, with isDeleting as the busy flag and no notification
     * cancel.
     */
    public void startNextDelete() {
        if (currentDelete != null && currentDelete.isDeleting) {
            return;
        }
        if (!deleteQueue.isEmpty()) {
            currentDelete = deleteQueue.get(0);
            currentDelete.isDeleting = true;
            deleteQueue.remove(0);
            Intent deleteIntent = new Intent(context, DeleteFilesService.class);
            deleteIntent.putExtra("FILE_DELETE", currentDelete);
            deleteIntent.putExtra("com.topdev.filemanager.RECEIVER", resultReceiver);
            context.startService(deleteIntent);
        }
    }

    /**
     * Mirrors startNextCopy for zip jobs, with isZipFile as the busy flag.
     */
    public void startNextZip() {
        if (currentZip != null && currentZip.isZipFile) {
            return;
        }
        if (!zipQueue.isEmpty()) {
            currentZip = zipQueue.get(0);
            currentZip.isZipFile = true;
            zipQueue.remove(0);
            Intent zipIntent = new Intent(context, ZipFileService.class);
            zipIntent.putExtra("FILE_ZIP", currentZip);
            zipIntent.putExtra("com.topdev.filemanager.RECEIVER", resultReceiver);
            context.startService(zipIntent);
        }
    }

    /**
     * Mirrors startNextCopy for extract jobs, with isExtractFile as the busy flag.
     */
    private void startNextExtract() {
        if (currentExtract != null && currentExtract.isExtractFile) {
            return;
        }
        if (!extractQueue.isEmpty()) {
            currentExtract = extractQueue.get(0);
            currentExtract.isExtractFile = true;
            extractQueue.remove(0);
            Intent extractIntent = new Intent(context, ExtractFileService.class);
            extractIntent.putExtra("FILE_EXTRACT", currentExtract);
            extractIntent.putExtra("com.topdev.filemanager.RECEIVER", resultReceiver);
            context.startService(extractIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        FileNotifications.createChannel(this, "Action_File", getString(R.string.app_name), getString(R.string.message_action_file));
        // The Handler is created on the thread running onCreate, the main thread, so worker
        // results are handled on the same thread as onStartCommand and the queues are only touched
        // there.
        resultReceiver = new FileActionResultReceiver(new Handler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Notification notification = createNotification();
            // On API 26 and above the service enters the foreground on every start command, with
            // the same id and notification content.
            startForeground(34, notification);
        }
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // Only the first matching key is handled, in the order copy, delete, zip, extract, so
            // one intent queues at most one item.
            if (bundle.containsKey("FILE_COPY")) {
                FileCopyMove info = (FileCopyMove) bundle.getSerializable("FILE_COPY");
                copyQueue.add(info);
                startNextCopy();
            } else if (bundle.containsKey("FILE_DELETE")) {
                FileDelete info = (FileDelete) bundle.getSerializable("FILE_DELETE");
                deleteQueue.add(info);
                startNextDelete();
            } else if (bundle.containsKey("FILE_ZIP")) {
                FileZip info = (FileZip) bundle.getSerializable("FILE_ZIP");
                zipQueue.add(info);
                startNextZip();
            } else if (bundle.containsKey("FILE_EXTRACT")) {
                FileExtract info = (FileExtract) bundle.getSerializable("FILE_EXTRACT");
                extractQueue.add(info);
                startNextExtract();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void cancelNotification() {
        try {
            NotificationManagerCompat.from(this).cancel(888888);
        } catch (Exception ex) {

        }
    }
}
