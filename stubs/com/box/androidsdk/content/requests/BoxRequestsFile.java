// Stand-in for the Box Android SDK's BoxRequestsFile: file requests (rename/move, copy, delete, upload,
// upload of a new version, download) done on the local folder standing for the Box account.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BoxRequestsFile {

    private static File notAFolder(BoxRequest<?, ?> request, String id) throws BoxException {
        File f = request.fileOf(id);
        if (f.isDirectory()) {
            throw new BoxException("not_found: " + id + " is not a file");
        }
        return f;
    }

    public static class UpdateFile extends BoxRequestItem<BoxFile, UpdateFile> {
        private String mName;
        private String mParentId;

        public UpdateFile(String id, BoxSession session) {
            super(id, session);
        }

        public UpdateFile setName(String name) {
            mName = name;
            return this;
        }

        public UpdateFile setParentId(String parentId) {
            mParentId = parentId;
            return this;
        }

        @Override
        protected BoxFile onSend() throws BoxException {
            notAFolder(this, mId);
            return (BoxFile) itemOf(update(mId, mName, mParentId), mFields);
        }
    }

    public static class CopyFile extends BoxRequestItem<BoxFile, CopyFile> {
        private final String mParentId;
        private String mName;

        public CopyFile(String id, String parentId, BoxSession session) {
            super(id, session);
            mParentId = parentId;
        }

        public CopyFile setName(String name) {
            mName = name;
            return this;
        }

        @Override
        protected BoxFile onSend() throws BoxException, IOException {
            notAFolder(this, mId);
            return (BoxFile) itemOf(copy(mId, mParentId, mName), mFields);
        }
    }

    public static class DeleteFile extends BoxRequestItem<Void, DeleteFile> {
        public DeleteFile(String id, BoxSession session) {
            super(id, session);
        }

        @Override
        protected Void onSend() throws BoxException {
            notAFolder(this, mId);
            // Box moves a deleted file to the trash, while this stub removes it from disk for
            // good.
            delete(mId);
            return null;
        }
    }

    /** A new file in a folder; like Box, it fails when the folder already has an item of that name. */
    public static class UploadFile extends BoxRequestUpload<BoxFile, UploadFile> {
        private final String mDestinationFolderId;
        private String mFileName;

        public UploadFile(File file, String destinationFolderId, BoxSession session) {
            super(file, session);
            mDestinationFolderId = destinationFolderId;
            mFileName = file.getName();
        }

        public UploadFile setFileName(String name) {
            mFileName = name;
            return this;
        }

        public String getFileName() {
            return mFileName;
        }

        @Override
        protected BoxFile onSend() throws BoxException, IOException {
            File target = child(folderOf(mDestinationFolderId), mFileName);
            File part = partFile(target);
            try (InputStream in = new FileInputStream(mFile); OutputStream out = new FileOutputStream(part)) {
                copyStream(in, out, mFile.length(), mListener);
            } catch (IOException e) {
                part.delete();
                throw e;
            }
            if (target.exists() || !part.renameTo(target)) {
                part.delete();
                throw new BoxException("item_name_in_use: " + mFileName);
            }
            return (BoxFile) itemOf(target, null);
        }
    }

    /** New contents for an existing file. */
    public static class UploadNewVersion extends BoxRequestUpload<BoxFile, UploadNewVersion> {
        private final String mFileId;

        public UploadNewVersion(File file, String destinationFileId, BoxSession session) {
            super(file, session);
            mFileId = destinationFileId;
        }

        @Override
        protected BoxFile onSend() throws BoxException, IOException {
            File target = notAFolder(this, mFileId);
            File part = partFile(target);
            try (InputStream in = new FileInputStream(mFile); OutputStream out = new FileOutputStream(part)) {
                copyStream(in, out, mFile.length(), mListener);
            } catch (IOException e) {
                part.delete();
                throw e;
            }
            // Box keeps the earlier contents as an older version, while this stub deletes the old
            // local file, so no version history is kept.
            if (!target.delete() || !part.renameTo(target)) {
                part.delete();
                throw new BoxException("internal_server_error: could not replace " + mFileId);
            }
            return (BoxFile) itemOf(target, null);
        }
    }

    /** The contents of a file, written into a local target file. */
    public static class DownloadFile extends BoxRequestItem<BoxDownload, DownloadFile> {
        private final File mTarget;
        private ProgressListener mListener;

        public DownloadFile(File target, String fileId, BoxSession session) {
            super(fileId, session);
            mTarget = target;
        }

        public DownloadFile setProgressListener(ProgressListener listener) {
            mListener = listener;
            return this;
        }

        public File getTarget() {
            return mTarget;
        }

        @Override
        protected BoxDownload onSend() throws BoxException, IOException {
            File source = notAFolder(this, mId);
            long length = source.length();
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(mTarget)) {
                copyStream(in, out, length, mListener);
            }
            return new BoxDownload(source.getName(), length, mTarget);
        }
    }
}
