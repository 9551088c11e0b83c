/*
 * Holds a thumbnail set's id and its Large entry, with plain getters and setters; both stay null
 * until set.
 */
package com.app.resource.models.onedrive;

import java.io.Serializable;

public class Thumbnails implements Serializable {
    private String id;

    private Large large;

    public String getId() {
        return this.id;
    }

    public Large getLarge() {
        return this.large;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLarge(Large large) {
        this.large = large;
    }
}
