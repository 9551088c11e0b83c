/*
 * Holds a user's display name and id, empty by default.
 */
package com.app.resource.models.onedrive;

public class OneDriveUser {
    public String displayName = "";
    public String id = "";

    public OneDriveUser() {
    }
}
