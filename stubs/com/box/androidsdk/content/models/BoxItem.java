// Stand-in for the Box Android SDK's BoxItem: a file or folder described by its Box JSON fields
// (type, id, name, modified_at, size, parent).
package com.box.androidsdk.content.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BoxItem implements java.io.Serializable {
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_MODIFIED_AT = "modified_at";
    public static final String FIELD_SIZE = "size";
    public static final String FIELD_PARENT = "parent";

    private final String json;
    private transient JsonObject object;

    protected BoxItem(JsonObject object) {
        this.object = object;
        this.json = object.toString();
    }

    protected JsonObject object() {
        if (object == null) {
            object = JsonParser.parseString(json).getAsJsonObject();
        }
        return object;
    }

    private String string(String field) {
        JsonElement e = object().get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public String getType() {
        return string(FIELD_TYPE);
    }

    public String getId() {
        return string(FIELD_ID);
    }

    public String getName() {
        return string(FIELD_NAME);
    }

    public Long getSize() {
        JsonElement e = object().get(FIELD_SIZE);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    public Date getModifiedAt() {
        String s = string(FIELD_MODIFIED_AT);
        if (s == null) {
            return null;
        }
        try {
            return dateFormat().parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public BoxFolder getParent() {
        JsonElement e = object().get(FIELD_PARENT);
        return e == null || !e.isJsonObject() ? null : new BoxFolder(e.getAsJsonObject());
    }

    public String toJson() {
        return object().toString();
    }

    public static BoxItem createBoxItemFromJson(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        JsonElement type = o.get(FIELD_TYPE);
        if (type != null && BoxFolder.TYPE.equals(type.getAsString())) {
            return new BoxFolder(o);
        }
        // Every type but folder, web links included, gives a BoxFile here, while the SDK builds a
        // BoxBookmark for a web_link item.
        return new BoxFile(o);
    }

    /** Box's date form, e.g. 2012-12-12T10:53:43-08:00. */
    public static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BoxItem && getClass() == o.getClass() && String.valueOf(getId()).equals(((BoxItem) o).getId());
    }

    @Override
    public int hashCode() {
        return String.valueOf(getId()).hashCode();
    }
}
