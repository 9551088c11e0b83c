/*
 * Renders one file row in an expandable list by filling the title, the size, and either a status
 * line or a modified time from a FileInfo. It also picks a thumbnail for the row. setThumbnail
 * tests the path against audio, image, video, APK, archive and document kinds in that order, so a
 * path that matches several kinds gets the first one, and documents go on to setIconByExtension.
 * The row body and the popup icon report clicks to the same OnFileActionListener, and the listener
 * tells them apart by the View it receives.
 */
package com.app.resource.adapters.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.widget.expandable.holder.ChildItemViewHolder;

import app.cloud.util.ApkIconLoader;
import app.cloud.util.FileUtils2;
import app.cloud.util.MediaUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.resource.filemanager.listeners.OnFileActionListener;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

public class ChildFileHolder extends ChildItemViewHolder {

    /**
     * Used for Uri lookup, image loading, string resources and the installed-app check; it comes
     * from the caller rather than from the view.
     */
    private Context context;

    @BindView(R.id.ll_child_recent)
    LinearLayout llChildRecent;

    @BindView(R.id.iv_thumbnail_list)
    ImageView ivThumbnailRecent;

    @BindView(R.id.iv_popup_list_recent)
    ImageView ivPopupRecent;

    @BindView(R.id.tv_title_List)
    TextView titleTextView;

    @BindView(R.id.tv_date_create_list)
    TextView modifyTimeTextView;

    @BindView(R.id.tv_file_sise)
    TextView sizeTextView;

    @BindView(R.id.tv_file_status)
    TextView statusTextView;

    /**
     * Receives every click from this row. The click handlers call it directly, so the constructor
     * must be given a non-null listener.
     */
    private final OnFileActionListener itemListener;

    public ChildFileHolder(View view, OnFileActionListener itemListener, Context context) {
        super(view);
        // ButterKnife.bind fills all the @BindView fields from the given view, so it must run
        // before bind() touches any of them.
        ButterKnife.bind(this, view);
        this.itemListener = itemListener;
        this.context = context;
    }

    /**
     * Sets the scale type to CENTER_INSIDE first, so the view never keeps CENTER_CROP from an
     * earlier image or video. Only image and video files with a non-null Uri switch to
     * CENTER_CROP.
     */
    private void setThumbnail(final String filePath, ImageView backdrop) {
        // The Uri is computed once for every kind, but only the image and video branches read it.
        // For those, a null Uri falls back to the static icon instead of loading.
        final Uri uri = FileUtils2.getUriForFile(context,  filePath);

        backdrop.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        if (FileUtils2.isAudioFile(filePath)) {
            backdrop.setImageResource(R.drawable.file_mp3);
        } else if (FileUtils2.isImageFile(filePath)) {
            if (uri == null) {
                backdrop.setImageResource(R.drawable.file_jpg);
            } else {
                backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FileUtils2.loadImageUri(context, uri, backdrop, R.drawable.file_jpg);
            }
        } else if (FileUtils2.isVideoFile(filePath)) {
            if (uri == null) {
                backdrop.setImageResource(R.drawable.file_mov);
            } else {
                backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FileUtils2.loadImageUri(context, uri, backdrop, R.drawable.file_mov);
            }
        } else if (FileUtils2.isApkFile(filePath)) {
            // ApkIconLoader writes the icon into the view itself, and the scale type stays
            // CENTER_INSIDE.
            ApkIconLoader.loadApkIcon(context, filePath, backdrop);
        } else if (FileUtils2.isArchiveFile(filePath)) {
            backdrop.setImageResource(R.drawable.file_zip);
        } else if (FileUtils2.isDocumentFile(filePath)) {
            setIconByExtension(filePath, backdrop);
        } else {
            backdrop.setImageResource(R.drawable.file_unknown);
        }
    }

    @SuppressLint("SetTextI18n")
    public void bind(final FileInfo fileInfo) {
        setThumbnail(fileInfo.getPath(), ivThumbnailRecent);
        titleTextView.setText(fileInfo.getName());
        sizeTextView.setText(FileUtils2.formatFileSizeBytes(fileInfo.sizeFile));
        // Picks one of three layouts, and each branch sets both visibilities so the row never
        // shows both fields. An installed APK shows the installed status, and an audio file shows
        // its duration. Everything else, including an APK that is not installed, shows the
        // modified time. For example, "song.mp3" hides the time and shows its duration. The APK
        // test uses the name while the installed test uses the path.
        if(FileUtils2.isApkFile(fileInfo.getName()) && FileUtils2.isAppInstalled(context, fileInfo.getPath())) {
            modifyTimeTextView.setVisibility(View.GONE);
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setText(context.getString(R.string.status_app_installed));
        }else if (FileUtils2.isAudioFile(fileInfo.getPath())) {
            modifyTimeTextView.setVisibility(View.GONE);
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setText(MediaUtils.getFormattedDuration(context,  fileInfo.getPath()));
        }else {
            modifyTimeTextView.setVisibility(View.VISIBLE);
            modifyTimeTextView.setText(FileUtils2.formatDateTime(context, fileInfo.modifyTime));
            statusTextView.setVisibility(View.GONE);
        }

        // The listeners are created on every bind and capture this call's fileInfo. They replace
        // earlier ones, so a click always reports the item bound last.
        llChildRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               itemListener.onFileAction(view, fileInfo);
            }
        });

        ivPopupRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemListener.onFileAction(view, fileInfo);
            }
        });

    }

    /**
     * Lower-cases the path and tests only its ending, so "report.DOCX" gets file_doc and "a.PDF"
     * gets file_pdf. Any suffix not listed here gets file_unknown.
     */
    private void setIconByExtension(String path, ImageView backdrop) {
        if(path.toLowerCase().endsWith(".txt")) {
            backdrop.setImageResource(R.drawable.file_txt);
        }else if(path.toLowerCase().endsWith(".doc") || path.toLowerCase().endsWith(".docx")) {
            backdrop.setImageResource(R.drawable.file_doc);
        }else if(path.toLowerCase().endsWith(".html")) {
            backdrop.setImageResource(R.drawable.file_html);
        }else if(path.toLowerCase().endsWith(".pdf")) {
            backdrop.setImageResource(R.drawable.file_pdf);
        }else if(path.toLowerCase().endsWith(".xls") || path.toLowerCase().endsWith(".xlsx")) {
            backdrop.setImageResource(R.drawable.file_xls);
        }else if(path.toLowerCase().endsWith(".ppt") || path.toLowerCase().endsWith(".pptx")) {
            backdrop.setImageResource(R.drawable.file_ppt);
        }else {
            backdrop.setImageResource(R.drawable.file_unknown);
        }
    }

}
