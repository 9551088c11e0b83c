package com.app.resource.activities.cloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud2.BoxCloudManager;
import app.cloud2.DropboxCloudManager;
import app.cloud2.GoogleDriveCloudManager;
import app.cloud2.OneDriveManager;

import com.app.resource.activities.cloud.fragment.BaseCloudFragment;
import com.app.resource.adapters.FolderMoveAdapter;
import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.models.actionfile.FileInfo;
import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.io.Serializable;
import java.util.List;
import java.util.Stack;

/**
 * Lets the user browse one provider's folders and pick a copy or move destination. pathStack holds
 * the walked path, with the root at the bottom and the current folder on top.
 */
public class FolderPickerDialog extends AppCompatDialogFragment implements CloudFolderListener {
    ProgressBar loadingBar;
    RecyclerView folderList;
    TextView pathText;
    TextView suggestText;
    ImageView backButton;
    CloudFolderAdapter adapter;
    Stack<FileCloudInfo> pathStack;
    String type;
    Object host;

    @Override
    public void showFolders(String folderId, List<FileInfo> folders) {
        loadingBar.setVisibility(View.INVISIBLE);
        // An empty folder shows a hint that this folder itself can be chosen.
        if (folders.size() > 0) {
            folderList.setVisibility(View.VISIBLE);
            suggestText.setVisibility(View.INVISIBLE);
        } else {
            folderList.setVisibility(View.INVISIBLE);
            suggestText.setVisibility(View.VISIBLE);
            suggestText.setText(R.string.message_select_this_folder);
        }

        // The adapter is built once, and later listings only swap its items. Folder clicks go
        // through OnFolderClickListener, not the select callback.
        if (adapter == null) {
            adapter = new CloudFolderAdapter(getActivity(), folders, new FolderMoveAdapter.FolderSelectListener() {
                @Override
                public void onFolderSelected(String path) {

                }
            });
            adapter.setListener(new CloudFolderAdapter.OnFolderClickListener() {
                @Override
                public void onFolderClick(int position) {
                    FileCloudInfo parent = adapter.getItemAt(position);
                    // Pushed before loading, so the label and the next listing both reflect the
                    // clicked folder.
                    pathStack.push(parent);
                    updatePathLabel();
                    loadFolder(parent.id);
                }
            });
            folderList.setAdapter(adapter);
        } else {
            adapter.setItems(folders);
        }
    }

    @Override
    public void showLoading(String folderId) {
        loadingBar.setVisibility(View.VISIBLE);
        folderList.setVisibility(View.INVISIBLE);
        suggestText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError(String folderId, String message) {
        loadingBar.setVisibility(View.INVISIBLE);
        folderList.setVisibility(View.INVISIBLE);
        suggestText.setVisibility(View.VISIBLE);
        // The provider's message is not shown, so any failure reads as no network.
        suggestText.setText(R.string.txt_network_not_found);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops the manager reference so the closed dialog no longer holds it.
        host = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pathStack = new Stack<>();
        type = getArguments().getString("type");
        // The root is pushed once here, so the stack is never empty.
        pathStack.add((FileCloudInfo) createRootInfo());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString("title"));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a BaseCloudFragment target can receive the copy or move.
                if (getTargetFragment() instanceof BaseCloudFragment) {
                    confirmSelection();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cloud_folder_picker, null);
        pathText = view.findViewById(R.id.picker_current);
        backButton = view.findViewById(R.id.picker_back);
        loadingBar = view.findViewById(R.id.picker_loading_data);
        folderList = view.findViewById(R.id.picker_list_folder);
        folderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        folderList.setItemAnimator(new DefaultItemAnimator());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the root, because size 1 means only the root is left.
                if (pathStack.size() > 1) {
                    pathStack.pop();
                    updatePathLabel();
                    loadFolder(pathStack.lastElement().id);
                }
            }
        });
        suggestText = view.findViewById(R.id.picker_suggest_selected);
        updatePathLabel();
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A recreated dialog has no manager to fetch with, so it closes instead.
        if (host == null) {
            dismiss();
            return;
        }
        // Reloads the current folder on every resume, not only on first show.
        loadFolder(pathStack.lastElement().id);
    }

    /**
     * Request code 1011 copies and 1012 moves into the folder on top of pathStack. Each selected
     * item must be a FileCloudInfo.
     */
    public void confirmSelection() {
        List<FileInfo> listItem = (List<FileInfo>) getArguments().getSerializable("listItems");
        // The destination must not be one of the selected items or lie inside one of them
        boolean isValidFolder = true;
        // Example: moving folder A into /root/A/B is refused because A's id is on the path.
        for (FileCloudInfo item1 : pathStack) {
            boolean isMatch = false;

            for (FileInfo item2 : listItem) {
                // Dropbox's picker folders carry the display path as id, its listed items their own id.
                if (item1.id.equals(((FileCloudInfo) item2).id) || item1.id.equals(item2.getPath())) {
                    isMatch = true;
                    break;
                }
            }

            if (isMatch) {
                isValidFolder = false;
                break;
            }
        }

        if (isValidFolder) {
            if (getTargetRequestCode() == 1011) {
                ((BaseCloudFragment) getTargetFragment()).copyFiles(listItem, pathStack.lastElement());
            } else if (getTargetRequestCode() == 1012) {
                ((BaseCloudFragment) getTargetFragment()).removeFromCloud(listItem, pathStack.lastElement());
            }
        } else {
            // show error selected is invalid folder
            if (getTargetRequestCode() == 1011) {
                ToastUtils.showShort(R.string.message_copy_failed);
            } else if (getTargetRequestCode() == 1012) {
                ToastUtils.showShort(R.string.message_move_failed);
            }
        }
    }

    /**
     * host must be the manager class that matches the type. An unrecognised type fetches nothing.
     */
    private void loadFolder(String cloudId) {
        String arguments = getArguments().getString("type");
        int cpt = -1;
        switch (arguments) {
            case "DROPBOX":
                cpt = 1;
                break;
            case "GOOGLE_DRIVE":
                cpt = 0;
                break;
            case "ONE_DRIVE":
                cpt = 2;
                break;
            case "BOX":
                cpt = 3;
                break;
        }
        switch (cpt) {
            case 0:
                ((GoogleDriveCloudManager) host).fetchFolder(cloudId, this);
                break;
            case 1:
                ((DropboxCloudManager) host).fetchFolder(cloudId, this);
                break;
            case 2:
                ((OneDriveManager) host).listFolders(cloudId, this);
                break;
            case 3:
                ((BoxCloudManager) host).fetchFolder(cloudId, this);
                break;
        }

    }

    /**
     * Builds the starting folder. Each provider has its own root id, and the name becomes the
     * first segment of the path label.
     */
    public FileInfo createRootInfo() {
        String arguments = type;
        FileCloudInfo info = new FileCloudInfo();
        int cpt = -1;
        switch (arguments) {
            case "DROPBOX":
                cpt = 1;
                break;
            case "GOOGLE_DRIVE":
                cpt = 0;
                break;
            case "ONE_DRIVE":
                cpt = 2;
                break;
            case "BOX":
                cpt = 3;
                break;
        }
        switch (cpt) {
            case 0:
                info.setName("GOOGLE_DRIVE");
                info.id = "root";
                break;
            case 1:
                info.setName("DROPBOX");
                info.id = "";
                break;
            case 2:
                info.setName("ONE_DRIVE");
                info.id = "root";
                break;
            case 3:
                info.setName("BOX");
                info.id = "0";
                break;
        }
        return info;
    }

    /**
     * Joins names from root to top, so a root named BOX followed by Docs gives /BOX/Docs.
     */
    public void updatePathLabel() {
        String temp = "";
        for (FileCloudInfo i : pathStack) {
            temp += "/" + i.getName();
        }
        pathText.setText(temp);

    }

    /**
     * host is kept in a field rather than in the arguments bundle, and must be set before the
     * dialog loads a folder.
     */
    public static FolderPickerDialog newInstance(String title, String cloudType, List<FileInfo> listItem, Object host) {
        FolderPickerDialog dialog = new FolderPickerDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("type", cloudType);
        args.putSerializable("listItems", (Serializable) listItem);
        dialog.setArguments(args);
        dialog.setHost(host);
        return dialog;
    }

    public void setHost(Object host) {
        this.host = host;
    }
}
