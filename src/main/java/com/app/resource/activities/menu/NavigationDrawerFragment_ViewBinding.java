/*
 * Connects NavigationDrawerFragment to its inflated layout. The constructor looks up each required
 * view by id in source, assigns eight of them to the fragment's fields, and attaches a click
 * listener that calls target.onClick to 24 rows. Each row with a listener is also kept in its own
 * field so unbind can detach it later. unbind clears all of this and works once; a second call
 * throws because target is already null.
 */
package com.app.resource.activities.menu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, which also marks the binding as cleared.
   */
  private NavigationDrawerFragment target;

  /**
   * Each view field below is held only so unbind can remove its listener; none of them is read
   * anywhere else.
   */
  private View viewSetPassword;

  private View viewRemoveAdsSettings;

  private View viewSdcardSettings;

  private View viewGiftSettings;

  private View viewHomeSettings;

  private View viewSettings;

  private View viewImagesSettings;

  private View viewAudiosSettings;

  private View viewVideosSettings;

  private View viewDocumentsSettings;

  private View viewAppsSettings;

  private View viewDownloadsSettings;

  private View viewInternalSettings;

  private View viewCompressSettings;

  private View viewFavoritesSettings;

  private View viewRecycleBinSettings;

  private View viewJunkCleanSettings;

  private View viewCloudSettings;

  private View viewStoreSettings;

  private View viewPcFileSettings;

  private View viewMoreAppSettings;

  private View viewRateAppSettings;

  private View viewFeedbackSettings;

  private View viewShareSettings;

  /**
   * Every lookup is required. A missing id, or a view of the wrong type, fails at once with the
   * quoted description naming the field or method, so the layout must contain all of these ids.
   */
  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target,
      View source) {
    this.target = target;

    // Reused scratch reference for each row that needs both a lookup and a listener.
    View view;
    target.textSetPassword = Utils.findRequiredViewAsType(source, R.id.text_set_password, "field 'textSetPassword'", TextView.class);
    target.swActionPassword = Utils.findRequiredViewAsType(source, R.id.sw_action_password, "field 'swActionPassword'", SwitchCompat.class);
    // One lookup serves both the field and the click listener; castView then checks that the view
    // is a LinearLayout before assigning it.
    view = Utils.findRequiredView(source, R.id.ll_set_password, "field 'llSetPassword' and method 'onClick'");
    target.llSetPassword = Utils.castView(view, R.id.ll_set_password, "field 'llSetPassword'", LinearLayout.class);
    viewSetPassword = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // reaches target.onClick once instead of closing the drawer and notifying the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound as a field only. The fragment attaches the click handler to this view's parent itself
    // in setupSettingsViews.
    target.tvEmailSettings = Utils.findRequiredViewAsType(source, R.id.tv_email_settings, "field 'tvEmailSettings'", TextView.class);
    // Like the set-password row, this row is both a fragment field and a click source, so the same
    // view is cast and given a listener.
    view = Utils.findRequiredView(source, R.id.ll_remove_ads_settings, "field 'llRemoveAdsSettings' and method 'onClick'");
    target.llRemoveAdsSettings = Utils.castView(view, R.id.ll_remove_ads_settings, "field 'llRemoveAdsSettings'", LinearLayout.class);
    viewRemoveAdsSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sdcard_settings, "field 'llSdcardSettings' and method 'onClick'");
    target.llSdcardSettings = Utils.castView(view, R.id.ll_sdcard_settings, "field 'llSdcardSettings'", LinearLayout.class);
    viewSdcardSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The gift row is bound and clickable even when setupSettingsViews later hides it; a hidden
    // row receives no taps.
    view = Utils.findRequiredView(source, R.id.ll_gift_settings, "field 'llGiftSettings' and method 'onClick'");
    target.llGiftSettings = Utils.castView(view, R.id.ll_gift_settings, "field 'llGiftSettings'", LinearLayout.class);
    viewGiftSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Field-only binding for the version label; it gets no listener.
    target.tvVersionSettings = Utils.findRequiredViewAsType(source, R.id.tv_version_settings, "field 'tvVersionSettings'", TextView.class);
    // From here on, rows exist only as click sources. They have no field in the fragment, and the
    // view is kept here for unbind.
    view = Utils.findRequiredView(source, R.id.ll_home_settings, "method 'onClick'");
    viewHomeSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings, "method 'onClick'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each row passes its own view to onClick, which reads the view's id and hands the view to
    // MainActivity, so the activity tells rows apart by id.
    view = Utils.findRequiredView(source, R.id.ll_images_settings, "method 'onClick'");
    viewImagesSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_audios_settings, "method 'onClick'");
    viewAudiosSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_videos_settings, "method 'onClick'");
    viewVideosSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_documents_settings, "method 'onClick'");
    viewDocumentsSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_apps_settings, "method 'onClick'");
    viewAppsSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_downloads_settings, "method 'onClick'");
    viewDownloadsSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_internal_settings, "method 'onClick'");
    viewInternalSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_compress_settings, "method 'onClick'");
    viewCompressSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_favorites_settings, "method 'onClick'");
    viewFavoritesSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_recycle_bin_settings, "method 'onClick'");
    viewRecycleBinSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_junk_clean_settings, "method 'onClick'");
    viewJunkCleanSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_cloud_settings, "method 'onClick'");
    viewCloudSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_store_settings, "method 'onClick'");
    viewStoreSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This id is written with capitals, unlike the others, and must match the layout resource
    // exactly or the lookup fails.
    view = Utils.findRequiredView(source, R.id.ll_PcFile_Settings, "method 'onClick'");
    viewPcFileSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_more_app_settings, "method 'onClick'");
    viewMoreAppSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_rate_app_settings, "method 'onClick'");
    viewRateAppSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_feedback_settings, "method 'onClick'");
    viewFeedbackSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Last row bound. Adding a row means adding a field here, a lookup and listener in this
    // constructor, and a matching cleanup in unbind.
    view = Utils.findRequiredView(source, R.id.ll_share_settings, "method 'onClick'");
    viewShareSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Fails if called twice, since target is cleared first and a second call finds it null.
   */
  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's view fields so it keeps no references to views of a layout that has
    // been torn down.
    target.textSetPassword = null;
    target.swActionPassword = null;
    target.llSetPassword = null;
    target.tvEmailSettings = null;
    target.llRemoveAdsSettings = null;
    target.llSdcardSettings = null;
    target.llGiftSettings = null;
    target.tvVersionSettings = null;

    // Each row's listener is removed before its reference is dropped, so the views no longer call
    // back into the fragment.
    viewSetPassword.setOnClickListener(null);
    viewSetPassword = null;
    viewRemoveAdsSettings.setOnClickListener(null);
    viewRemoveAdsSettings = null;
    viewSdcardSettings.setOnClickListener(null);
    viewSdcardSettings = null;
    viewGiftSettings.setOnClickListener(null);
    viewGiftSettings = null;
    viewHomeSettings.setOnClickListener(null);
    viewHomeSettings = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewImagesSettings.setOnClickListener(null);
    viewImagesSettings = null;
    viewAudiosSettings.setOnClickListener(null);
    viewAudiosSettings = null;
    viewVideosSettings.setOnClickListener(null);
    viewVideosSettings = null;
    viewDocumentsSettings.setOnClickListener(null);
    viewDocumentsSettings = null;
    viewAppsSettings.setOnClickListener(null);
    viewAppsSettings = null;
    viewDownloadsSettings.setOnClickListener(null);
    viewDownloadsSettings = null;
    viewInternalSettings.setOnClickListener(null);
    viewInternalSettings = null;
    viewCompressSettings.setOnClickListener(null);
    viewCompressSettings = null;
    viewFavoritesSettings.setOnClickListener(null);
    viewFavoritesSettings = null;
    viewRecycleBinSettings.setOnClickListener(null);
    viewRecycleBinSettings = null;
    viewJunkCleanSettings.setOnClickListener(null);
    viewJunkCleanSettings = null;
    viewCloudSettings.setOnClickListener(null);
    viewCloudSettings = null;
    viewStoreSettings.setOnClickListener(null);
    viewStoreSettings = null;
    viewPcFileSettings.setOnClickListener(null);
    viewPcFileSettings = null;
    viewMoreAppSettings.setOnClickListener(null);
    viewMoreAppSettings = null;
    viewRateAppSettings.setOnClickListener(null);
    viewRateAppSettings = null;
    viewFeedbackSettings.setOnClickListener(null);
    viewFeedbackSettings = null;
    // The last of the 24 listener removals; every row given a listener in the constructor has one
    // here.
    viewShareSettings.setOnClickListener(null);
    viewShareSettings = null;
  }
}
