package com.app.resource.activities.base;

import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

/**
 * A paged list: loadFiles reads the page that the list's page counter points at.
 */
public interface FileLoader {
    List<FileInfo> loadFiles();
}
