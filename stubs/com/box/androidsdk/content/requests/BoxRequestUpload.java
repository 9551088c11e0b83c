// Stand-in for the Box Android SDK's BoxRequestUpload: an upload from a local file, with progress.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;

public abstract class BoxRequestUpload<T, R extends BoxRequestUpload<T, R>> extends BoxRequest<T, R> {
    protected final File mFile;
    protected ProgressListener mListener;

    protected BoxRequestUpload(File file, BoxSession session) {
        super(session);
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public R setProgressListener(ProgressListener listener) {
        mListener = listener;
        return self();
    }
}
