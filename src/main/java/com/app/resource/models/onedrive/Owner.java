/*
 * Wraps one OneDriveUser, which stays null until it is assigned.
 */
package com.app.resource.models.onedrive;

public class Owner {
    public OneDriveUser user;

    public Owner() {
    }
}
