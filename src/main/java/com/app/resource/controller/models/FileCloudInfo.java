/*
 * A FileInfo extended with a cloud item id and a Dropbox thumbnail Uri.
 */
package com.app.resource.controller.models;

import android.net.Uri;

import com.app.resource.models.actionfile.FileInfo;

public class FileCloudInfo extends FileInfo {
    public Uri dropboxThumbnailUri;
    public String id;
}
