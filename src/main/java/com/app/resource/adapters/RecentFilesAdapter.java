/*
 * Shows recent files as collapsible groups in one flat list that mixes group headers, file rows
 * and one More row per expanded group. displayItems is the list the RecyclerView sees; it is built
 * from groups at construction, with the first group expanded. Header clicks expand or collapse a
 * group, and More clicks append that group's next batch of up to ten files. Expansion state lives
 * on each group in isExpanding, and changes after construction refresh the whole list.
 */
package com.app.resource.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.app.resource.adapters.holder.ChildFileHolder;
import com.app.resource.adapters.holder.ClickableViewHolder;
import com.app.resource.adapters.holder.GroupRecentFilesHolder;
import com.app.resource.filemanager.listeners.OnFileActionListener;
import com.app.resource.models.GroupRecentFiles;
import com.app.resource.models.ItemMoreRecent;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class RecentFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ClickableViewHolder.OnItemClickListener, GroupRecentFilesHolder.OnItemClickListener {

    private Context context;
    private OnFileActionListener listener;

    private List<GroupRecentFiles> groups;
    /**
     * Rows in display order: GroupRecentFiles headers, FileInfo children and ItemMoreRecent rows,
     * each sitting after the last loaded child of its group.
     */
    private List<Object> displayItems;

    public RecentFilesAdapter(Context context, List<GroupRecentFiles> items, OnFileActionListener listener) {
        this.context = context;
        this.groups = items;
        this.listener = listener;

        rebuildItems();
    }

    private void rebuildItems() {
        this.displayItems = new ArrayList<>();
        if (this.groups != null && !this.groups.isEmpty()) {
            this.displayItems.addAll(this.groups);

            // No notify is sent here because this only runs from the constructor, before the
            // adapter can be attached to a list.
            expandGroup(0, 0, false);
        }
    }

    /**
     * groupIndex records which entry of groups the More row belongs to, so a click on it loads
     * from the right group.
     */
    private ItemMoreRecent createMoreItem(int groupIndex) {
        ItemMoreRecent item = new ItemMoreRecent();
        item.title = context.getString(R.string.txt_more);
        item.groupIndex = groupIndex;

        return item;
    }

    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_FILE = 2;
    private static final int VIEW_TYPE_MORE = 4;

    @Override
    public int getItemCount() {
        return this.displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = this.displayItems.get(position);
        if (item instanceof GroupRecentFiles) {
            return VIEW_TYPE_GROUP;
        } else if(item instanceof FileInfo) {
            return VIEW_TYPE_FILE;
        }

        // Anything that is neither a header nor a file, which here means the ItemMoreRecent rows,
        // is treated as a More row.
        return VIEW_TYPE_MORE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_GROUP: {
                try {
                    final GroupRecentFilesHolder groupHolder = (GroupRecentFilesHolder) holder;
                    if (this.displayItems != null) {
                        groupHolder.bind((GroupRecentFiles) this.displayItems.get(position));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case VIEW_TYPE_FILE: {
                final FileInfo item = (FileInfo) this.displayItems.get(position);
                ((ChildFileHolder) holder).bind(item);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_GROUP: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_recent, parent, false);
                return new GroupRecentFilesHolder(view, this.context, this);
            }
            case VIEW_TYPE_FILE: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_recent, parent, false);
                return new ChildFileHolder(view, this.listener, this.context);
            }
            case VIEW_TYPE_MORE: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_recent, parent, false);
                return new ClickableViewHolder(view, this);
            }
            default:
                return null;
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // Failures while handling the click, such as a cast on a row that is not a header, are
        // caught and ignored.
        try {
            GroupRecentFiles item = (GroupRecentFiles) this.displayItems.get(position);
            // Index in groups, which differs from the header's position in displayItems once
            // earlier groups are expanded.
            final int groupIndex = this.groups.indexOf(item);
            if (item.isExpanding) {
                collapseGroup(position);
            } else {
                expandGroup(groupIndex, position, true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMoreItemClick(View view, int position) {
        try {
            ItemMoreRecent item = (ItemMoreRecent) this.displayItems.get(position);
            // Walks back from the More row to the nearest GroupRecentFiles above it, which is its
            // own header.
            int groupPosition = position;
            do {
                --groupPosition;
            } while (!(this.displayItems.get(groupPosition) instanceof GroupRecentFiles));
            loadChildren(item.groupIndex, groupPosition, position, true);
        } catch (Exception e) {
        }
    }

    private void expandGroup(int groupIndex, int groupPosition, boolean notifyChanges) {
        // The More row goes right under the header first; loadChildren then inserts files at its
        // position, pushing it below them.
        this.displayItems.add(groupPosition + 1, createMoreItem(groupIndex));
        this.groups.get(groupIndex).isExpanding = true;

        loadChildren(groupIndex, groupPosition, groupPosition + 1, notifyChanges);
    }


    private void loadChildren(int groupIndex, int groupPosition, int startMoreItemPosition, boolean notifyChanges) {
        final GroupRecentFiles group = this.groups.get(groupIndex);
        if (group == null || group.items == null) {
            return;
        }
        // Files already shown equal the number of rows between the header and the More row.
        // Example with 25 files and the header at 0: the first expand gives start 0 and inserts
        // files 0-9, moving More to 11. Clicking it gives start 10 and inserts files 10-19. The
        // next click gives start 20, where lastIndex 30 is not below 25, so More is removed and
        // files 20-24 take its place.
        final int startFileIndex = startMoreItemPosition - 1 - groupPosition;
        int lastIndex = startFileIndex + 10;
        // A group of exactly ten files also takes the else path, so its More row is dropped after
        // the first load.
        if (lastIndex < group.items.size()) {
            this.displayItems.addAll(startMoreItemPosition, group.items.subList(startFileIndex, lastIndex));
        } else {
            this.displayItems.remove(startMoreItemPosition);
            this.displayItems.addAll(startMoreItemPosition, group.items.subList(startFileIndex, group.items.size()));
        }

        if (notifyChanges) {
            notifyDataSetChanged();
        }
    }

    private void collapseGroup(int position) {
        ((GroupRecentFiles) this.displayItems.get(position)).isExpanding = false;

        int i = position + 1;

        if (i >= this.displayItems.size()) {
            return;
        }

        // Removes every row up to the next header or the end of the list, the More row included.
        while ((i < this.displayItems.size()) && !(this.displayItems.get(i) instanceof GroupRecentFiles)) {
            this.displayItems.remove(i);
        }

        notifyDataSetChanged();
    }
}
