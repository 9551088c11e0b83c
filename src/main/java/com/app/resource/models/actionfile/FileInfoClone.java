/*
 * Plain holder for the seven FileInfo fields that cloneObject and putData copy.
 */
package com.app.resource.models.actionfile;

public class FileInfoClone {
    public String path;
    public boolean isDirectory = false;
    public int childFiles = 0;
    public String name;
    public String type;
    public String createTime;
    public long sizeFile;

    public FileInfoClone() {
    }
}
