package com.app.resource.models.actionfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileCopyMove implements Serializable{
    // file or directory path source
    public String from = "";
    // directory path target, save all file
    public String to = "";
    /**
     * Lists start empty, never null, so callers can iterate without a null check.
     */
    public List<String> listPathTarget = new ArrayList<>();// use restore
    public List<FileInfo> listFiles = new ArrayList<>();
    public List<String> listFilesName = new ArrayList<>();
    /**
     * Flags are volatile so a worker thread's updates are seen by other threads without locking.
     */
    public volatile boolean isMoveFiles = false;/// true = move, false = copy
    public volatile boolean isCopying = false; // true if copying else false;
    public volatile boolean isRestoring = false;// true if restores file else false
    public String fileType;
    public FileCopyMove() {
    }

}
