/*
 * Request bean that Gson fills from the posted JSON. Only getters exist, so the object is
 * read-only after parsing. Which fields matter depends on action: list reads path, rename reads
 * item and newItemPath, and the others read items and newPath.
 */
package com.app.resource.webserver.model;

import java.util.List;

/**
 * JSON body the web page posts to /bridges/php/handler.php, read by Gson from the "postData"
 * entry NanoHTTPD fills with a non-form request body. Paths are web paths ("/Internal/...",
 * "/SDCard/..." or, without an SD card, relative to internal storage).
 */
public class PostData {
    /** One of list, rename, move, copy, remove, createFolder. */
    private String action;
    /** Folder to list. */
    private String path;
    /** Destination folder for move and copy; full path of the new folder for createFolder. */
    private String newPath;
    /** Paths of the items to move, copy or remove. */
    private List<String> items;
    /** New name for a copy of a single item; null keeps the name. */
    private String singleFilename;
    /** Path of the item to rename. */
    private String item;
    /** Path of the item after renaming. */
    private String newItemPath;

    public String getAction() {
        return action;
    }

    public String getPath() {
        return path;
    }

    public String getNewPath() {
        return newPath;
    }

    /**
     * Gson leaves a field null when its key is missing from the body, so this can be null for an
     * action that needs it.
     */
    public List<String> getItems() {
        return items;
    }

    public String getSingleFilename() {
        return singleFilename;
    }

    public String getItem() {
        return item;
    }

    public String getNewItemPath() {
        return newItemPath;
    }
}
