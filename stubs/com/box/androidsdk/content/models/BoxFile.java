// Stand-in for the Box Android SDK's BoxFile: a file item.
package com.box.androidsdk.content.models;

import com.google.gson.JsonObject;

public class BoxFile extends BoxItem {
    public static final String TYPE = "file";

    public BoxFile(JsonObject object) {
        super(object);
    }
}
