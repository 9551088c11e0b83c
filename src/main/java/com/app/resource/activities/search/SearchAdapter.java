/*
 * Feeds the search result list. It keeps three lists: the full content list, the source list that
 * names are searched in, and the list currently shown. Its Filter swaps the shown list. Filtering
 * matches names case-insensitively against the source list, or falls back to the content list when
 * the query is empty, then reports the new list to the SearchCallback and redraws. Each row shows
 * the name (highlighted with the last query), the path and an icon chosen by file type, and row
 * clicks go back to the callback as adapter positions.
 */
package com.app.resource.activities.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cloud.util.ApkIconLoader;
import app.cloud.util.FileUtils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchHolder> implements Filterable {
    /**
     * items is what the rows show, allItems is the list for an empty query, and sourceItems is the
     * list a query is matched against.
     */
    private List<FileInfo> items = new ArrayList<>();
    private List<FileInfo> allItems = new ArrayList<>();
    private List<FileInfo> sourceItems = new ArrayList<>();
    /**
     * Holds the query of the last published filter, which is used to highlight names; an empty
     * value means plain titles.
     */
    private CharSequence filterText = "";
    private Context context;
    private SearchCallback listener;

    public SearchAdapter(Context context, SearchCallback listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
        sourceItems = new ArrayList<>();
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence sequence) {
            FilterResults results = new FilterResults();
            List<FileInfo> filteredList = new ArrayList<>();

            if (!TextUtils.isEmpty(sequence)) {
                for (FileInfo name : sourceItems) {
                    // This is a case-insensitive substring match on the name only: "rep" matches
                    // "Report.PDF" and "my_rep.txt" but not a file whose path alone contains it.
                    if (name.getName().toLowerCase().contains(sequence.toString().toLowerCase())) {
                        filteredList.add(name);
                    }
                }
                results.count = filteredList.size();
                results.values = filteredList;
            } else {
                results.count = allItems.size();
                // An empty query returns the content list object itself, not anything taken from
                // the source list.
                results.values = allItems;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence query, FilterResults filterResults) {
            // A result with zero entries becomes a new empty list rather than the returned values.
            if (filterResults != null && filterResults.count > 0) {
                items = (List<FileInfo>) filterResults.values;
            } else {
                items = new ArrayList<>();
            }
            // Storing the query lets bindItem highlight matches in the rows that
            // notifyDataSetChanged redraws below.
            filterText = query;
            listener.onResultsChanged(items);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_search, parent, false);
        return new SearchHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(SearchHolder holder, int position) {
        bindItem(holder, position);
    }

    @SuppressLint("SetTextI18n")
    private void bindItem(SearchHolder holder, int position) {
        FileInfo fileInfo = items.get(position);
        String path = fileInfo.getPath();
        Uri uri = FileUtils2.getUriForFile(context, fileInfo.getPath());

        if (!filterText.toString().isEmpty()) {
            holder.title.setText(FileUtils2.highlightMatch(filterText.toString(), fileInfo.getName()));
        } else {
            holder.title.setText(fileInfo.getName());
        }
        holder.path.setText(fileInfo.getPath());

        // Either the stored flag or an on-disk check makes a row a folder. The checks below run in
        // order, and the first file-type match wins.
        if (fileInfo.isDirectory || new File(fileInfo.getPath()).isDirectory()) {
            setFolderThumbnail(fileInfo, uri, holder);
        } else {
            if (FileUtils2.isAudioFile(path)) {
                holder.thumbnail.setImageResource(R.drawable.file_mp3);
            } else if (FileUtils2.isImageFile(path)) {
                uri = FileUtils2.getUriForFile(context, path);
                FileUtils2.loadImageObject(context, uri, holder.thumbnail, R.drawable.file_jpg);
            } else if (FileUtils2.isVideoFile(path)) {
                // A video without a Uri gets the static icon; otherwise the Uri is loaded into the
                // thumbnail with the same icon as placeholder.
                if (uri == null) {
                    holder.thumbnail.setImageResource(R.drawable.file_mov);
                } else {
                    FileUtils2.loadImageObject(context, uri, holder.thumbnail, R.drawable.file_mov);
                }
            } else if (FileUtils2.isDocumentFile(fileInfo.getName())) {
                setFileIcon(path, holder.thumbnail);
            } else if (FileUtils2.isApkFile(fileInfo.getName())) {
                ApkIconLoader.loadApkIcon(context, fileInfo.getPath(), holder.thumbnail);
            } else {
                FileUtils2.loadImageResource(context, FileUtils2.getFileIcon(fileInfo.getName()), holder.thumbnail);
            }
        }
    }

    SearchAdapter setSourceItems(List<FileInfo> sourceItems) {
        this.sourceItems = sourceItems;
        filterText = "";
        return this;
    }

    SearchAdapter setAllItems(List<FileInfo> allItems) {
        this.allItems = allItems;
        // The shown list becomes the same object as allItems, so the content list appears before
        // any filtering.
        this.items = allItems;
        return this;
    }

    private void setFileIcon(String path, ImageView thumbnail) {
        // The match is on the ending of the lower-cased path, so "Notes.TXT" gets the text icon.
        // Any document extension not listed here falls to the unknown icon.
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

    public List<FileInfo> getItems() {
        return items;
    }

    public FileInfo getItem(int position) {
        // Any failure, including an index of -1 or one past the end, yields null instead of an
        // exception.
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    private void setFolderThumbnail(FileInfo fileInfo, Uri uri, SearchHolder holder) {
        holder.thumbnail.setImageResource(R.drawable.ic_folder);
    }

    static class SearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.iv_thumbnail_search)
        ImageView thumbnail;
        @BindView(R.id.tv_title_search)
        TextView title;
        @BindView(R.id.tv_path_search)
        TextView path;
        @BindView(R.id.ll_item_search)
        LinearLayout rootView;
        private SearchCallback listener;

        SearchHolder(View view, SearchCallback listener) {
            super(view);
            // Binding must come before the next lines, because rootView stays null until
            // ButterKnife assigns it.
            ButterKnife.bind(this, view);
            this.listener = listener;
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the position at click time, which is -1 (NO_POSITION) if the row was removed
            // meanwhile; getItem then returns null.
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
