// Stand-in for the OneDrive SDK's Drive: the drive's description (owner, quota) with its raw JSON.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

/**
 * Only id and driveType become fields here; owner and quota, which are fields in the SDK, stay in
 * the raw JSON.
 */
public class Drive {
    public String id;
    public String driveType;
    private transient JsonObject rawObject;

    Drive(JsonObject json) {
        rawObject = json;
        id = json.get("id").getAsString();
        driveType = json.get("driveType").getAsString();
    }

    public JsonObject getRawObject() {
        return rawObject;
    }
}
