// Stand-in for the Box Android SDK's BoxFolder: a folder item.
package com.box.androidsdk.content.models;

import com.google.gson.JsonObject;

public class BoxFolder extends BoxItem {
    public static final String TYPE = "folder";

    public BoxFolder(JsonObject object) {
        super(object);
    }
}
