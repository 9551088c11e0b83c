/*
 * Feeds a RecyclerView with a short preview of at most three files, each row showing name, path,
 * size and a thumbnail chosen from the file's kind. The constructor copies the first items into
 * its own list, and onCreateViewHolder inflates a row and hands the current click listener to its
 * holder. onBindViewHolder fills the row. Clicks go from the holder to the OnItemClickListener
 * with the row's adapter position.
 */
package com.app.resource.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class NewFilesAdapter extends RecyclerView.Adapter<NewFilesAdapter.NewFileHolder> {

    protected Context context;
    OnItemClickListener listener;
    // when set to "audio", "image" or "video", every item gets that kind of thumbnail
    protected String filterType = null;
    protected List<FileInfo> files;

    /**
     * Copies rather than wraps the given list, keeping only its first three entries: five items
     * leave items 0 to 2, while two items are both kept.
     */
    public NewFilesAdapter(Context context, List<FileInfo> items) {
        this.context = context;
        files = new ArrayList<>();
        if (items.size() > 3) {
            for (int i = 0; i < 3; i++)
                files.add(items.get(i));
        } else {
            files.addAll(items);
        }
    }

    /**
     * Holders read the listener only when they are created, so it must be set before rows are
     * first built to reach them.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    @Override
    public void onBindViewHolder(NewFileHolder holder, final int position) {
        final FileInfo file = files.get(position);
        //bind item info
        final String path = file.getPath();
        // Uri used for the video thumbnail; when it is null the video branch falls back to the
        // static movie icon.
        final Uri thumbIntentUri = FileUtils2.getUriForFile(this.context, file.getPath());

        holder.title.setText(file.getName());
        holder.timeCreate.setText(file.getPath());
        // Size is read from disk on every bind; java.io.File reports length zero for a file that
        // does not exist.
        holder.itemSizeCount.setText(FileUtils2.formatFileSizeBytes(new File(path).length()));

        // Branches are tried in order and the first match wins. The audio, image and video checks
        // also match when filterType names that kind, whatever the file is. Documents and APKs are
        // matched by name, and anything else gets a generic icon derived from its name.
        if (FileUtils2.isAudioFile(path) || "audio".equals(this.filterType)) {
            holder.thumbnail.setImageResource(R.drawable.file_mp3);
        } else if (FileUtils2.isImageFile(path) || "image".equals(this.filterType)) {
            FileUtils2.loadImageObject(this.context, FileUtils2.getUriForFile(this.context, path), holder.thumbnail, R.drawable.file_jpg);
        } else if (FileUtils2.isVideoFile(path) || "video".equals(this.filterType)) {
            if (thumbIntentUri == null) {
                holder.thumbnail.setImageResource(R.drawable.file_mov);
            } else {
                FileUtils2.loadImageObject(this.context, thumbIntentUri, holder.thumbnail, R.drawable.file_mov);
            }
        } else if (FileUtils2.isDocumentFile(file.getName())) {
            setFileIcon(path, holder.thumbnail);
        } else if (FileUtils2.isApkFile(file.getName())) {
            ApkIconLoader.loadApkIcon(context, file.getPath(), holder.thumbnail);
        } else {
            FileUtils2.loadImageResource(this.context, FileUtils2.getFileIcon(file.getName()), holder.thumbnail);
        }
    }


    @Override
    public NewFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        itemView = inflater.inflate(R.layout.item_new_file, parent, false);
        return new NewFileHolder(itemView, this.listener);
    }

    /**
     * Picks a document icon from the lowercased path suffix, so Report.PDF gets the PDF icon;
     * suffixes not listed fall through to the unknown icon.
     */
    private void setFileIcon(String file, ImageView thumbnail) {
        if (file.toLowerCase().endsWith(".txt"))
            thumbnail.setImageResource(R.drawable.file_txt);
        else if (file.toLowerCase().endsWith(".doc") || file.toLowerCase().endsWith(".docx"))
            thumbnail.setImageResource(R.drawable.file_doc);
        else if (file.toLowerCase().endsWith(".html"))
            thumbnail.setImageResource(R.drawable.file_html);
        else if (file.toLowerCase().endsWith(".pdf"))
            thumbnail.setImageResource(R.drawable.file_pdf);
        else if (file.toLowerCase().endsWith(".xls") || file.toLowerCase().endsWith(".xlsx"))
            thumbnail.setImageResource(R.drawable.file_xls);
        else if (file.toLowerCase().endsWith(".ppt") || file.toLowerCase().endsWith(".pptx"))
            thumbnail.setImageResource(R.drawable.file_ppt);
        else
            thumbnail.setImageResource(R.drawable.file_unknown);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position reports its own view type, so a row holder is only reused at that same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Stops any animation on a row leaving the screen so it does not keep running when the view is
     * reused.
     */
    @Override
    public void onViewDetachedFromWindow(final NewFileHolder holder) {
        holder.itemView.clearAnimation();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class NewFileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.item_name_folder)
        TextView title;
        @BindView(R.id.item_create_time)
        TextView timeCreate;
        @BindView(R.id.tv_size_item_list)
        TextView itemSizeCount;
        @BindView(R.id.item_thumbnail_image)
        ImageView thumbnail;

        public OnItemClickListener listener;

        NewFileHolder(View view, OnItemClickListener listener) {
            super(view);
            ButterKnife.bind(this, view);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        /**
         * Sends the adapter position at click time, which follows inserts and moves made after
         * binding; nothing is sent when no listener was given.
         */
        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onItemClick(view, this.getAdapterPosition());
        }
    }
}
