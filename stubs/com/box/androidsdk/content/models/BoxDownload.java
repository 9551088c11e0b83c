// Stand-in for the Box Android SDK's BoxDownload: what a finished file download reports.
package com.box.androidsdk.content.models;

import java.io.File;

public class BoxDownload {
    private final String fileName;
    private final long contentLength;
    private final File outputFile;

    public BoxDownload(String fileName, long contentLength, File outputFile) {
        this.fileName = fileName;
        this.contentLength = contentLength;
        this.outputFile = outputFile;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getContentLength() {
        return contentLength;
    }

    public File getOutputFile() {
        return outputFile;
    }
}
