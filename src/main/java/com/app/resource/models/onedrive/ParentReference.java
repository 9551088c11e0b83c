package com.app.resource.models.onedrive;

public class ParentReference {

    //folder parent id
    public String id = "";
    /**
     * Empty strings remain for any key the response omits.
     */
    public String name = "";
    public String driveId = "";

    //path = drive/root:path
    public String path = "";

    public ParentReference() {
    }
}
