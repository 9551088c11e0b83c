/*
 * Holds a drive's id, drive type and owner details.
 */
package com.app.resource.models.onedrive;

public class OneDriveInformation {
    public String id = "";
    public String driveType = "";
    public Owner owner;

    public OneDriveInformation() {
    }
}
