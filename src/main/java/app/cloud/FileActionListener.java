/*
 * Receives actions chosen in CloudFileMenu, which calls prepareAction before each; the two
 * Confirmed methods are not called there and carry a follow-up result such as a new name.
 */
package app.cloud;

import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

public interface FileActionListener {
    void prepareAction();
    void onDownload(List<FileInfo> files);
    void onUpload(FileInfo file);
    void onRename(FileInfo file);
    void onDelete(List<FileInfo> files);
    void onOpen(FileInfo file);
    void onRenameConfirmed(FileInfo file, String newName);

    void onCopyTo(List<FileInfo> files);
    void onMoveTo(List<FileInfo> files);
    void onShare(FileInfo file);
    void onDeleteConfirmed(List<FileInfo> files);
}
