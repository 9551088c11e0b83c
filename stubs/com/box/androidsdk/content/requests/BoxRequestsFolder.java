// Stand-in for the Box Android SDK's BoxRequestsFolder: folder requests (list, create, rename/move,
// copy, delete) done on the local folder standing for the Box account.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BoxRequestsFolder {

    public static class GetFolderItems extends BoxRequestItem<BoxIteratorItems, GetFolderItems> {
        public GetFolderItems(String id, BoxSession session) {
            super(id, session);
        }

        @Override
        protected BoxIteratorItems onSend() throws BoxException {
            // Every child is read and returned in one list; Box instead pages folder listings
            // through limit and offset.
            File[] children = folderOf(mId).listFiles();
            List<File> files = children == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(children));
            // Box lists folders first, then files, each by name.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            List<BoxItem> items = new ArrayList<>();
            for (File f : files) {
                if (!isPartialUpload(f)) {
                    items.add(itemOf(f, mFields));
                }
            }
            return new BoxIteratorItems(items);
        }
    }

    public static class CreateFolder extends BoxRequestItem<BoxFolder, CreateFolder> {
        private final String mName;

        public CreateFolder(String parentId, String name, BoxSession session) {
            super(parentId, session);
            mName = name;
        }

        @Override
        protected BoxFolder onSend() throws BoxException {
            File folder = child(folderOf(mId), mName);
            if (!folder.mkdir()) {
                throw new BoxException("internal_server_error: could not create " + mName);
            }
            return (BoxFolder) itemOf(folder, mFields);
        }
    }

    public static class UpdateFolder extends BoxRequestItem<BoxFolder, UpdateFolder> {
        private String mName;
        private String mParentId;

        public UpdateFolder(String id, BoxSession session) {
            super(id, session);
        }

        public UpdateFolder setName(String name) {
            mName = name;
            return this;
        }

        public UpdateFolder setParentId(String parentId) {
            mParentId = parentId;
            return this;
        }

        @Override
        protected BoxFolder onSend() throws BoxException {
            if (!fileOf(mId).isDirectory()) {
                throw new BoxException("not_found: " + mId + " is not a folder");
            }
            return (BoxFolder) itemOf(update(mId, mName, mParentId), mFields);
        }
    }

    public static class CopyFolder extends BoxRequestItem<BoxFolder, CopyFolder> {
        private final String mParentId;
        private String mName;

        public CopyFolder(String id, String parentId, BoxSession session) {
            super(id, session);
            mParentId = parentId;
        }

        public CopyFolder setName(String name) {
            mName = name;
            return this;
        }

        @Override
        protected BoxFolder onSend() throws BoxException, IOException {
            if (!fileOf(mId).isDirectory()) {
                throw new BoxException("not_found: " + mId + " is not a folder");
            }
            return (BoxFolder) itemOf(copy(mId, mParentId, mName), mFields);
        }
    }

    public static class DeleteFolder extends BoxRequestItem<Void, DeleteFolder> {
        public DeleteFolder(String id, BoxSession session) {
            super(id, session);
        }

        @Override
        protected Void onSend() throws BoxException {
            folderOf(mId);
            // This always deletes the folder with everything in it and removes it for good; Box
            // refuses a non-empty folder unless the request asks for a recursive delete, and it
            // moves deleted items to the trash.
            delete(mId);
            return null;
        }
    }
}
