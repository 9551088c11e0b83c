package com.app.resource.models.onedrive;

/**
 * In this package it shadows java.io.File, so FileOneDrive.file refers to this class.
 */
public class File {
    public String mimeType = "";

    public File() {
    }
}
