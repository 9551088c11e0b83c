/*
 * Plain holder with public fields; items is stored as given, not copied, so changes to the
 * caller's list show up in the group.
 */
package com.app.resource.models;

import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

/**
 * A titled group of recent files (one day or hour) shown as an expandable row on the home screen.
 */
public class GroupRecentFiles {
    public String title;
    public List<FileInfo> items;
    /**
     * Set by the adapter while the group's files are shown under it.
     */
    public boolean isExpanding = false;

    public GroupRecentFiles(String title, List<FileInfo> items) {
        this.title = title;
        this.items = items;
    }
}
