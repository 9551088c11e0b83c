/*
 * Shows a themed popup of actions for a selection of cloud files and forwards the chosen action to
 * a FileActionListener. showForFiles is the entry point: it records the selection, derives a count
 * and whether every item is a plain file, then showMenu builds the popup and hides the items that
 * do not fit that state. A click calls prepareAction on the listener, then hands either the whole
 * list or the single chosen item to the matching callback.
 */
package app.cloud;

import androidx.appcompat.view.ContextThemeWrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CloudFileMenu {
    private Context context;
    private FileActionListener listener;
    /**
     * Never null after showForFiles; a null input list becomes an empty one.
     */
    private List<FileInfo> selectedFiles;
    /**
     * The one chosen item when exactly one is selected; otherwise a blank placeholder with an
     * empty path.
     */
    private FileInfo selectedFile;
    private boolean menuDismissed;
    private int selectionCount = 0;
    /**
     * True when the selection holds at least one item and none of them is a directory; gates the
     * download action.
     */
    private boolean allFiles = false;

    public CloudFileMenu(Context context, FileActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void showMenu(View anchorView) {
        PopupMenu popupMenu = this.createPopupMenu(anchorView);
        popupMenu.getMenuInflater().inflate(R.menu.menu_select_cloud_more_item, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CloudFileMenu.this.onMenuItemSelected(item);
                return true;
            }
        });
        // Open and rename need exactly one item; copy, move and delete need at least one.
        popupMenu.getMenu().findItem(R.id.more_open).setVisible(this.selectionCount == 1);
        popupMenu.getMenu().findItem(R.id.more_rename).setVisible(this.selectionCount == 1);
        popupMenu.getMenu().findItem(R.id.more_download).setVisible(this.allFiles);
        // Upload shows only for one selected directory and share only for one selected
        // non-directory; with one item these read the real file.
        popupMenu.getMenu().findItem(R.id.more_upload).setVisible(this.selectionCount == 1 && this.selectedFile.isDirectory);
        popupMenu.getMenu().findItem(R.id.more_copy_to).setVisible(this.selectionCount > 0);
        popupMenu.getMenu().findItem(R.id.more_move_to).setVisible(this.selectionCount > 0);
        popupMenu.getMenu().findItem(R.id.more_share).setVisible(this.selectionCount == 1 && !this.selectedFile.isDirectory);
        popupMenu.getMenu().findItem(R.id.more_delete).setVisible(this.selectionCount > 0);
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu dismissedMenu) {
                CloudFileMenu.this.menuDismissed = true;
            }
        });
        popupMenu.show();
    }

    @SuppressLint({"RestrictedApi"})
    private PopupMenu createPopupMenu(View anchorView) {
        // The themed wrapper gives the popup the PopupMenuWhite style instead of the host
        // context's theme.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(this.context, R.style.PopupMenuWhite);
        PopupMenu menu = new PopupMenu(themedContext, anchorView);

        // Reads the popup's private helper by reflection; any failure is swallowed, so the menu
        // still shows, just without forced icons.
        try {
            // Force the popup to show item icons
            Field popupField = menu.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            MenuPopupHelper popupHelper = (MenuPopupHelper) popupField.get(menu);
            popupHelper.setForceShowIcon(true);
        } catch (Exception e) {
        }

        return menu;
    }

    public void showForFiles(View anchorView, String category, List<FileInfo> files) {
        if (files == null) {
            selectedFiles = new ArrayList<>();
        } else {
            selectedFiles = files;
        }

        // Start from a placeholder so showMenu can read selectedFile even when nothing, or more
        // than one item, is selected.
        selectedFile = new FileInfo();
        selectedFile.setPath("");
        selectedFile.isSelectItem = false;

        if (files == null || files.isEmpty()) {
            selectionCount = 0;
            allFiles = false;
        } else {
            if (files.size() == 1) {
                // Single item
                selectionCount = 1;
                selectedFile = files.get(0);
                allFiles = !selectedFile.isDirectory;
            } else {
                // Multiple items
                selectedFile.isSelectItem = true;
                // For example three items of which one is a directory give selectionCount 3 and
                // allFiles false, so download is hidden while copy, move and delete show.
                selectionCount = files.size();

                // Check if all are files (not directories)
                int fileCount = 0;
                for (FileInfo file : files) {
                    if (!file.isDirectory) {
                        fileCount++;
                    }
                }
                allFiles = (fileCount == files.size());
            }
        }

        showMenu(anchorView);
    }

    private void onMenuItemSelected(MenuItem item) {
        // prepareAction runs for every click, recognised id or not, and always ahead of the
        // matching callback.
        this.listener.prepareAction();
        switch (item.getItemId()) {
            case R.id.more_copy_to:
                this.listener.onCopyTo(selectedFiles);
                break;
            case R.id.more_delete:
                this.listener.onDelete(selectedFiles);
                break;
            case R.id.more_download:
                this.listener.onDownload(selectedFiles);
                break;
            case R.id.more_move_to:
                this.listener.onMoveTo(selectedFiles);
                break;
            case R.id.more_open:
                this.listener.onOpen(selectedFile);
                break;
            case R.id.more_share:
                this.listener.onShare(selectedFile);
                break;
            case R.id.more_rename:
                this.listener.onRename(selectedFile);
                break;
            case R.id.more_upload:
                this.listener.onUpload(selectedFile);
                break;
        }
    }
}
