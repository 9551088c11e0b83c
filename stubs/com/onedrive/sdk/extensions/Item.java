// Stand-in for the OneDrive SDK's Item: a drive item (file or folder) with its raw JSON.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Item {
    public String id;
    public String name;
    public Long size;
    public ItemReference parentReference;
    public Folder folder;
    private transient JsonObject rawObject;

    public JsonObject getRawObject() {
        return rawObject;
    }

    /**
     * Only these fields are filled here, and expanded children stay in the raw JSON; the SDK fills
     * Item's fields, children included.
     */
    static Item fromJson(JsonObject json) {
        Item item = new Item();
        item.rawObject = json;
        item.id = string(json, "id");
        item.name = string(json, "name");
        item.size = json.has("size") ? json.get("size").getAsLong() : null;
        if (json.has("parentReference")) {
            JsonObject p = json.getAsJsonObject("parentReference");
            item.parentReference = new ItemReference();
            item.parentReference.driveId = string(p, "driveId");
            item.parentReference.id = string(p, "id");
            item.parentReference.path = string(p, "path");
        }
        if (json.has("folder")) {
            item.folder = new Folder();
            JsonElement count = json.getAsJsonObject("folder").get("childCount");
            item.folder.childCount = count == null ? null : count.getAsInt();
        }
        return item;
    }

    private static String string(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
