/*
 * Lists media files and marks the one that is current in playback. The adapter keeps the current
 * row in playingPosition and whether playback is running in isPlaying. setPlaying updates both and
 * asks the RecyclerView to rebind the affected rows. Each bind compares its own position with
 * playingPosition to decide what the play-state view shows. Row clicks reach the listener given at
 * construction, together with the row's adapter position.
 */
package com.app.resource.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cloud.util.FileUtils2;
import app.cloud.util.MediaUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.actionfile.FileInfo;
import com.bumptech.glide.Glide;
import com.topdev.filemanager.R;

import java.util.List;

public class YTPlayingListItemAdapter extends RecyclerView.Adapter<YTPlayingListItemAdapter.BaseFileHolder> {

    protected Context context;
    protected List<FileInfo> items;
    /**
     * -1 means no row is current yet; only setPlaying changes it.
     */
    private int playingPosition = -1;
    private boolean isPlaying;
    private OnItemClickListener listener;

    public YTPlayingListItemAdapter(Context context, List<FileInfo> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Out-of-range positions are ignored, leaving the current row unchanged.
     */
    private void updatePlayingPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }

        final int oldPosition = playingPosition;
        playingPosition = position;
        // The old row is redrawn every time, and the new one only when it differs. When the
        // position is unchanged, the first call already refreshes that row, for example after
        // pausing on the same item.
        notifyItemChanged(oldPosition);
        if (playingPosition != oldPosition) {
            notifyItemChanged(playingPosition);
        }
    }

    public void setPlaying(int position, boolean playing) {
        // Stored before the rows are redrawn so that the rebinds see the new state.
        this.isPlaying = playing;
        updatePlayingPosition(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public BaseFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_media_in_list_playing, parent, false);

        BaseFileHolder holder =  new BaseFileHolder(itemView);
        holder.setListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(YTPlayingListItemAdapter.BaseFileHolder holder, int position) {
        final boolean selected = position == this.playingPosition;
        bindHolder(holder, position, selected, this.isPlaying);
    }

    @SuppressLint("SetTextI18n")
    private void bindHolder(BaseFileHolder holder, int position, boolean playingItem, boolean isPlayingItem) {
        final FileInfo file = items.get(position);
        //bind file info
        final String path = file.getPath();
        final Uri thumbIntentUri = FileUtils2.getUriForFile(this.context, file.getPath());

        holder.title.setText(file.getName());

        // Only the current row shows the play-state view: an image loaded through Glide while
        // playing, and a still music icon otherwise.
        if (playingItem) {
            holder.playStateView.setVisibility(View.VISIBLE);
            if (isPlayingItem) {
                Glide.with(context).load(R.drawable.playing_icon).into(holder.playStateView);
            } else {
                holder.playStateView.setImageResource(R.drawable.music2);
            }
        } else  {
            holder.playStateView.setVisibility(View.GONE);
        }

        // Size comes from the stored sizeFile rather than from disk.
        holder.itemSizeCount.setText(FileUtils2.formatFileSizeBytes(file.sizeFile));

        // Audio files get a fixed icon. Other files get an image loaded from their Uri, with the
        // movie icon used as fallback and when no Uri is available.
        if (FileUtils2.isAudioFile(path)) {
            holder.thumbnail.setImageResource(R.drawable.file_mp3);
        } else if (thumbIntentUri == null) {
            holder.thumbnail.setImageResource(R.drawable.file_mov);
        } else {
            FileUtils2.loadImageObject(this.context, thumbIntentUri, holder.thumbnail, R.drawable.file_mov);
        }

        // Duration text is worked out from the file path on each bind.
        holder.itemStatus.setText(MediaUtils.getFormattedDuration(this.context, file.getPath()));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a row holder is only reused at that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public void onViewDetachedFromWindow(final YTPlayingListItemAdapter.BaseFileHolder holder) {
        holder.itemView.clearAnimation();
    }

    public static class BaseFileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.item_name_folder)
        TextView title;

        @BindView(R.id.item_more_option)
        ImageView playStateView;

        @BindView(R.id.tv_size_item_list)
        TextView itemSizeCount;
        @BindView(R.id.tv_file_status)
        TextView itemStatus;
        @BindView(R.id.item_thumbnail_image)
        ImageView thumbnail;

        private OnItemClickListener listener;

        BaseFileHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * The click handler is attached here rather than in the constructor, so a row only reacts
         * to clicks once a listener has been set.
         */
        void setListener(OnItemClickListener listener) {
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onItemClick(view, this.getAdapterPosition());
        }
    }
}
