/*
 * Binds YTPlayerActivity: the constructor finds the required views in source, assigns them to the
 * activity's fields, and wires four buttons to activity methods through debouncing click
 * listeners. The clickable views are kept in fields so unbind can detach their listeners. unbind
 * clears every field it set, releases the target and then runs the base binding's unbind; a second
 * call throws IllegalStateException. The description strings passed to Utils name the field or
 * method in the error raised when a view is missing or has the wrong type.
 */
package com.app.resource.viewer.audioandvideo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.topdev.filemanager.R;

public class YTPlayerActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
  private YTPlayerActivity target;

  private View viewPlayerMore;

  private View viewPlayerSettingBackground;

  private View viewPlayerBack;

  private View viewPlayerDelete;

  public YTPlayerActivity_ViewBinding(final YTPlayerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.ivPlayerBackground = Utils.findRequiredViewAsType(source, R.id.iv_player_background, "field 'ivPlayerBackground'", AppCompatImageView.class);
    target.ytSmallContainer = Utils.findRequiredViewAsType(source, R.id.video_normal_screen_containner, "field 'ytSmallContainer'", FrameLayout.class);
    // The more button is both a field and a click target, so it is fetched as a plain View, cast
    // separately, and the same reference receives the listener.
    view = Utils.findRequiredView(source, R.id.ib_player_more, "field 'ibPlayerMore' and method 'onShowMoreOptions'");
    target.ibPlayerMore = Utils.castView(view, R.id.ib_player_more, "field 'ibPlayerMore'", ImageButton.class);
    viewPlayerMore = view;
    // DebouncingOnClickListener drops a click that comes right after another, so a double tap does
    // not run onShowMoreOptions twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowMoreOptions(v);
      }
    });
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.mPlayingPlayerViewContainer = Utils.findRequiredViewAsType(source, R.id.player_control_view_containner, "field 'mPlayingPlayerViewContainer'", FrameLayout.class);
    target.mPlayerControlView = Utils.findRequiredViewAsType(source, R.id.player_control_view, "field 'mPlayerControlView'", LinearLayout.class);
    target.ytContainer = Utils.findRequiredViewAsType(source, R.id.video_full_screen_containner, "field 'ytContainer'", FrameLayout.class);
    // Buttons bound only for clicks have no field on the activity; only this local reference is
    // stored for unbind.
    view = Utils.findRequiredView(source, R.id.ib_player_setting_background, "method 'onSetBackground'");
    viewPlayerSettingBackground = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetBackground();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_player_back, "method 'onBack'");
    viewPlayerBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_player_delete, "method 'onDeleteCurrentSong'");
    viewPlayerDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteCurrentSong();
      }
    });
  }

  @Override
  public void unbind() {
    YTPlayerActivity target = this.target;
    // target is nulled first, which marks the binding as cleared for any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPlayerBackground = null;
    target.ytSmallContainer = null;
    target.ibPlayerMore = null;
    target.llBannerBottom = null;
    target.mPlayingPlayerViewContainer = null;
    target.mPlayerControlView = null;
    target.ytContainer = null;

    // Listeners are removed before the references are dropped so the views no longer call back
    // into the activity.
    viewPlayerMore.setOnClickListener(null);
    viewPlayerMore = null;
    viewPlayerSettingBackground.setOnClickListener(null);
    viewPlayerSettingBackground = null;
    viewPlayerBack.setOnClickListener(null);
    viewPlayerBack = null;
    viewPlayerDelete.setOnClickListener(null);
    viewPlayerDelete = null;

    // The base unbind runs last, after this class has released its own views.
    super.unbind();
  }
}
