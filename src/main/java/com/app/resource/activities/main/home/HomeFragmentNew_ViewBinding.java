/*
 * Connects a HomeFragmentNew to its inflated layout in the Butter Knife style. The constructor
 * looks up each view by id and stores it in a field of the target. For sixteen of the views it
 * also installs a click listener that forwards to target.onClick. Those clickable views are kept
 * in private fields of the binding so unbind can detach their listeners after the target's fields
 * are nulled. The constructor runs once per layout and unbind exactly once; a second unbind throws
 * IllegalStateException.
 */
package com.app.resource.activities.main.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class HomeFragmentNew_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private HomeFragmentNew target;

  /**
   * If source lacks any id used here, Butter Knife throws IllegalStateException naming the field
   * from the quoted description, so the layout must contain every one of these ids.
   */
  public HomeFragmentNew_ViewBinding(HomeFragmentNew target, View source) {
    this.target = target;

    // Reused for each clickable view; it keeps the raw lookup long enough to set the target field
    // and to store a copy in a private field for unbind.
    View view;
    target.progressBarSdCard = Utils.findRequiredViewAsType(source, R.id.progressbar_sdcard, "field 'progressBarSdCard'", ProgressBar.class);
    target.progressBarInternal = Utils.findRequiredViewAsType(source, R.id.progresbar_internal, "field 'progressBarInternal'", ProgressBar.class);
    target.rvRecentFile = Utils.findRequiredViewAsType(source, R.id.rv_recent_file, "field 'rvRecentFile'", RecyclerView.class);
    // The lookup is split into findRequiredView then castView so the same uncast View can be kept
    // for listener removal while the target gets a LinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_sdcard_home, "field 'llSdCardHome' and method 'onClick'");
    target.llSdCardHome = Utils.castView(view, R.id.ll_sdcard_home, "field 'llSdCardHome'", LinearLayout.class);
    viewSdCardHome = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on the main
    // thread, so a quick double tap reaches onClick once; each listener passes the clicked view so
    // onClick can tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // scrollHome has no listener and so no private copy; unbind only clears it on the target.
    target.scrollHome = Utils.findRequiredViewAsType(source, R.id.scrollHome, "field 'scrollHome'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.ll_internal_home, "field 'llInternal' and method 'onClick'");
    target.llInternal = Utils.castView(view, R.id.ll_internal_home, "field 'llInternal'", LinearLayout.class);
    viewInternalHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The settings, store, cloud and PC transfer rows follow the same lookup, cast, store and
    // listen steps.
    view = Utils.findRequiredView(source, R.id.ll_setting_home, "field 'llSetting' and method 'onClick'");
    target.llSetting = Utils.castView(view, R.id.ll_setting_home, "field 'llSetting'", LinearLayout.class);
    viewSettingHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_store_home, "field 'llStoreHome' and method 'onClick'");
    target.llStoreHome = Utils.castView(view, R.id.ll_store_home, "field 'llStoreHome'", LinearLayout.class);
    viewStoreHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_clound_home, "field 'llCloud' and method 'onClick'");
    target.llCloud = Utils.castView(view, R.id.ll_clound_home, "field 'llCloud'", LinearLayout.class);
    viewCloudHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_pc_home, "field 'llPcTransfer' and method 'onClick'");
    target.llPcTransfer = Utils.castView(view, R.id.ll_pc_home, "field 'llPcTransfer'", LinearLayout.class);
    viewPcHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The category buttons from here through the recycle bin are assigned without a cast, so the
    // target fields accept a plain View.
    view = Utils.findRequiredView(source, R.id.btn_image_home, "field 'ivImage' and method 'onClick'");
    target.ivImage = view;
    viewImageHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_audio_home, "field 'ivAudio' and method 'onClick'");
    target.ivAudio = view;
    viewAudioHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_video_home, "field 'ivVideo' and method 'onClick'");
    target.ivVideo = view;
    viewVideoHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each button gets its own listener instance, but all of them forward to the same onClick.
    view = Utils.findRequiredView(source, R.id.btn_document_home, "field 'ivDocument' and method 'onClick'");
    target.ivDocument = view;
    viewDocumentHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_app_home, "field 'ivApp' and method 'onClick'");
    target.ivApp = view;
    viewAppHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_download_home, "field 'ivDownLoad' and method 'onClick'");
    target.ivDownLoad = view;
    viewDownloadHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_compress_home, "field 'ivCompress' and method 'onClick'");
    target.ivCompress = view;
    viewCompressHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_favorite_home, "field 'ivFavorites' and method 'onClick'");
    target.ivFavorites = view;
    viewFavoritesHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The recycle-bin button is the last category button; its private copy is cleared near the end
    // of unbind.
    view = Utils.findRequiredView(source, R.id.btn_recyclebin_home, "field 'ivRecycleBin' and method 'onClick'");
    target.ivRecycleBin = view;
    viewRecycleBinHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These count and storage labels are display-only: found by type, given no listener and not
    // tracked in private fields.
    target.tvSdCard = Utils.findRequiredViewAsType(source, R.id.tv_sdcard, "field 'tvSdCard'", TextView.class);
    target.tvInternal = Utils.findRequiredViewAsType(source, R.id.tv_internal_storage, "field 'tvInternal'", TextView.class);
    target.tvCountImage = Utils.findRequiredViewAsType(source, R.id.tv_count_image, "field 'tvCountImage'", TextView.class);
    target.tvCountAudio = Utils.findRequiredViewAsType(source, R.id.tv_count_audio, "field 'tvCountAudio'", TextView.class);
    target.tvCountVideo = Utils.findRequiredViewAsType(source, R.id.tv_count_video, "field 'tvCountVideo'", TextView.class);
    target.tvCountApp = Utils.findRequiredViewAsType(source, R.id.tv_count_app, "field 'tvCountApp'", TextView.class);
    target.tvCountCompress = Utils.findRequiredViewAsType(source, R.id.tv_count_compress, "field 'tvCountCompress'", TextView.class);
    target.tvCountFavorites = Utils.findRequiredViewAsType(source, R.id.tv_count_favorites, "field 'tvCountFavorites'", TextView.class);
    target.tvCountRecycleBin = Utils.findRequiredViewAsType(source, R.id.tv_count_recyclebin, "field 'tvCountRecycleBin'", TextView.class);
    target.tvCountDocument = Utils.findRequiredViewAsType(source, R.id.tv_count_document, "field 'tvCountDocument'", TextView.class);
    target.tvCountDownload = Utils.findRequiredViewAsType(source, R.id.tv_count_download, "field 'tvCountDownload'", TextView.class);
    // tvViewAll is both a TextView field on the target and a clickable view, so it goes through
    // the cast-and-listen steps like the layout rows.
    view = Utils.findRequiredView(source, R.id.tv_view_all, "field 'tvViewAll' and method 'onClick'");
    target.tvViewAll = Utils.castView(view, R.id.tv_view_all, "field 'tvViewAll'", TextView.class);
    viewAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound last; like the other labels, unbind only nulls it on the target.
    target.tvTotalFileRecent = Utils.findRequiredViewAsType(source, R.id.tv_total_file_recent, "field 'tvTotalFileRecent'", TextView.class);
  }

  /**
   * Copies target to a local first so the field can be nulled before the view fields are cleared,
   * which makes any later call fail at once.
   */
  @Override
  public void unbind() {
    HomeFragmentNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every target field drops the fragment's references to the old view tree.
    target.progressBarSdCard = null;
    target.progressBarInternal = null;
    target.rvRecentFile = null;
    target.llSdCardHome = null;
    target.scrollHome = null;
    target.llInternal = null;
    target.llSetting = null;
    target.llStoreHome = null;
    target.llCloud = null;
    target.llPcTransfer = null;
    target.ivImage = null;
    target.ivAudio = null;
    target.ivVideo = null;
    target.ivDocument = null;
    target.ivApp = null;
    target.ivDownLoad = null;
    target.ivCompress = null;
    target.ivFavorites = null;
    target.ivRecycleBin = null;
    target.tvSdCard = null;
    target.tvInternal = null;
    target.tvCountImage = null;
    target.tvCountAudio = null;
    target.tvCountVideo = null;
    target.tvCountApp = null;
    target.tvCountCompress = null;
    target.tvCountFavorites = null;
    target.tvCountRecycleBin = null;
    target.tvCountDocument = null;
    target.tvCountDownload = null;
    target.tvViewAll = null;
    target.tvTotalFileRecent = null;

    // Listeners are removed through the binding's own copies because the target's matching fields
    // were just set to null; otherwise the views would keep listeners that reference the fragment.
    viewSdCardHome.setOnClickListener(null);
    viewSdCardHome = null;
    viewInternalHome.setOnClickListener(null);
    viewInternalHome = null;
    viewSettingHome.setOnClickListener(null);
    viewSettingHome = null;
    viewStoreHome.setOnClickListener(null);
    viewStoreHome = null;
    viewCloudHome.setOnClickListener(null);
    viewCloudHome = null;
    viewPcHome.setOnClickListener(null);
    viewPcHome = null;
    viewImageHome.setOnClickListener(null);
    viewImageHome = null;
    viewAudioHome.setOnClickListener(null);
    viewAudioHome = null;
    viewVideoHome.setOnClickListener(null);
    viewVideoHome = null;
    viewDocumentHome.setOnClickListener(null);
    viewDocumentHome = null;
    viewAppHome.setOnClickListener(null);
    viewAppHome = null;
    viewDownloadHome.setOnClickListener(null);
    viewDownloadHome = null;
    viewCompressHome.setOnClickListener(null);
    viewCompressHome = null;
    viewFavoritesHome.setOnClickListener(null);
    viewFavoritesHome = null;
    viewRecycleBinHome.setOnClickListener(null);
    viewRecycleBinHome = null;
    // viewAll is detached last; after this the binding holds no views.
    viewAll.setOnClickListener(null);
    viewAll = null;
  }

  /**
   * Private copies of the sixteen clickable views, kept only so unbind can remove their listeners.
   */
  private View viewSdCardHome;

  private View viewInternalHome;

  private View viewSettingHome;

  private View viewStoreHome;

  private View viewCloudHome;

  private View viewPcHome;

  private View viewImageHome;

  private View viewAudioHome;

  private View viewVideoHome;

  private View viewDocumentHome;

  private View viewAppHome;

  private View viewDownloadHome;

  private View viewCompressHome;

  private View viewFavoritesHome;

  private View viewRecycleBinHome;

  /**
   * Holds the view-all label; unbind clears it together with the other copies.
   */
  private View viewAll;
}
