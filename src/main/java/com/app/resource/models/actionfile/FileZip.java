/*
 * State of a zip job: zip path, source path, chosen files and names, and a volatile flag seen
 * across threads.
 */
package com.app.resource.models.actionfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileZip implements Serializable {

    public String pathZip = "";
    public String pathSource = "";
    public List<FileInfo> listFiles = new ArrayList<>();
    public List<String> listFilesName = new ArrayList<>();
    public volatile boolean isZipFile = false;
    public String fileType;

}
