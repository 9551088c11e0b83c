// Stand-in for the OneDrive SDK's Folder facet: marks an item as a folder.
package com.onedrive.sdk.extensions;

public class Folder {
    public Integer childCount;
}
