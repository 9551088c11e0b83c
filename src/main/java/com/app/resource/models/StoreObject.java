/*
 * Plain holder with public fields, which Gson writes and reads by field name; the no-argument
 * constructor lets Gson create it when reading.
 */
package com.app.resource.models;

/**
 * Storage-analysis snapshot filled by StorageTask and kept as Gson JSON by StoreObjectPrefs.
 * Totals and free space are in gigabytes; the per-category sizes are in bytes.
 */
public class StoreObject {
    public double totalInternal;
    public double freeInternal;
    public double totalSdcard;
    public double freeSdcard;

    /**
     * Each Internal field has a matching Sdcard field below for the same category on the SD card.
     */
    public long totalImageInternal;
    public long totalVideoInternal;
    public long totalAudioInternal;
    public long totalDocumentInternal;
    public long totalAppInternal;
    public long totalOthersInternal;

    public long totalImageSdcard;
    public long totalVideoSdcard;
    public long totalAudioSdcard;
    public long totalDocumentSdcard;
    public long totalAppSdcard;
    public long totalOthersSdcard;

    public StoreObject() {
    }
}
