/*
 * Holds a folder's child count, which stays 0 until set.
 */
package com.app.resource.models.onedrive;

import java.io.Serializable;

public class Folder implements Serializable {
    private int childCount;

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
