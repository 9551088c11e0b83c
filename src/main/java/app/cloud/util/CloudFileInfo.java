/*
 * Serializable value holding a name, a count and a path, built only through create because the
 * no-argument constructor is private; the setters stay public, so a created instance can still be
 * changed later.
 */
package app.cloud.util;

import java.io.Serializable;

public class CloudFileInfo implements Serializable {
    private int count;
    private String name;
    private String path;


    private CloudFileInfo() {
    }

    /**
     * Fills all three fields in one call without checking them, so a null name or path and any
     * count, negative included, are stored as given.
     */
    public static CloudFileInfo create(String name, int count, String path) {
        CloudFileInfo cloudDownloadInfo = new CloudFileInfo();
        cloudDownloadInfo.setName(name);
        cloudDownloadInfo.setCount(count);
        cloudDownloadInfo.setPath(path);
        return cloudDownloadInfo;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
