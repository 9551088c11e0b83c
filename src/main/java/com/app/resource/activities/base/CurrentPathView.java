/*
 * Drives the breadcrumb bar above a file list: a horizontal RecyclerView of path segments plus
 * home and back-to-parent buttons. updatePath reads the top entry of the FileNavigator's history
 * stack and rebuilds the segments from it. It then gives the first segment a readable label and
 * scrolls to the last segment. Clicks go back through FileBrowserCallbacks, and hidePathBar and
 * showPathBar switch whether the app bar scrolls away with the content.
 */
package com.app.resource.activities.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.util.FileUtils2;
import app.cloud.util.ViewUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.resource.activities.cloud.adapter.StackPathsAdapter;
import com.app.resource.models.actionfile.FileInfo;
import com.google.android.material.appbar.AppBarLayout;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CurrentPathView {

    @BindView(R.id.appbar_current_path)
    AppBarLayout appBarCurrentPath;
    @BindView(R.id.current_path)
    View layoutCurrentPath;
    private Activity activity;
    private ImageView homeButton;
    private ImageView backButton;
    private RecyclerView folderList;
    private StackPathsAdapter pathAdapter;
    private FileNavigator pathProvider;
    private List<FileInfo> pathItems;

    public CurrentPathView(
            Activity activity, final FileBrowserCallbacks callbacks,
            View parentView, FileNavigator pathProvider) {

        this.activity = activity;
        // Must run before the findViewById calls below, because they go through layoutCurrentPath,
        // which this call fills in.
        ButterKnife.bind(this, parentView);
        this.pathProvider = pathProvider;
        homeButton = layoutCurrentPath.findViewById(R.id.button_home);
        backButton = layoutCurrentPath.findViewById(R.id.button_back_parent);

        pathItems = new ArrayList<>();

        // The listener reads the pathItems field at click time, so it sees the list built by the
        // latest updatePath, not the empty one passed here.
        pathAdapter = new StackPathsAdapter(pathItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping the last segment, the folder already shown, does nothing; any earlier
                // segment opens that entry.
                if (which != pathItems.size() - 1)
                    callbacks.openFolder(pathItems.get(which));
            }
        });

        folderList = layoutCurrentPath.findViewById(R.id.list_folder);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.openHome();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: segments Internal, DCIM, Camera opens DCIM; with one segment or none,
                // home opens instead.
                if (pathItems != null && pathItems.size()>1){
                    callbacks.openFolder(pathItems.get(pathItems.size() - 2));
                } else {
                    callbacks.openHome();
                }
            }
        });
        // init recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        folderList.setLayoutManager(layoutManager);
        folderList.setAdapter(pathAdapter);
    }

    /**
     * Lets the path bar scroll off with the list.
     */
    public void hidePathBar() {
        ViewUtils.enableScrollBehavior(appBarCurrentPath, layoutCurrentPath);
    }

    void updatePath() {
        // Raw Stack: entries are cast to FileInfo below, so the history must hold only FileInfo
        // objects.
        Stack stack = pathProvider.getHistory();
        // An empty or missing history, or a null top entry below, leaves the bar unchanged.
        if (stack == null || stack.isEmpty()) {
            return;
        }

        FileInfo path = (FileInfo) stack.lastElement();
        if (path == null) {
            return;
        }

        // Built fresh each time and handed to the adapter through setPaths below.
        pathItems = new ArrayList<>();
        if (!stack.isEmpty() && path.getPath() != null && !path.getPath().isEmpty()) {

            folderList.setVisibility(View.VISIBLE);

            // Media views show parent and current; folders show the chain up to a storage root;
            // any other type shows just itself.
            switch (path.getType()) {
                case "image":
                case "audio":
                case "video":

                    pathItems.add(path);

                    //if path is root, not display parent
                    if (!"root".equalsIgnoreCase(path.getPath())) {
                        // Relies on the history holding the previous entry just below the top,
                        // which becomes the first segment.
                        pathItems.add(0, (FileInfo) stack.get(stack.size() - 2));
                    }
                    break;
                case "folder":

                    pathItems.add(path);
                    File file = new File(path.getPath());
                    String internal = FileUtils2.getExternalStoragePath();
                    String sdcard = FileUtils2.hasSdCard(activity) ? FileUtils2.getSdCardPath(activity) : "";
                    // Walks up with getParent until it reaches the internal storage path or the SD
                    // card path, compared ignoring case, or a parent that is null or empty. Each
                    // ancestor is inserted at the front; example: /a/b/c with internal root /a
                    // gives segments /a, /a/b, /a/b/c.
                    while (!internal.equalsIgnoreCase(file.getPath()) && !(sdcard!=null && sdcard.equalsIgnoreCase(file.getPath())) && file.getParent() != null && !file.getParent().isEmpty()) {
                        file = new File(file.getParent());
                        FileInfo parent = new FileInfo(file.getPath(), file.getName());
                        parent.setType("folder");
                        // Asks the filesystem whether the ancestor is a directory.
                        parent.isDirectory = file.isDirectory();
                        pathItems.add(0, parent);
                    }
                    break;
                default:
                    pathItems.add(path);
                    break;
            }

            // setPathName changes this FileInfo in place. For non-folder types it is an object
            // from the history itself, so the new name also shows there.
            FileInfo firstPathElement = pathItems.get(0);
            setPathName(firstPathElement);
            pathAdapter.setPaths(pathItems);
            // Scrolls so the last segment, the current location, is visible.
            folderList.scrollToPosition(pathAdapter.getItemCount() - 1);
        } else {
            // An entry with an empty or null path hides the segment list but keeps both buttons.
            folderList.setVisibility(View.GONE);
        }
    }

    public void showPathBar() {
        // Pins the bar in place and expands it at once, without animation.
        ViewUtils.disableScrollBehavior(appBarCurrentPath, layoutCurrentPath);
        appBarCurrentPath.setExpanded(true, false);
    }

    private void setPathName(FileInfo path) {
        // Types not listed keep their existing name. For folder, the label depends on whether the
        // path lies on the SD card.
        switch (path.getType()) {
            case "image":
                path.setName(activity.getString(R.string.txt_images));
                break;
            case "audio":
                path.setName(activity.getString(R.string.txt_audios));
                break;
            case "video":
                path.setName(activity.getString(R.string.txt_videos));
                break;
            case "document":
                path.setName(activity.getString(R.string.txt_documents));
                break;
            case "app":
                path.setName(activity.getString(R.string.txt_apps));
                break;
            case "folder":
                if (FileUtils2.hasSdCard(activity) && FileUtils2.isInSdCard(activity, path.getPath())) {
                    path.setName(activity.getString(R.string.txt_sdcard));
                } else {
                    path.setName(activity.getString(R.string.txt_internal_storage));
                }
                break;
            case "compress":
                path.setName(activity.getString(R.string.lbl_compress));
                break;
            case "favorite":
                path.setName(activity.getString(R.string.lbl_favorites));
                break;
            case "recycler_bin":
                path.setName(activity.getString(R.string.lbl_recycle_bin));
                break;
            case "file_recent":
                path.setName(activity.getString(R.string.txt_recent));
                break;
            case "file_large":
                path.setName(activity.getString(R.string.txt_large_file));
                break;
        }
    }

}
