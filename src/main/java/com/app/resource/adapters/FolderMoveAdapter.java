/*
 * Lists folders as destinations: each row shows a folder's name and a date, and tapping the row
 * passes that folder's path to FolderSelectListener. The entry at position 0 stays in the data,
 * but its row is hidden, so it is never offered for selection.
 */
package com.app.resource.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cloud.util.FileUtils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.util.List;

public class FolderMoveAdapter extends RecyclerView.Adapter<FolderMoveAdapter.FolderMoveHolder> {
    protected List<FileInfo> folders;
    private FolderSelectListener folderListener;
    private Context context;

    public FolderMoveAdapter(Context context, List<FileInfo> folders,
                             FolderSelectListener folderListener
    ) {
        this.context = context;
        this.folders = folders;
        this.folderListener = folderListener;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }
    public class FolderMoveHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_name_folder)
        public TextView tvFolder;
        @BindView(R.id.tv_date_create_folder)
        public TextView tvCreateTimeFolder;
        @BindView(R.id.view_group_item_folder)
        public ViewGroup viewGroupItemFolder;
        public FolderMoveHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);

        }
    }

    @Override
    public void onBindViewHolder(FolderMoveHolder holder, int position) {
        // Position 0 is collapsed with GONE; the else branch restores visibility for other
        // positions.
        final int POSITION_ROOT=0;
        final FileInfo folder = folders.get(position);
        // The root entry is hidden
        if(position==POSITION_ROOT){
            holder.viewGroupItemFolder.setVisibility(View.GONE);
        }
        else{
            holder.viewGroupItemFolder.setVisibility(View.VISIBLE);
        }

       holder.tvFolder.setText(folder.getName());

        // The date is formatted from the folder's path, using the pattern FileUtils2 supplies for
        // this context.
        holder.tvCreateTimeFolder.setText(FileUtils2
                .formatFileDate(folder.getPath(),
                        FileUtils2.getDateTimePattern(context))
        );
        // A new listener is attached on every bind, so the captured folder always matches the
        // row's current position.
        holder.viewGroupItemFolder.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderListener.onFolderSelected(folder.getPath());
            }
        });

    }

    @Override
    public FolderMoveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_folder, parent, false);
        return new FolderMoveHolder(view);
    }

    /**
     * Receives the tapped folder's path.
     */
    public interface FolderSelectListener {
        void onFolderSelected(String path);
    }


}
