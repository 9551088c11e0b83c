/*
 * RecyclerView adapter that lists FileInfo entries as selectable rows showing name, path and
 * computed size. A row click flows from the view holder's listener into the adapter's
 * ItemClickListener. That listener flips the item's selection, recounts selected items and reports
 * the count to the SelectionListener before redrawing. Selection lives on the FileInfo objects
 * themselves, so getSelectedItems reads it back from the shared list.
 */
package com.app.resource.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cloud.util.FileUtils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppDataAdapter extends RecyclerView.Adapter<AppDataAdapter.AppDataViewHolder> {

    protected List<FileInfo> items;
    protected ItemClickListener itemClickListener;
    private SelectionListener selectionListener;

    public AppDataAdapter(Context context, List<FileInfo> items, final SelectionListener listener) {
        this.items = items;
        this.selectionListener = listener;

        // The list is rescanned on every click so the reported count stays correct whatever was
        // toggled; e.g. with three selected items, a click on an unselected row reports 4.
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                FileInfo item = getItem(position);
                if (item != null) {
                    item.setSelectItem(!item.isSelectItem);
                }
                int count = 0;
                for (FileInfo item2 : items) {
                    if (item2.isSelectItem) {
                        count++;
                    }
                }
                selectionListener.onSelectionCountChanged(count);
                notifyDataSetChanged();
            }
        };

        // The initial count is reported from the constructor, so the listener receives it before
        // any row is bound.
        int count = 0;
        for (FileInfo item2 : items) {
            if (item2.isSelectItem) {
                count++;
            }
        }
        listener.onSelectionCountChanged(count);
    }

    /**
     * Out-of-range positions, such as -1 from getAdapterPosition after a row is removed, get a new
     * detached FileInfo, so toggling it changes nothing in the list.
     */
    public FileInfo getItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return new FileInfo();
        } else {
            return items.get(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AppDataViewHolder holder, int position) {
        FileInfo fi = items.get(position);
        String path = fi.getPath();

        holder.title.setText(fi.getName());
        holder.timeCreate.setText(fi.getPath());

        // Folder size is recomputed from disk on every bind, not cached.
        long itemSize = FileUtils2.getFolderSize(new File(path));
        String sizeString = FileUtils2.formatFileSizeBytes(itemSize);

        holder.itemSizeCount.setText(sizeString);

        if (fi.isSelectItem()) {
            holder.toogleSelect.setChecked(true);
        } else {
            holder.toogleSelect.setChecked(false);
        }
    }

    /**
     * The int passed here is the view type, which equals the position because getItemViewType
     * returns it.
     */
    @Override
    public AppDataViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        return new AppDataViewHolder(inflater.inflate(R.layout.item_app_data, viewGroup, false), itemClickListener);
    }

    /**
     * Ids equal positions, so they are not tied to a particular FileInfo.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every row its own view type, so holders are not reused between
     * positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Returns a new list in the adapter's order, which is empty when nothing is selected.
     */
    public List<FileInfo> getSelectedItems() {
        List<FileInfo> selectedItems = new ArrayList<>();
        for (FileInfo item : items) {
            if (item.isSelectItem()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    @Override
    public void onViewDetachedFromWindow(AppDataViewHolder holder) {
        holder.itemView.clearAnimation();
    }

    public static class AppDataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.item_name_folder)
        TextView title;

        @BindView(R.id.item_create_time)
        TextView timeCreate;

        @BindView(R.id.tv_size_item_list)
        TextView itemSizeCount;

        @BindView(R.id.item_toggle_select)
        CheckBox toogleSelect;

        private ItemClickListener clickListener;

        AppDataViewHolder(View itemView, ItemClickListener clickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.clickListener = clickListener;
            // Selection is toggled through the row click, not the checkbox itself
            toogleSelect.setClickable(false);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }

}
