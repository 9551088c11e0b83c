/*
 * Full-screen image pager over the pending file list in FileInfoHolder, opened at the "position"
 * extra. The toolbar shows "n/total" and the file name and hides itself 10 seconds after being
 * shown, tracked by slideshowState and a main-thread Handler. Menu items open the more-options
 * menu or the delete dialog for the current image. While started it listens for
 * "REFRESH_DATA_FRAGMENT" and drops the current page, finishing when none are left. On each page
 * change it asks the two neighbour pages to reset their zoom.
 */
package com.app.resource.viewer.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.cloud.FileActionDialogs;
import app.cloud.MediaFileMenu;
import app.data.BookMarkRepository;
import app.cloud.util.FileUtils2;
import app.cache.store.FileInfoHolder;

import butterknife.BindView;

import com.app.resource.activities.base.BaseActivity;
import com.app.resource.activities.main.FileOperationListener;
import com.app.resource.activities.main.Reloadable;
import com.app.resource.models.actionfile.FileInfo;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.R;

import java.util.Collections;
import java.util.List;

public class ImageViewerActivity extends BaseActivity implements FileOperationListener,Reloadable {
  @BindView(R.id.image_viewpager)
  ImageViewPager viewPager;
  @BindView(R.id.tool_bar)
  Toolbar toolbar;
  ImagePagerAdapter pagerAdapter;
  ActionBar actionBar;
  MediaFileMenu moreMenuHelper;
  List<FileInfo> fileList;

  BookMarkRepository bookMarkRepository;
  FileActionDialogs fileOptions;
  @Override
  protected int getContentViewId() {
    return R.layout.activity_image_viewer;
  }

  @Override
  public void reload() {

  }


  private int slideshowState = 0; // 0 = action bar shown, 1 = hide scheduled, 2 = hidden
  /**
   * Also run directly by toggleActionBar for an immediate hide; either way the state ends at 2.
   */
  private Runnable hideActionBarRunnable = new Runnable() {
    @Override
    public void run() {
      actionBar.hide();
      slideshowState = 2;
    }
  };
  private Handler handler;
  /**
   * Acts only from the hidden state and does not start a new timer; the next showPage schedules
   * one.
   */
  private void showActionBar() {
    if (slideshowState == 2) {
      slideshowState = 0;
      actionBar.show();
    }
  }
  /**
   * Works only from state 0, so repeated page changes never stack more than one pending hide.
   */
  private void scheduleAutoHide() {
    if (slideshowState == 0) {
      slideshowState = 1;
      handler.postDelayed(hideActionBarRunnable, 10000);
    }
  }
  /**
   * Example: position 2 of five files gives title "3/5"; a position at or past the size leaves the
   * bar unchanged.
   */
  private void showPage(int position) {
    if(fileList != null && fileList.size() > position){
      actionBar.setTitle((position+1)+"/"+fileList.size());
      actionBar.setSubtitle(fileList.get(position).getName());
      scheduleAutoHide();
    }

  }

  /**
   * Only removes the pending hide; slideshowState is left as it is.
   */
  public void cancelAutoHide() {

    if (slideshowState == 1) handler.removeCallbacks(hideActionBarRunnable);
  }

  public void toggleActionBar() {
    if (slideshowState == 2) {
      showActionBar();
    } else {
      hideActionBarRunnable.run();
      cancelAutoHide();
    }
  }

  @Override
  public boolean isBookMarked(FileInfo fileInfo) {
    return bookMarkRepository.isBookMarked(fileInfo.getPath());
  }

  @Override
  public void onShowProperties(FileInfo fileInfo) {
    fileOptions.showFileProperties(fileInfo,"image",this);
  }

  @Override
  public void onShare(FileInfo fileInfo) {
    FileUtils2.shareFile(this,fileInfo.path);
  }


  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    bookMarkRepository = new BookMarkRepository(this);
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    if(actionBar != null){
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // Created on the main thread, so the hide runnable runs there too.
    handler = new Handler();
    // The same list object goes to the adapter, so its removals change fileList too. It is cleared
    // in onDestroy once the screen finishes, so a rotated screen keeps it.
    fileList = FileInfoHolder.getPendingFiles();
    int position = 0;
    if(getIntent().getExtras() != null){
       position = getIntent().getExtras().getInt("position",0);
    }
    showPage(position);
    scheduleAutoHide();
    pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(),fileList);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(position);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {
        // Pages on both sides get a reset broadcast; only their fragments that are resumed are
        // registered to receive it.
        if(i > 0){
          Intent intent = new Intent("reset_image");
          intent.putExtra("reset_file_info",fileList.get(i - 1));
          intent.setPackage(getPackageName());
          sendBroadcast(intent);
        }
        if(i<fileList.size()-1){
          Intent intent = new Intent("reset_image");
          intent.putExtra("reset_file_info",fileList.get(i + 1));
          intent.setPackage(getPackageName());
          sendBroadcast(intent);
        }
        showPage(i);
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
    moreMenuHelper = new MediaFileMenu(this,this);
    fileOptions = new FileActionDialogs(this);
  }

  @Override
  public void onBookMark(FileInfo fileInfo) {
    bookMarkRepository.addBookMark(fileInfo);
  }

  @Override
  public void onUnBookMark(FileInfo fileInfo) {
    bookMarkRepository.removeBookMarks(Collections.singletonList(fileInfo));
  }

  public void showFileOptions(FileInfo fileInfo){
    // Opens the delete dialog for just this one file.
    fileOptions.showDeleteDialog(this, Collections.singletonList(fileInfo));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_file_media_compact, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    cancelAutoHide();
    if (isFinishing())
      FileInfoHolder.clearPendingFiles();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()){
      case android.R.id.home:
        // Writes this preference flag before closing the screen.
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED",true);
        finish();
        break;
      case R.id.more_selected:
        // getFileInfo returns null if the current index is out of range.
        moreMenuHelper.showForMedia(findViewById(R.id.more_selected),pagerAdapter.getFileInfo(viewPager.getCurrentItem()));
        break;
      case R.id.action_delete:
        showFileOptions(pagerAdapter.getFileInfo(viewPager.getCurrentItem()));
        break;
    }
    return super.onOptionsItemSelected(item);
  }
  /**
   * Example: with 3 files on the last page (index 2), removal leaves 2, which equals the old
   * index, so the pager moves to 1; removing the only file finishes the screen.
   */
  private BroadcastReceiver fileChangeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      int currentPosition = viewPager.getCurrentItem();
      pagerAdapter.removeItem(currentPosition);
      if(pagerAdapter.getCount() == 0){
        finish();
      }else {
        if (currentPosition == pagerAdapter.getCount()) {
          viewPager.setCurrentItem(currentPosition - 1);
        }
        showPage(viewPager.getCurrentItem());
      }

    }
  };

  @Override
  protected void onStart() {
    super.onStart();
    // Registered here and unregistered in onStop, so refresh broadcasts are handled only while the
    // screen is started.
    this.registerReceiver(fileChangeReceiver,
        new IntentFilter("REFRESH_DATA_FRAGMENT"), Context.RECEIVER_NOT_EXPORTED);
  }

  @Override
  protected void onStop() {
    super.onStop();
    unregisterReceiver(fileChangeReceiver);
  }

}
