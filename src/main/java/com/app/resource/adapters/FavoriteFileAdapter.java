/*
 * Lists files where each plain file row carries an icon showing whether its path is bookmarked,
 * while folder rows hide that icon and show their size line instead. The parent adapter binds the
 * common row parts, then bindFileItem sets these two views. toggleFavorite flips a row's bookmark
 * and redraws that row, which runs bindFileItem again to update the icon.
 */
package com.app.resource.adapters;

import android.content.Context;
import android.view.View;

import app.data.BookMarkRepository;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.actionfile.FileInfo;
import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.util.Arrays;
import java.util.List;

public class FavoriteFileAdapter extends BaseFileAdapter {

    /**
     * Bookmark store taken from the application instance; entries are looked up by file path both
     * when binding and when toggling.
     */
    BookMarkRepository favoriteStore;

    public FavoriteFileAdapter(Context context, List<FileInfo> items, OnItemClickListener listener) {
        super(context, items, listener);

        this.favoriteStore = BaseApplication.getInstance().getHelper();
    }

    @Override
    public void bindFileItem(final BaseFileHolder holder, final int position) {
        super.bindFileItem(holder, position);

        final FileInfo file = getFileAt(position);

        if (getFileAt(position).isDirectory) {
            holder.moreOption.setVisibility(View.GONE);
            holder.itemSizeCount.setVisibility(View.VISIBLE);
        } else {
            holder.itemSizeCount.setVisibility(View.GONE);
            holder.moreOption.setVisibility(View.VISIBLE);

            if(favoriteStore.isBookMarked(file.getPath())) {
                holder.moreOption.setImageResource(R.drawable.ic_done_black_24dp);
            } else {
                holder.moreOption.setImageResource(R.drawable.ic_add_black_24dp);
            }
        }
    }


    public void toggleFavorite(int position) {
        final FileInfo file = getFileAt(position);
        if (this.favoriteStore.isBookMarked(file.getPath())) {
            // Only removal shows a confirmation toast; the single file is wrapped in a list for
            // the removal call.
            this.favoriteStore.removeBookMarks(Arrays.asList(file));
            ToastUtils.showShort(R.string.msg_remove_favorite_success);
        } else {
            this.favoriteStore.addBookMark(file);
        }

        // Redraws the row so bindFileItem switches the icon between the done and add images.
        notifyItemChanged(position);
    }
}
