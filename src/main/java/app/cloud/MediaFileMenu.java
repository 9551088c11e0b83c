package app.cloud;

import a.a.o.d_2;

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

/**
 * Popup for a single media item; unlike FileMenu it keeps no selection count or dismissal state.
 */
public class MediaFileMenu {
    private Context context;
    private FileOperationListener listener;
    private FileInfo selectedFile;

    public MediaFileMenu(Context context, FileOperationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @SuppressLint("RestrictedApi")
    private PopupMenu createPopupMenu(View anchorView) {
        d_2 popupContext = new d_2(context, R.style.PopupMenuWhite);
        PopupMenu menu = new PopupMenu(popupContext, anchorView);

        // Any reflection failure is swallowed so the menu still shows, just without forced icons.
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
     * Ids other than these four are ignored.
     */
    private void dispatchMenuItem(View anchorView, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_properties:
                listener.onFileDeleted(selectedFile);
                break;
            case R.id.action_share_file:
                listener.onFileRenamed(selectedFile);
                break;
            case R.id.action_book_mark_item:
                listener.onFileOpened(selectedFile);
                break;

            case R.id.action_un_mark_item:
                listener.onFileShared(selectedFile);
                break;
        }
    }
    public void showForMedia(View anchorView, FileInfo selectedItem) {
        // Stored before the popup opens because the click handler reads it later.
        selectedFile = selectedItem;
        PopupMenu menu = createPopupMenu(anchorView);
        menu.c().inflate(R.menu.menu_file_media, menu.b());
        menu.setOnMenuItemClickListener(item -> {
            dispatchMenuItem(anchorView, item);
            return true;
        });
        menu.b().findItem(R.id.action_properties).setVisible(true);
        menu.b().findItem(R.id.action_share_file).setVisible(true);
        // Bookmark and unmark are mutually exclusive on canHandleFile, while properties and share
        // always show.
        menu.b().findItem(R.id.action_book_mark_item).setVisible(!listener.canHandleFile(selectedFile));
        menu.b().findItem(R.id.action_un_mark_item).setVisible(listener.canHandleFile(selectedFile));
        menu.setOnDismissListener(dismissedMenu -> {
        });
        menu.d();
    }
}
