/*
 * Describes one file or directory entry: path, name, type, size, child count, times, and the
 * original path and delete time kept for restoring. Transient fields hold per-list screen state,
 * such as selection and scroll offset, next to the persisted data. rename swaps the last path
 * segment for a new name. cloneObject and putData move seven core fields to and from a
 * FileInfoClone, and a Parcel constructor rebuilds an entry from parceled values.
 */
package com.app.resource.models.actionfile;

import android.content.Context;
import android.os.Parcel;

import app.file.position.FilePosition;

import java.io.Serializable;

public class FileInfo implements Serializable {

    private String name;
    private String type;
    private String createTime;

    public String path;
    public boolean isDirectory = false;
    public int childFiles = 0;
    /**
     * Transient fields are skipped by Java serialization, so a deserialized entry reads false, 0
     * or null here, not the values set before it was written.
     */
    public transient boolean isSelectItem = false;
    public transient int currentPosition = 0;
    public transient int offsetPosition = 0;// value scroll of position
    public String thumbnailPath;
    public transient FilePosition positionData;
    public long sizeFile = 0;
    /**
     * Stays -1 until a setter assigns it; idFileMark starts at -1 the same way.
     */
    public long modifyTime = -1;
    public long idFileMark = -1;
    public String pathOrigin = ""; // path file when delete: use restore_file
    public long deleteTime = 0; // time when delete files-> use restore_file


    public FileInfo() {
    }


    public int getOffsetPosition() {
        return offsetPosition;
    }

    public void setOffsetPosition(int offsetPosition) {
        this.offsetPosition = offsetPosition;
    }

    /**
     * A Parcel carries no field names, so values must be read in the same order and types they
     * were written; moving any read shifts every field after it.
     */
    protected FileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        type = in.readString();
        createTime = in.readString();
        isDirectory = in.readByte() != 0;
        childFiles = in.readInt();
        sizeFile = in.readInt();
        isSelectItem = in.readByte() != 0;
        currentPosition = in.readInt();
        thumbnailPath = in.readString();
        sizeFile = in.readLong();
        modifyTime = in.readLong();
        offsetPosition = in.readInt();
    }


    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public FileInfo(String path, String name, String createTime) {
        this.path = path;
        this.name = name;
        this.createTime = createTime;

    }

    public String getPathOrigin() {
        return pathOrigin;
    }

    public void setPathOrigin(String pathOrigin) {
        this.pathOrigin = pathOrigin;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public long getIdFileMark() {
        return idFileMark;
    }

    public void setIdFileMark(long idFileMark) {
        this.idFileMark = idFileMark;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public FilePosition getPositionData() {
        return positionData;
    }

    public void setPositionData(FilePosition positionData) {
        this.positionData = positionData;
    }

    /**
     * Updates name, then rebuilds path with its last segment replaced. For example, path
     * "/sdcard/a/old.txt" splits into "", "sdcard", "a" and "old.txt"; the first three are
     * re-joined with "/" into "/sdcard/a/", and renaming to "new.txt" gives "/sdcard/a/new.txt".
     * If path is null the split throws, the catch swallows it, and only name changes.
     */
    public void rename(String name) {
        this.name = name;
        //extract path
        try {
            String arrayPath[] = path.split("\\/");
            StringBuilder builder = new StringBuilder();
            // Stops one short of the end, so the old last segment is dropped and only the parent
            // segments are kept.
            for (int i = 0; i < arrayPath.length - 1; i++) {
                builder.append(arrayPath[i]);
                builder.append("/");
            }
            builder.append(name);
            path = builder.toString().trim();
        } catch (Exception e) {
        }
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public long getSizeFile() {
        return sizeFile;
    }

    public void setSizeFile(long sizeFile) {
        this.sizeFile = sizeFile;
    }

    public boolean isSelectItem() {
        return isSelectItem;
    }

    public void setSelectItem(boolean selectItem) {
        this.isSelectItem = selectItem;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean isDirec) {
        this.isDirectory = isDirec;
    }

    public int getChildFiles() {
        return childFiles;
    }

    public void setChildFiles(int childFiles) {
        this.childFiles = childFiles;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Copies only the fields FileInfoClone has; thumbnailPath, modifyTime, idFileMark, pathOrigin,
     * deleteTime and the transient screen state are not carried.
     */
    public void cloneObject(FileInfoClone file) {
        file.path = path;
        file.name = name;
        file.type = type;
        file.createTime = createTime;
        file.isDirectory = isDirectory;
        file.childFiles = childFiles;
        file.sizeFile = sizeFile;
    }


    ///clone to avoid transient
    public void putData(Context context, FileInfoClone file) {
        // Overwrites the same seven fields that cloneObject copies out; every other field on this
        // entry keeps its current value.
        path = file.path;
        name = file.name;
        type = file.type;
        createTime = file.createTime;
        isDirectory = file.isDirectory;
        childFiles = file.childFiles;
        sizeFile = file.sizeFile;
    }


}
