/*
 * Stores one bookmark: an id, a display name, the marked file's path, a creation time in
 * milliseconds and a TypeMark kind. The full constructor fills every field at once, and the empty
 * one leaves id, name, path and type null and the time at 0. id is a Long, so it can stay null
 * until a value is set.
 */
package com.app.resource.models.bookmark;

public class FileBookMark {
    private Long id;
    private String name;
    private String pathFile;
    private long timeMillisecondsCreate;
    private TypeMark type;

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPathFile() {
        return this.pathFile;
    }

    public long getTimeMillisecondsCreate() {
        return this.timeMillisecondsCreate;
    }

    public TypeMark getType() {
        return this.type;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPathFile(String pathFile) {
        this.pathFile = pathFile;
    }

    public void setTimeMillisecondsCreate(long timeMillisecondsCreate) {
        this.timeMillisecondsCreate = timeMillisecondsCreate;
    }

    public void setType(TypeMark type) {
        this.type = type;
    }

    public FileBookMark(Long id, String name, String pathFile, long timeMillisecondsCreate, TypeMark type) {
        this.id = id;
        this.name = name;
        this.pathFile = pathFile;
        this.timeMillisecondsCreate = timeMillisecondsCreate;
        this.type = type;
    }

    public FileBookMark() {
    }
}
