// Stand-in for the OneDrive SDK's ItemReference: points at an item (its parent, a copy or move target).
package com.onedrive.sdk.extensions;

public class ItemReference {
    public String driveId;
    public String id;
    public String path;
}
