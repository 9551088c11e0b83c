/*
 * Scans storage in the background and assembles a StoreObject of per-category usage for internal
 * storage and the SD card. doInBackground runs each category scanner and reads SD card capacity.
 * onPostExecute then runs on the main thread: it reads internal capacity, copies the scanners'
 * sizes into the object, derives an "others" figure per volume, saves the object to preferences
 * and hands it to the callback. The scanners and SD card fields are the state shared between the
 * two phases, so their results are read only after doInBackground returns.
 */
package com.app.resource.activities.storage;

import android.content.Context;
import android.os.AsyncTask;

import app.cloud.util.FileUtils2;

import app.data.store.StoreObjectPrefs;

import com.app.resource.activities.main.app.AppSizeCalculator;
import com.app.resource.activities.main.audio.AudioSizeCalculator;
import com.app.resource.activities.main.documents.DocumentScanner;
import com.app.resource.activities.main.images.ImageFolderScanner;
import com.app.resource.activities.main.videos.VideoFolderScanner;
import com.app.resource.models.StoreObject;

public class StorageTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private StoreObject storeObject;
    private StorageCallback callback;

    private ImageFolderScanner imageCalculator;
    private AudioSizeCalculator audioCalculator;
    private VideoFolderScanner videoCalculator;
    private AppSizeCalculator  appCalculator;
    private DocumentScanner documentCalculator;
    /**
     * Capacity in gigabytes, set only by loadSdcardInfo; stays 0 when no SD card path is found.
     */
    private double freeSdcard;
    private double totalSdcard;

    /**
     * Raw byte difference of total and free space, not converted like the two fields above.
     */
    private long usedSdcard;

    public StorageTask(Context context, StorageCallback callback) {
        this.context = context;
        storeObject = new StoreObject();
        this.callback = callback;

        imageCalculator = new ImageFolderScanner(this.context);
        audioCalculator = new AudioSizeCalculator(this.context);
        videoCalculator = new VideoFolderScanner(this.context);
        appCalculator = new AppSizeCalculator(this.context);
        documentCalculator = new DocumentScanner(this.context);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        imageCalculator.scanFolders();
        audioCalculator.scanFolders();
        videoCalculator.scanFolders();
        documentCalculator.scan();
        appCalculator.scanApks();

        loadSdcardInfo();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Internal capacity uses the path in the EXTERNAL_STORAGE environment variable; totals are
        // converted to gigabytes while usedInternal keeps raw bytes.
        double totalInternal = FileUtils2.bytesToGigabytes(FileUtils2.getTotalStorage(System.getenv("EXTERNAL_STORAGE")));
        double freeInternal = FileUtils2.bytesToGigabytes(FileUtils2.getFreeSpace(System.getenv("EXTERNAL_STORAGE")));

        long usedInternal = FileUtils2.getTotalStorage(System.getenv("EXTERNAL_STORAGE")) -
                FileUtils2.getFreeSpace(System.getenv("EXTERNAL_STORAGE"));

        // hideLoading below runs whenever a callback exists, even when this block is skipped.
        if (storeObject != null && callback != null) {
            storeObject.totalImageInternal = imageCalculator.getOtherSize();
            storeObject.totalVideoInternal = videoCalculator.getOtherSize();
            storeObject.totalAudioInternal = audioCalculator.getInternalSize();
            storeObject.totalDocumentInternal = documentCalculator.getOtherSize();
            storeObject.totalAppInternal = appCalculator.getInternalSize();

            storeObject.totalInternal = totalInternal;
            storeObject.freeInternal = freeInternal;

            // Used space not covered by any known category counts as "others"
            storeObject.totalOthersInternal = usedInternal -
                    (storeObject.totalImageInternal +
                    storeObject.totalAudioInternal +
                    storeObject.totalVideoInternal +
                    storeObject.totalDocumentInternal +
                    storeObject.totalAppInternal
            );


            storeObject.totalImageSdcard = imageCalculator.getSdCardSize();
            storeObject.totalAudioSdcard = audioCalculator.getExternalSize();
            storeObject.totalVideoSdcard = videoCalculator.getSdCardSize();
            storeObject.totalDocumentSdcard = documentCalculator.getMatchedSize();
            storeObject.totalAppSdcard = appCalculator.getExternalSize();

            // For example, if 50 units are used and the five SD card categories sum to 35, others
            // is 15.
            storeObject.totalOthersSdcard = usedSdcard - (
                    storeObject.totalImageSdcard +
                    storeObject.totalAudioSdcard +
                    storeObject.totalVideoSdcard +
                    storeObject.totalDocumentSdcard +
                    storeObject.totalAppSdcard
            );

            storeObject.totalSdcard = totalSdcard;
            storeObject.freeSdcard = freeSdcard;

            // Saved before the callback so the next loadCached in StoragePresenter shows this
            // result.
            StoreObjectPrefs.saveStoreObject(context, storeObject, "PREF_NAME_STORE");
            callback.showStoreInfo(storeObject);
        }
        if (callback != null) callback.hideLoading();
    }

    /**
     * Called from doInBackground; when getSdCardPath returns null, all three SD card fields keep
     * their defaults.
     */
    private void loadSdcardInfo() {
        String sdcardPath = FileUtils2.getSdCardPath(context);
        if (sdcardPath != null) {
            totalSdcard = FileUtils2.bytesToGigabytes(FileUtils2.getTotalStorage(sdcardPath));
            freeSdcard = FileUtils2.bytesToGigabytes(FileUtils2.getFreeSpace(sdcardPath));
            usedSdcard = FileUtils2.getTotalStorage(sdcardPath) - FileUtils2.getFreeSpace(sdcardPath);
        }
    }
}
