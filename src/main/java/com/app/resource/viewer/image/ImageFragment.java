/*
 * Shows one image file in a zoomable, tile-loading view, with the FileInfo carried in the fragment
 * arguments. A tap toggles the action bar of the host ImageViewerActivity. While resumed, it
 * listens for "reset_image" broadcasts and resets its zoom when the broadcast names its own file
 * path.
 */
package com.app.resource.viewer.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.cloud.util.FileUtils2;

import com.app.resource.models.actionfile.FileInfo;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.utils.base.LBaseFragment;
import com.topdev.filemanager.R;

public class ImageFragment extends LBaseFragment implements View.OnClickListener {
  FileInfo fileInfo;
  SubsamplingScaleImageView imageView;



  /**
   * Stores the FileInfo as a Serializable under "info" so it comes back when the fragment is
   * recreated from its arguments.
   */
  public static ImageFragment newInstance(FileInfo fileInfo){
    Bundle args = new Bundle();
    args.putSerializable("info",fileInfo);
    ImageFragment fragment = new ImageFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    // The layout's root view is itself the image view, so it is cast directly.
    imageView = (SubsamplingScaleImageView) rootView;
    fileInfo = (FileInfo) getArguments().getSerializable("info");
    Uri imageUri = FileUtils2.getMediaUri(fileInfo.path,getContext());
    // When no media Uri is found the view is left without an image but still takes clicks.
    if(imageUri != null){
      imageView.setImage(ImageSource.uri(imageUri));
    }
    imageView.setOnClickListener(this);
    imageView.setMinimumTileDpi(100);


  }




  @Override
  protected int getContentViewId() {
    return R.layout.fragment_image_viewer;
  }

  @Override
  public void onClick(View v) {
    if(getActivity() != null){
      // Assumes the host is ImageViewerActivity; any other host would fail this cast.
      ImageViewerActivity activity = (ImageViewerActivity) getActivity();
      activity.toggleActionBar();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the registration in onResume, so the receiver is registered only while this page
    // is resumed.
    getActivity().unregisterReceiver(resetReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    IntentFilter intentFilter = new IntentFilter("reset_image");

    getActivity().registerReceiver(resetReceiver, intentFilter,
        Context.RECEIVER_NOT_EXPORTED);
  }

  BroadcastReceiver resetReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      FileInfo fileInfo1 = (FileInfo) intent.getSerializableExtra("reset_file_info");
      // Files are matched by path; zoom is reset only when the scale differs from 1, which undoes
      // zoom left on pages next to the current one.
      if(fileInfo.getPath().equals(fileInfo1.getPath())){
        if(imageView.getScale() != 1){
          imageView.resetScaleAndCenter();
        }
      }
    }
  };
}
