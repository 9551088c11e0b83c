/*
 * Shows a small popup for one media item with properties, share and bookmark toggles, and forwards
 * the choice to a FileOperationListener. showForMedia stores the item, builds the themed popup,
 * sets visibility from the listener's bookmark state and shows it; the click handler later reads
 * that stored item.
 */
package app.cloud;

import androidx.appcompat.view.ContextThemeWrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.app.resource.activities.main.FileOperationListener;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.lang.reflect.Field;

public class MediaFileMenu {
    private Context context;
    private FileOperationListener listener;
    /**
     * The item of the most recent showForMedia call; every action acts on it.
     */
    private FileInfo selectedFile;

    public MediaFileMenu(Context context, FileOperationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @SuppressLint("RestrictedApi")
    private PopupMenu createPopupMenu(View anchorView) {
        ContextThemeWrapper popupContext = new ContextThemeWrapper(context, R.style.PopupMenuWhite);
        PopupMenu menu = new PopupMenu(popupContext, anchorView);

        // If reflection on the private helper fails the error is ignored and icons are not forced.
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
     * Each of the four ids passes the stored item to its callback; the anchor view is not used,
     * and other ids do nothing.
     */
    private void dispatchMenuItem(View anchorView, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_properties:
                listener.onShowProperties(selectedFile);
                break;
            case R.id.action_share_file:
                listener.onShare(selectedFile);
                break;
            case R.id.action_book_mark_item:
                listener.onBookMark(selectedFile);
                break;

            case R.id.action_un_mark_item:
                listener.onUnBookMark(selectedFile);
                break;
        }
    }
    public void showForMedia(View anchorView, FileInfo selectedItem) {
        selectedFile = selectedItem;
        // The item is stored before the popup is built so a click always reads this call's item.
        PopupMenu menu = createPopupMenu(anchorView);
        menu.getMenuInflater().inflate(R.menu.menu_file_media, menu.getMenu());
        menu.setOnMenuItemClickListener(item -> {
            dispatchMenuItem(anchorView, item);
            return true;
        });
        menu.getMenu().findItem(R.id.action_properties).setVisible(true);
        menu.getMenu().findItem(R.id.action_share_file).setVisible(true);
        // Bookmark and unmark are mutually exclusive on isBookMarked, while properties and share
        // always show.
        menu.getMenu().findItem(R.id.action_book_mark_item).setVisible(!listener.isBookMarked(selectedFile));
        menu.getMenu().findItem(R.id.action_un_mark_item).setVisible(listener.isBookMarked(selectedFile));
        // The dismiss listener is empty, so nothing is tracked once the popup closes.
        menu.setOnDismissListener(dismissedMenu -> {
        });
        menu.show();
    }
}
