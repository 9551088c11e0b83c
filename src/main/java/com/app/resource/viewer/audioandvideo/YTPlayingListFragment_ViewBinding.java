/*
 * Binds the fragment's RecyclerView field and sends debounced clicks on the back button to
 * OnClick; unbind nulls the field, detaches the listener and throws if called a second time.
 */
package com.app.resource.viewer.audioandvideo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class YTPlayingListFragment_ViewBinding implements Unbinder {
  private YTPlayingListFragment target;

  private View viewPlayerBack;

  public YTPlayingListFragment_ViewBinding(final YTPlayingListFragment target, View source) {
    this.target = target;

    View view;
    // Both lookups are required, so a layout without either view makes the constructor fail.
    target.rvPlayingSongs = Utils.findRequiredViewAsType(source, R.id.rv_playing_songs, "field 'rvPlayingSongs'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ib_player_back, "method 'OnClick'");
    viewPlayerBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    YTPlayingListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPlayingSongs = null;

    viewPlayerBack.setOnClickListener(null);
    viewPlayerBack = null;
  }
}
