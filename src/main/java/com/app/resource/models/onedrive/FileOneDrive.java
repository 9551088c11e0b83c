/*
 * Describes one cloud drive item, with plain fields that Gson can fill by name. The url field is
 * read from the JSON key "@content.downloadUrl". The file, folder and parent reference objects and
 * the thumbnails list stay null until filled.
 */
package com.app.resource.models.onedrive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FileOneDrive implements Serializable {
    public String lastModifiedDateTime = "";
    public String id = "";

    public ParentReference parentReference;
    public FileSystem fileSystemInfo;

    public String description = "";
    public String name = "";

    public long size;

    @SerializedName("@content.downloadUrl")
    public String url = "";
    public File file;
    public Folder folder;

    public ArrayList<Thumbnails> thumbnails;

    public FileOneDrive() {
    }
}
