/*
 * Builds the main file-browser popup for the current category and selection and routes each chosen
 * action to a FileSelectionCallback. showForFiles must come first: it stores the category, the
 * selected list, a single chosen item or a placeholder, whether all items are plain files, and
 * whether pasting is possible; showMenu then inflates the menu and sets every item's visibility
 * from that state plus queries on the callback. dismissMenu closes the last popup only if it is
 * still open. The two static helpers set visibility on menus owned elsewhere, from an adapter's
 * selection state and the view preferences.
 */
package app.cloud;

import androidx.appcompat.view.ContextThemeWrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import app.files.util.FileOperations;
import app.cloud.util.ClipboardHelper;
import app.cloud.util.FileUtils2;
import app.cloud.util.ViewUtils;

import com.app.resource.activities.main.FileSelectionCallback;
import com.app.resource.adapters.BaseFileAdapter;
import com.app.resource.models.actionfile.FileInfo;
import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FileMenu {

    private Context context;
    /**
     * The most recently shown popup, kept so dismissMenu can close it.
     */
    private PopupMenu popupMenu;

    private List<FileInfo> selectedFiles;
    private FileInfo selectedFile;
    /**
     * Set true by the popup's dismiss listener and reset to false each time a new popup is shown.
     */
    private boolean menuDismissed = false;
    /**
     * Never null once showForFiles has run, because a null category is stored as NONE_DEFINE;
     * showMenu calls equals on it directly.
     */
    private String category;

    /**
     * True only when every selected item counts as a regular file; gates sharing.
     */
    private boolean allAreFiles = false;
    /**
     * Only true in the folder category while the clipboard holds files; computed in showForFiles.
     */
    private boolean canPaste = false;
    /**
     * Zero, one, or the size of the selected list; drives most visibility rules.
     */
    private int selectionCount = 0;

    private FileSelectionCallback listener;

    public FileMenu(Context context, FileSelectionCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @SuppressLint("RestrictedApi")
    private PopupMenu createPopupMenu(View anchorView) {
        // The PopupMenuWhite theme wrapper styles the popup independently of the host context.
        ContextThemeWrapper popupContext = new ContextThemeWrapper(context, R.style.PopupMenuWhite);
        PopupMenu menu = new PopupMenu(popupContext, anchorView);

        // Reflection on the popup's private helper may fail; the exception is swallowed and the
        // menu simply shows without forced icons.
        try {
            // Force the popup to show item icons
            Field menuHelperField = menu.getClass().getDeclaredField("mPopup");
            menuHelperField.setAccessible(true);
            MenuPopupHelper menuHelper = (MenuPopupHelper) menuHelperField.get(menu);
            menuHelper.setForceShowIcon(true);
        } catch (Exception e) {
        }

        return menu;
    }

    /**
     * Needs showForFiles to have set selectionCount, selectedFile, category, allAreFiles and
     * canPaste; every visibility rule reads them.
     */
    private void showMenu(View anchorView) {
        PopupMenu menu = createPopupMenu(anchorView);
        // Inflating precedes the visibility rules below. In the open rule && binds tighter than
        // ||, so the audio, video and image categories show Open at any selection count, including
        // zero. Unselect all reads selectedFile.isSelectItem: with several items the placeholder
        // sets it true, with one item the item's own flag decides. Zip in folder shows for two or
        // more items, or for one item that is not an archive.
        menu.getMenuInflater().inflate(R.menu.menu_file, menu.getMenu());

        // The anchor view is captured so open and sort can use it when an item is clicked.
        menu.setOnMenuItemClickListener(item -> {
            dispatchMenuItem(anchorView, item);
            return true;
        });

        // Update menu item visibility based on current state
        menu.getMenu().findItem(R.id.action_settings).setVisible(selectionCount == 0);

        // Open - single item outside recycler bin, or any media category
        menu.getMenu().findItem(R.id.action_open).setVisible(
                selectionCount == 1 && !"recycler_bin".equals(category) ||
                        "audio".equals(category) || "video".equals(category) || "image".equals(category)
        );

        // Open with - only for single file that's not an archive, outside compress and recycler bin categories
        menu.getMenu().findItem(R.id.action_open_with).setVisible(
                selectionCount == 1 && !selectedFile.isDirectory &&
                        !FileUtils2.isArchiveFile(selectedFile.getPath()) &&
                        !"compress".equals(category) && !"recycler_bin".equals(category)
        );

        // Open container - only for single file outside folder and recycler bin categories
        menu.getMenu().findItem(R.id.action_open_container).setVisible(
                selectionCount == 1 && !selectedFile.isDirectory &&
                        !"folder".equals(category) && !"recycler_bin".equals(category)
        );

        // Select items - only when selectable and not in selection mode
        menu.getMenu().findItem(R.id.action_select_item).setVisible(
                listener.isSelectable() && !listener.isSelectionMode()
        );

        // Select all shares its condition with select item: the callback must allow selection and
        // not already be in selection mode.
        menu.getMenu().findItem(R.id.action_select_all).setVisible(
                listener.isSelectable() && !listener.isSelectionMode()
        );

        // Unselect all - only when several items are selected
        menu.getMenu().findItem(R.id.action_unselect_all).setVisible(
                selectionCount != 0 && selectedFile.isSelectItem
        );

        // Delete - when items are selected
        menu.getMenu().findItem(R.id.action_delete).setVisible(
                selectionCount != 0 && !"favorite".equals(category)
        );

        // Paste here - only in folder category with clipboard content
        menu.getMenu().findItem(R.id.action_paste_here).setVisible(
                selectionCount == 0 && canPaste && category.equals("folder")
        );

        // Sort files - based on category and selection count
        menu.getMenu().findItem(R.id.action_sort_file).setVisible(
                selectionCount == 0 && !category.equals("file_recent") && !category.equals("NONE_DEFINE")
        );

        // Copy to clipboard - when items are selected
        menu.getMenu().findItem(R.id.action_copy_clipboard).setVisible(
                selectionCount != 0 && !"recycler_bin".equals(category)
        );

        // Copy file - when items are selected
        menu.getMenu().findItem(R.id.action_copy_file).setVisible(
                selectionCount != 0 && !"recycler_bin".equals(category)
        );

        // Move file - when items are selected
        menu.getMenu().findItem(R.id.action_move_file).setVisible(
                selectionCount != 0 && !"recycler_bin".equals(category) && !"favorite".equals(category)
        );

        // Extract file - only for archive files
        menu.getMenu().findItem(R.id.action_extract_file).setVisible(
                selectionCount == 1 &&
                        FileUtils2.isArchiveFile(selectedFile.getPath()) &&
                        ("folder".equals(category) || "compress".equals(category))
        );

        // Zip files - when multiple items selected OR single non-archive file
        menu.getMenu().findItem(R.id.action_zip_file).setVisible(
                selectionCount != 0 && "folder".equals(category) &&
                        (selectionCount != 1 || !FileUtils2.isArchiveFile(selectedFile.getPath()))
        );

        // Rename - only for single item not in recycler bin or favorite
        menu.getMenu().findItem(R.id.action_rename).setVisible(
                selectionCount == 1 && !"recycler_bin".equals(category) && !"favorite".equals(category)
        );

        // Properties - only for single item
        menu.getMenu().findItem(R.id.action_properties).setVisible(selectionCount == 1);

        // Share file - when items are selected and all are files
        menu.getMenu().findItem(R.id.action_share_file).setVisible(
                selectionCount != 0 && allAreFiles && !"recycler_bin".equals(category)
        );

        // Permission - when no items selected and SD card access needed
        menu.getMenu().findItem(R.id.action_permission).setVisible(
                selectionCount == 0 &&
                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
                        !FileOperations.hasSdCardAccess(context) &&
                        FileUtils2.hasSdCard(context)
        );

        // Set wallpaper - only for single image file
        menu.getMenu().findItem(R.id.action_set_wallpaper).setVisible(
                selectionCount == 1 &&
                        FileUtils2.isImageFile(selectedFile.getPath()) &&
                        !"recycler_bin".equals(category)
        );

        // Set ringtone - only for single audio file
        menu.getMenu().findItem(R.id.action_set_ringtone).setVisible(
                selectionCount == 1 &&
                        FileUtils2.isAudioFile(selectedFile.getPath()) &&
                        !"recycler_bin".equals(category)
        );

        // Bookmark item - single item not yet marked, outside recycler bin
        menu.getMenu().findItem(R.id.action_book_mark_item).setVisible(
                selectionCount == 1 && !listener.isFileSelected(selectedFile) &&
                        !"recycler_bin".equals(category)
        );

        // Unmark item - in favorite category, or a single marked item
        menu.getMenu().findItem(R.id.action_un_mark_item).setVisible(
                (selectionCount != 0 && "favorite".equals(category)) ||
                        (selectionCount == 1 && listener.isFileSelected(selectedFile))
        );

        // Restore - when items are selected and in recycler bin
        menu.getMenu().findItem(R.id.action_restore).setVisible(
                selectionCount != 0 && "recycler_bin".equals(category)
        );

        menu.setOnDismissListener(dismissedMenu -> menuDismissed = true);
        // Reset before show so dismissMenu treats this new popup as open even if an earlier one
        // was dismissed.
        menuDismissed = false;

        popupMenu = menu;
        menu.show();
    }

    public void showForFiles(View anchorView, String category, List<FileInfo> files) {
        // A null category becomes NONE_DEFINE, which also hides the sort item.
        this.category = (category == null) ? "NONE_DEFINE" : category;
        selectedFiles = (files == null) ? new ArrayList<>() : files;
        // Reset per call: the placeholder with an empty path stands in when zero or several items
        // are selected, and its isSelectItem flag marks the several-item case.
        selectedFile = new FileInfo();
        selectedFile.setPath("");
        selectedFile.isSelectItem = false;
        allAreFiles = false;

        if (files == null || files.isEmpty()) {
            selectionCount = 0;
        } else {
            if (files.size() == 1) {
                selectionCount = 1;
                selectedFile = files.get(0);
                // One item counts as a file only if its path exists on disk as a regular file.
                allAreFiles = new File(selectedFile.getPath()).isFile();
            } else {
                selectedFile.isSelectItem = true;
                selectionCount = files.size();

                // Several items: any path that is not an existing directory counts, so for example
                // two files and one folder give 2 of 3 and leave sharing hidden.
                int fileCount = 0;
                for (FileInfo file : files) {
                    if (!new File(file.getPath()).isDirectory()) {
                        fileCount++;
                    }
                }
                allAreFiles = (fileCount == files.size());
            }
        }

        // The clipboard is checked only for the folder category, the one place paste can show.
        canPaste = "folder".equals(this.category) && ClipboardHelper.hasClipboardFiles(context);
        showMenu(anchorView);
    }

    /**
     * Does nothing before the first popup or once the last one is already dismissed.
     */
    public void dismissMenu() {
        if (popupMenu != null && !menuDismissed) {
            popupMenu.dismiss();
        }
    }

    /**
     * Sets items on a selection-mode menu from the adapter: a null adapter hides all three, delete
     * also needs at least one selected file outside favorite, and select all and deselect all are
     * mutually exclusive on isAllSelected.
     */
    public static void updateSelectionItems(String category, Menu popupMenu, BaseFileAdapter fileAdapter) {
        popupMenu.findItem(R.id.delete_selected).setVisible(!"favorite".equals(category) && fileAdapter != null && fileAdapter.getSelectedFiles().size() > 0);
        popupMenu.findItem(R.id.select_all).setVisible(fileAdapter != null && !fileAdapter.isAllSelected());
        popupMenu.findItem(R.id.deselect_all).setVisible(fileAdapter != null && fileAdapter.isAllSelected());
    }

    /**
     * Grid and list toggles are exclusive on the stored grid preference and both hide for
     * NONE_DEFINE; empty trash needs the recycler bin, an adapter out of selection mode and at
     * least one item. selectedItem is read only for media categories, where the two grouping
     * toggles also need its path to be root and are exclusive on the group preference.
     */
    public static void updateMainMenu(Context context, FileInfo selectedItem, String category, Menu rootMenu, BaseFileAdapter fileAdapter) {
        rootMenu.findItem(R.id.menu_view_grid).setVisible(!"NONE_DEFINE".equals(category) && !ViewUtils.isGridView(context));
        rootMenu.findItem(R.id.menu_view_list).setVisible(!"NONE_DEFINE".equals(category) && ViewUtils.isGridView(context));
        rootMenu.findItem(R.id.menu_search).setVisible(!"recycler_bin".equals(category));
        rootMenu.findItem(R.id.menu_empty_trash).setVisible("recycler_bin".equals(category) && fileAdapter != null && !fileAdapter.isSelectionMode() && fileAdapter.getItemCount() > 0);
        rootMenu.findItem(R.id.menu_media_view_group).setVisible(ViewUtils.isMediaType(category) && "root".equals(selectedItem.getPath()) && ViewUtils.isGroupMediaView(context));
        rootMenu.findItem(R.id.menu_media_view_all).setVisible(ViewUtils.isMediaType(category) && "root".equals(selectedItem.getPath()) && !ViewUtils.isGroupMediaView(context));
    }

    /**
     * Single-item actions receive selectedFile and list actions receive selectedFiles; unknown ids
     * do nothing.
     */
    private void dispatchMenuItem(View anchorView, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_open:
                // Open is skipped when there is no anchor view, since openItem takes it.
                if (anchorView != null) {
                    listener.openItem(anchorView, selectedFile);
                }
                break;
            case R.id.action_open_with:
                listener.openWithApp(selectedFile);
                break;
            case R.id.action_open_container:
                listener.openParentFolder(selectedFile);
                break;
            case R.id.action_select_item:
                listener.toggleFileSelection(selectedFile);
                break;
            case R.id.action_select_all:
                listener.selectAll();
                break;
            case R.id.action_unselect_all:
                listener.deselectAll();
                break;
            case R.id.action_delete:
                // The delete item calls performActionOnFiles with the full selection.
                listener.performActionOnFiles(selectedFiles);
                break;
            case R.id.action_paste_here:
                listener.pasteFiles(selectedFiles);
                break;
            case R.id.action_settings:
                listener.openSettings();
                break;
            case R.id.action_sort_file:
                listener.onSortClick(anchorView);
                break;
            case R.id.action_copy_clipboard:
                // The toast appears before the clipboard call is made.
                ToastUtils.showShort(R.string.message_clipboard);
                listener.copyToClipboard(selectedFiles);
                break;
            case R.id.action_copy_file:
                // Copy file goes to copyOrMove while move file goes to moveFiles.
                listener.copyOrMove(selectedFiles);
                break;
            case R.id.action_move_file:
                listener.moveFiles(selectedFiles);
                break;
            case R.id.action_extract_file:
                listener.extractArchive(selectedFile);
                break;
            case R.id.action_zip_file:
                listener.compressFiles(selectedFiles);
                break;
            case R.id.action_rename:
                listener.rename(selectedFile);
                break;
            case R.id.action_properties:
                listener.onFileSelected(selectedFile);
                break;
            case R.id.action_share_file:
                listener.shareFiles(selectedFiles);
                break;
            case R.id.action_permission:
                // The permission item triggers a reload rather than a dedicated callback.
                listener.reload();
                break;
            case R.id.action_set_wallpaper:
                listener.setAsWallpaper(selectedFile);
                break;
            case R.id.action_set_ringtone:
                listener.setAsRingtone(selectedFile);
                break;
            case R.id.action_book_mark_item:
                listener.addBookmark(selectedFile);
                break;
            case R.id.action_un_mark_item:
                // Unmark hands over the whole selection list, unlike bookmark which passes the
                // single item.
                listener.removeFavorites(selectedFiles);
                break;
            case R.id.action_restore:
                listener.restoreFiles(selectedFiles);
                break;
        }
    }
}
