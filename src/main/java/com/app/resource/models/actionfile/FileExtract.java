/*
 * Holds the source path, the target path and an on/off flag for an extraction; the constructor
 * sets both paths empty and the flag false.
 */
package com.app.resource.models.actionfile;

import java.io.Serializable;

public class FileExtract implements Serializable {
    public String pathExtractSource;// zip file
    public String pathExtractTarget; // extract zip file

    public boolean isExtractFile;

    public FileExtract() {
        pathExtractSource = "";
        pathExtractTarget = "";
        isExtractFile = false;
    }
}
