/*
 * Binds the required ytContainner frame on construction and nulls it on unbind; a second unbind
 * throws IllegalStateException.
 */
package com.app.resource.viewer.audioandvideo;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class YTPlayingPlayerFragment_ViewBinding implements Unbinder {
  private YTPlayingPlayerFragment target;

  public YTPlayingPlayerFragment_ViewBinding(YTPlayingPlayerFragment target, View source) {
    this.target = target;

    target.ytContainner = Utils.findRequiredViewAsType(source, R.id.yt_containner, "field 'ytContainner'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    YTPlayingPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ytContainner = null;
  }
}
