/*
 * Plain bean for one listing entry. The server fills it through the setters, and Gson writes its
 * five string fields as one JSON object.
 */
package com.app.resource.webserver.model;

/**
 * One row of a folder listing. Gson keys: name, rights, size, date, type ("dir" or "file").
 * All values are strings; size is already formatted for display, "0" for folders.
 */
public class ItemDetail {
    private String name;
    private String rights;
    private String size;
    private String date;
    private String type;

    public String getName() {
        return name;
    }

    /**
     * The setters store the reference as given; nothing is checked, trimmed or formatted here.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
