/*
 * url has no setter; it stays null unless it is filled by reflection when the object is
 * deserialized.
 */
package com.app.resource.models.onedrive;

import java.io.Serializable;

/**
 * The "large" entry of a OneDrive thumbnail set; url is the address of the thumbnail image.
 */
public class Large implements Serializable {
    private String url;

    public String getUrl() {
        return this.url;
    }
}
