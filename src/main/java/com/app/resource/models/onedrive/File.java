/*
 * Holds a MIME type string, empty until one is set.
 */
package com.app.resource.models.onedrive;

import java.io.Serializable;

public class File implements Serializable {
    public String mimeType = "";

    public File() {
    }
}
