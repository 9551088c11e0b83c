/*
 * Shows a list of FileInfo entries in a RecyclerView, as list rows or grid cells, and tracks a
 * multi-selection through each entry's isSelectItem flag plus an adapter-wide selectionMode flag.
 * Row taps go through BaseFileHolder, which sends plain clicks to the click listener. In selection
 * mode, on a long press or on a checkbox change, it sends the position to the action listener
 * instead, which by default toggles that entry. Entering or leaving selection mode and bulk
 * selection changes also push the mode into the toolbar when the context is MainActivity. The
 * fileType string chooses the grid layout, the thumbnail rules, whether sorting is skipped and how
 * folder item counts are found.
 */
package com.app.resource.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cloud.util.ApkIconLoader;
import app.cloud.util.FileUtils2;
import app.cloud.util.MediaUtils;
import app.cloud.util.ViewUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.resource.activities.main.MainActivity;
import com.app.resource.filemanager.listeners.OnItemActionListener;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseFileAdapter extends RecyclerView.Adapter<BaseFileAdapter.BaseFileHolder> {
    /**
     * The adapter stores the caller's list reference, and selection state lives on its entries, so
     * the same FileInfo objects keep their isSelectItem flags across rebinds. It must be non-null
     * before getItemCount or any selection method runs.
     */
    protected List<FileInfo> files;
    /**
     * True while rows show checkboxes instead of the more-option button; it also decides whether a
     * row tap selects or opens.
     */
    protected boolean selectionMode = false;

    protected Context context;
    /**
     * Null means a plain listing; the values tested here are image, audio, video, folder,
     * recycler_bin and file_recent.
     */
    protected String fileType = null;
    protected boolean longClickEnabled = true;
    private OnItemActionListener itemActionListener;
    private OnItemClickListener itemClickListener;
    protected boolean gridMode;
    public int indexOfFile(FileInfo oldDocumentFile) {
        return files.indexOf(oldDocumentFile);
    }

    /**
     * Swaps in the new list and sorts it by the saved settings without notifying. It then either
     * leaves selection mode (clearSelection notifies) or, if a list was already present, notifies
     * once. When files was null before and selection mode is off, no notification is sent.
     */
    public void updateFiles(List<FileInfo> newFiles) {
        boolean hadFiles = this.files != null;
        this.files = newFiles;
        refresh(false);

        if (selectionMode) {
            clearSelection();
        } else if (hadFiles) {
            notifyDataSetChanged();
        }
    }
    /**
     * Reads the stored sort type and direction for this context from ViewUtils; animation true
     * also repaints the whole list.
     */
    public void refresh(boolean animation) {
        refreshFiles(ViewUtils.getSortType(context), ViewUtils.isAscending(context), null, animation);
    }

    /**
     * Linear scan of the flags, run again on every toggle.
     */
    public int countSelected() {
        int selectedCount = 0;
        for (int i = 0; i < files.size(); i++) {
            FileInfo fileInfo = files.get(i);
            if (fileInfo.isSelectItem) {
                selectedCount += 1;
            }
        }

        return selectedCount;
    }

    public List<FileInfo> getFiles() {
        return files;
    }

    /**
     * Builds a new list of the flagged entries in display order; it is empty when none are
     * flagged.
     */
    public List<FileInfo> getSelectedFiles() {
        List<FileInfo> selectedFiles = new ArrayList<>();

        for (int i = 0; i < files.size(); i++) {
            FileInfo fileInfo = files.get(i);
            if (fileInfo.isSelectItem) {
                selectedFiles.add(fileInfo);
            }
        }

        return selectedFiles;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot, not the file, when the list is
        // reordered.
        return position;
    }

    // Every position is treated as its own view type
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void enterSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }


    /**
     * True only in selection mode with a non-empty list where every entry is flagged. For example,
     * 3 files with 3 selected gives true, 3 with 2 selected gives false, and an empty list gives
     * false.
     */
    public boolean isAllSelected() {
        if (!selectionMode) {
            return false;
        }

        if (files.isEmpty()) {
            return false;
        }
        int selectedCount = countSelected();
        return selectedCount == files.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Does nothing outside selection mode; selectAllItems enters the mode first.
     */
    public void selectAll() {
        if (!selectionMode) {
            return;
        }

        for (FileInfo fileInfo : files) {
            fileInfo.isSelectItem = true;
        }
        notifyDataSetChanged();

        if (context instanceof MainActivity) {
            ((MainActivity) context).updateToolbarState(selectionMode);
        }
    }

    /**
     * Clears every flag but leaves selectionMode as it is, so checkboxes stay visible;
     * clearSelection also leaves the mode.
     */
    public void deselectAll() {
        for (FileInfo fileInfo : files) {
            fileInfo.isSelectItem = false;
        }
        notifyDataSetChanged();
        if (context instanceof MainActivity) {
            ((MainActivity) context).updateToolbarState(selectionMode);
        }
    }

    /**
     * fileType is set before updateFiles, so the file_recent sort skip already applies to the new
     * list.
     */
    public void setFiles(List<FileInfo> files, String fileType) {
        this.fileType = fileType;
        updateFiles(files);
    }

    /**
     * Flips one entry, then picks how much to repaint from the new selected count. A count of 0
     * repaints everything but stays in selection mode. A count of exactly 1, with this entry now
     * selected, turns selection mode on, repaints everything so every row shows its checkbox, and
     * updates the toolbar. Any other count redraws only this row. Example: with nothing selected,
     * toggling position 4 gives count 1 and enters the mode; toggling position 6 next gives count
     * 2 and redraws only row 6.
     */
    public void toggleSelection(int position) {
        // An out-of-range position yields a throwaway FileInfo, so the flip then changes no listed
        // entry.
        FileInfo fileInfo = getFileAt(position);
        fileInfo.isSelectItem = !fileInfo.isSelectItem;
        int selectedCount = countSelected();

        if (selectedCount == 0) {
            notifyDataSetChanged();
        } else if (selectedCount == 1 && fileInfo.isSelectItem) {
            // The first selected item switches the adapter into selection mode
            selectionMode = true;
            notifyDataSetChanged();

            if (context instanceof MainActivity) {
                ((MainActivity) context).updateToolbarState(selectionMode);
            }
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public BaseFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType is ignored; the layout depends only on fileType and gridMode, so both should be
        // set before rows are created.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Media types get the media grid cell in grid mode; every type shares item_file_list in
        // list mode.
        if (fileType != null && (fileType.equals("image") || fileType.equals("audio") || fileType.equals("video"))) {
            view = gridMode
                    ? inflater.inflate(R.layout.item_media_grid, parent, false)
                    : inflater.inflate(R.layout.item_file_list, parent, false);
        } else {
            view = gridMode
                    ? inflater.inflate(R.layout.item_file_grid, parent, false)
                    : inflater.inflate(R.layout.item_file_list, parent, false);
        }
        BaseFileHolder holder = new BaseFileHolder(this, view);
        // Each holder is given the adapter's listeners when it is created and routes its taps
        // through them.
        holder.setListeners(itemClickListener, itemActionListener);
        return holder;
    }

    public BaseFileAdapter(Context context, List<FileInfo> files, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.files = files;
        this.itemClickListener = onItemClickListener;
        // Default action: a long press, a checkbox change, or a tap in selection mode toggles the
        // tapped entry.
        itemActionListener = (view, position) -> toggleSelection(position);
    }

    /**
     * Here the caller's action listener replaces the default toggle, so the selection flags change
     * only through whatever that listener calls.
     */
    public BaseFileAdapter(Context context, List<FileInfo> files, OnItemClickListener onItemClickListener, OnItemActionListener onItemActionListener) {
        this.context = context;
        this.files = files;
        this.itemClickListener = onItemClickListener;
        this.itemActionListener = onItemActionListener;
    }

    /**
     * Appends without re-sorting and repaints everything.
     */
    public void addFiles(List<FileInfo> moreFiles) {
        files.addAll(moreFiles);
        notifyDataSetChanged();
    }

    /**
     * Paths of the flagged entries, in list order.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> lstPath = new ArrayList<>();
        lstPath.clear();
        for (int position = 0; position < files.size(); position++) {
            FileInfo fileInfo = files.get(position);
            if (fileInfo.isSelectItem) {
                lstPath.add(fileInfo.getPath());
            }
        }
        return lstPath;
    }

    /**
     * Sorting is skipped for file_recent, which keeps that list in the order it arrived; without
     * animation the caller must notify.
     */
    public void refreshFiles(String sortType, boolean isAscending, String searchQuery, boolean animation) {
        if (!"file_recent".equals(fileType)) {
            FileUtils2.sortFiles(sortType, context, files, isAscending);
        }
        if (animation) notifyDataSetChanged();
    }

    /**
     * Returns this for chaining. The layout choice reaches only rows created after the call, while
     * folder titles read the flag at each bind.
     */
    public BaseFileAdapter setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
        return this;
    }

    /**
     * Unflags every entry, leaves selection mode, repaints, and updates the MainActivity toolbar.
     */
    public void clearSelection() {
        for (FileInfo fileInfo : files) {
            fileInfo.isSelectItem = false;
        }
        selectionMode = false;
        notifyDataSetChanged();
        if (context instanceof MainActivity) {
            ((MainActivity) context).updateToolbarState(selectionMode);
        }
    }

    /**
     * When false, the holder still consumes long presses but starts no action.
     */
    public BaseFileAdapter setLongClickEnabled(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
        return this;
    }

    public BaseFileAdapter setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    @SuppressLint("SetTextI18n")
    public void bindFileItem(BaseFileHolder holder, int position) {
        FileInfo fileInfo = files.get(position);
        String pathCurrent = fileInfo.getPath();
        // Computed once and used for the folder and video thumbnails; image files fetch their URI
        // again.
        Uri fileUri = FileUtils2.getUriForFile(context, fileInfo.getPath());
        if (selectionMode) {
            holder.moreOption.setVisibility(View.GONE);
            holder.toggleSelect.setVisibility(View.VISIBLE);
        } else {
            holder.moreOption.setVisibility(View.VISIBLE);
            holder.toggleSelect.setVisibility(View.GONE);
        }

        // The listener is detached while the stored flag is copied into the checkbox. Otherwise
        // setChecked would fire onCheckedChanged, and the action listener would toggle the entry a
        // second time.
        holder.toggleSelect.setOnCheckedChangeListener(null);
        holder.toggleSelect.setChecked(fileInfo.isSelectItem);
        holder.toggleSelect.setOnCheckedChangeListener(holder);
        holder.title.setText(fileInfo.getName());
        // The directory test comes first and checks both the stored flag and the file system.
        // Because each later test also matches on fileType, a non-directory entry can get a media
        // icon regardless of its extension; for example, a .png listed with fileType audio gets an
        // audio icon.
        if (fileInfo.isDirectory || new File(fileInfo.getPath()).isDirectory()) {
            bindFolderThumbnail(fileInfo, fileUri, holder);
        } else if (FileUtils2.isAudioFile(pathCurrent) || "audio".equals(fileType)) {
            // endsWith is case-sensitive, so only a lowercase .mp3 suffix gets the mp3 icon.
            if (fileInfo.getPath().endsWith(".mp3")) {
                holder.thumbnail.setImageResource(R.drawable.file_mp3);
            } else {
                holder.thumbnail.setImageResource(R.drawable.file_audio);
            }
        } else if (FileUtils2.isImageFile(pathCurrent) || "image".equals(fileType)) {
            FileUtils2.loadImageObject(context, FileUtils2.getUriForFile(context, pathCurrent), holder.thumbnail,
                    R.drawable.file_jpg);
        } else if (FileUtils2.isVideoFile(pathCurrent) || "video".equals(fileType)) {
            // Without a URI, the static video drawable is used instead of loading one.
            if (fileUri == null) {
                holder.thumbnail.setImageResource(R.drawable.file_video);
            } else {
                FileUtils2.loadImageObject(context, fileUri, holder.thumbnail, R.drawable.file_video);
            }
        } else if (FileUtils2.isDocumentFile(fileInfo.getName())) {
            // Matched by name here, but the icon is chosen from the path suffix in setFileIcon.
            setFileIcon(pathCurrent, holder.thumbnail);
        } else if (FileUtils2.isApkFile(fileInfo.getName())) {
            ApkIconLoader.loadApkIcon(context, fileInfo.getPath(), holder.thumbnail);
        } else {
            FileUtils2.loadImageResource(context, FileUtils2.getFileIcon(fileInfo.getName()), holder.thumbnail);
        }

        // Optional view: layouts without it skip the whole size/count block.
        if (holder.itemSizeCount != null) {
            if (fileInfo.isDirectory) {
                int itemCount;
                if ("folder".equals(fileType) ||
                        "recycler_bin".equals(fileType)) {
                    // Folder and recycle-bin listings count the directory's contents at bind time;
                    // other listings use the precomputed childFiles.
                    itemCount = FileUtils2.countVisibleFiles(fileInfo.getPath());
                } else {
                    itemCount = fileInfo.childFiles;
                }

                // Only counts above 1 use lbl_items: 5 uses lbl_items, while 1 and 0 both use
                // lbl_item.
                if (itemCount > 1) {
                    holder.itemSizeCount.setText("(" + itemCount + " " + context.getString(R.string.lbl_items) + ")");
                } else {
                    holder.itemSizeCount.setText("(" + itemCount + " " + context.getString(R.string.lbl_item) + ")");
                }
            } else {
                holder.itemSizeCount.setText(FileUtils2.formatFileSizeBytes(fileInfo.sizeFile));
            }
        }

        // Folders show only a date. Installed APKs and audio files show a status in place of the
        // date, and other files show only a date. A modifyTime of 0 or less hides the date.
        if (holder.timeCreate != null) {
            if (fileInfo.isDirectory) {
                if (fileInfo.modifyTime > 0) {
                    holder.timeCreate.setVisibility(View.VISIBLE);
                    holder.timeCreate.setText(FileUtils2.formatDateTime(context, fileInfo.modifyTime));
                } else {
                    holder.timeCreate.setVisibility(View.GONE);
                }
                if (holder.itemStatus != null) holder.itemStatus.setVisibility(View.GONE);
            } else {
                // In the recycle bin, installed APKs and audio files fall through to the plain
                // date branch.
                if (FileUtils2.isApkFile(fileInfo.getName()) && FileUtils2.isAppInstalled(context, fileInfo.getPath())
                        && !"recycler_bin".equals(fileType)) {
                    if (holder.itemStatus != null) {
                        holder.itemStatus.setVisibility(View.VISIBLE);
                        holder.itemStatus.setText(context.getString(R.string.status_app_installed));
                    }
                    holder.timeCreate.setVisibility(View.GONE);
                } else if (FileUtils2.isAudioFile(fileInfo.getPath())
                        && !"recycler_bin".equals(fileType)) {
                    if (holder.itemStatus != null) {
                        holder.itemStatus.setVisibility(View.VISIBLE);
                        holder.itemStatus.setText(MediaUtils.getFormattedDuration(context, fileInfo.getPath()));
                    }
                    holder.timeCreate.setVisibility(View.GONE);
                } else {
                    if (fileInfo.modifyTime > 0) {
                        holder.timeCreate.setVisibility(View.VISIBLE);
                        holder.timeCreate.setText(FileUtils2.formatDateTime(context, fileInfo.modifyTime));
                    } else {
                        holder.timeCreate.setVisibility(View.GONE);
                    }
                    if (holder.itemStatus != null) {
                        holder.itemStatus.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * Unlike selectAll, this enters selection mode unconditionally before flagging every entry.
     */
    public void selectAllItems() {
        selectionMode = true;
        for (FileInfo fileInfo : files) {
            fileInfo.isSelectItem = true;
        }
        notifyDataSetChanged();

        if (context instanceof MainActivity) {
            ((MainActivity) context).updateToolbarState(selectionMode);
        }
    }

    @Override
    public void onBindViewHolder(BaseFileHolder holder, int position) {
        bindFileItem(holder, position);
    }

    /**
     * Positions outside 0 to size-1, including RecyclerView's NO_POSITION, return a fresh FileInfo
     * instead of throwing.
     */
    public FileInfo getFileAt(int position) {
        if (position >= 0 && position < getItemCount()) {
            return files.get(position);
        }
        return new FileInfo();
    }

    /**
     * Acts only on a real change. Turning the mode off goes through clearSelection, which also
     * unflags entries and updates the toolbar; turning it on only repaints.
     */
    public void setSelectionMode(boolean mode) {
        if (selectionMode != mode) {
            selectionMode = mode;
            if (!mode) {
                clearSelection();
            }
            notifyDataSetChanged();
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindFolderThumbnail(FileInfo fileInfo, Uri fileUri, BaseFileHolder holder) {
        if (fileType == null) {
            holder.thumbnail.setImageResource(R.drawable.ic_folder);
        } else {
            // In grid mode with at least one child, the count is appended to the title: 1 child
            // uses lbl_item, and 3 children use lbl_items.
            if (fileInfo.childFiles > 0 && gridMode) {
                if (fileInfo.childFiles == 1) {
                    holder.title.setText(fileInfo.getName() + " (" + fileInfo.childFiles + " "
                            + context.getString(R.string.lbl_item) + ")");
                } else {
                    holder.title.setText(fileInfo.getName() + " (" + fileInfo.childFiles + " "
                            + context.getString(R.string.lbl_items) + ")");
                }
            }
            // Media folders hide the options button and show a type-specific thumbnail
            switch (fileType) {
                case "image":
                    holder.moreOption.setVisibility(View.GONE);
                    // The preview is loaded from thumbnailPath, with btn_folder_image passed as
                    // the placeholder drawable.
                    FileUtils2.loadImageObject(context, FileUtils2.getUriForFile(context, fileInfo.thumbnailPath), holder.thumbnail,
                            R.drawable.btn_folder_image);
                    break;
                case "audio":
                    holder.moreOption.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.btn_folder_audio);
                    break;
                case "video":
                    holder.moreOption.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.btn_folder_video);
                    break;
                default:
                    // Non-media folders follow selection mode for the options button, like file
                    // rows.
                    holder.moreOption.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
                    holder.thumbnail.setImageResource(R.drawable.ic_folder);
                    break;
            }
        }
    }

    private void setFileIcon(String path, ImageView thumbnail) {
        // Suffix tests run on a lowercased path, so REPORT.PDF gets the pdf icon; anything
        // unmatched gets file_unknown.
        if (path.toLowerCase().endsWith(".txt")) {
            thumbnail.setImageResource(R.drawable.file_txt);
        } else if (path.toLowerCase().endsWith(".doc") || path.toLowerCase().endsWith(".docx")) {
            thumbnail.setImageResource(R.drawable.file_doc);
        } else if (path.toLowerCase().endsWith(".html")) {
            thumbnail.setImageResource(R.drawable.file_html);
        } else if (path.toLowerCase().endsWith(".pdf")) {
            thumbnail.setImageResource(R.drawable.file_pdf);
        } else if (path.toLowerCase().endsWith(".xls") || path.toLowerCase().endsWith(".xlsx")) {
            thumbnail.setImageResource(R.drawable.file_xls);
        } else if (path.toLowerCase().endsWith(".ppt") || path.toLowerCase().endsWith(".pptx")) {
            thumbnail.setImageResource(R.drawable.file_ppt);
        } else {
            thumbnail.setImageResource(R.drawable.file_unknown);
        }
    }

    /**
     * Holds one row's views and turns its taps into callbacks. The adapter reference lets it read
     * selectionMode and longClickEnabled at tap time rather than at bind time.
     */
    public static class BaseFileHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private OnItemActionListener itemActionListener;
        @BindView(R.id.tv_size_item_list)
        public TextView itemSizeCount;
        @BindView(R.id.tv_file_status)
        public TextView itemStatus;
        @BindView(R.id.item_toggle_select)
        public CheckBox toggleSelect;
        @BindView(R.id.item_thumbnail_image)
        public ImageView thumbnail;
        @BindView(R.id.item_more_option)
        public ImageView moreOption;
        @BindView(R.id.item_name_folder)
        public TextView title;
        @BindView(R.id.item_create_time)
        public TextView timeCreate;

        private BaseFileAdapter adapter;
        private OnItemClickListener itemClickListener;

        BaseFileHolder(BaseFileAdapter adapter, View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView; the three optional ones may be left null.
            ButterKnife.bind(this, itemView);
            this.adapter = adapter;
        }

        void setListeners(OnItemClickListener itemClickListener, OnItemActionListener itemActionListener) {
            this.itemActionListener = itemActionListener;
            this.itemClickListener = itemClickListener;
            // The holder itself handles row taps, long presses, checkbox changes and the options
            // button, so all four go through the methods below.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            if (toggleSelect != null) toggleSelect.setOnCheckedChangeListener(this);
            if (moreOption != null) moreOption.setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Reports the change as an action at the holder's current adapter position.
            // bindFileItem detaches this listener while it sets the checkbox in code.
            if (itemActionListener != null) itemActionListener.onItemAction(compoundButton, getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            // Selection mode is read live from the adapter. The options button also lands here, so
            // the callbacks receive the tapped view to tell the two apart.
            if (adapter.isSelectionMode()) {
                if (itemActionListener != null) itemActionListener.onItemAction(v, getAdapterPosition());
            } else {
                if (itemClickListener != null) itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                // Any exception thrown by the listener is printed and swallowed.
                if (adapter.longClickEnabled && itemActionListener != null) {
                    itemActionListener.onItemAction(v, getAdapterPosition());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true consumes the long press even when long clicks are disabled, so no
            // click follows it.
            return true;

        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseFileHolder holder) {
        // Stops any running animation on the row when it leaves the window.
        holder.itemView.clearAnimation();
    }
}
