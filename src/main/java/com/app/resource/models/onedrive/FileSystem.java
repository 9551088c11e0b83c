/*
 * Implements Serializable so objects holding it can be serialized whole; with no fields, a
 * serialized copy carries no data.
 */
package com.app.resource.models.onedrive;

import java.io.Serializable;

/**
 * The OneDrive "fileSystemInfo" facet of an item. None of its values is read (the browser shows
 * the item's own lastModifiedDateTime), so no field is mapped.
 */
public class FileSystem implements Serializable {

    public FileSystem() {
    }
}
