/*
 * Holds a parent folder's id, name, drive id and path, all empty by default.
 */
package com.app.resource.models.onedrive;

import java.io.Serializable;

public class ParentReference implements Serializable {

    //folder parent id
    public String id = "";
    public String name = "";
    public String driveId = "";

    //path = drive/root:path
    public String path = "";

    public ParentReference() {
    }
}
