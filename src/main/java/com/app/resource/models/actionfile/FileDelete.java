package com.app.resource.models.actionfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileDelete implements Serializable {
    public String fileType;
    public String path = ""; // path current
    public List<FileInfo> listFileInfo = new ArrayList<>();// total file selected
    public boolean isDeleting = false; // delete files : true

    /**
     * Unlike listFileInfo, this starts null and must be assigned before use.
     */
    public List<String> listFilesPath;// each child path file, apply on recycle

    public FileDelete() {
    }
}
