/*
 * Feeds a list of FileInfo to a ViewPager, building a new ImageFragment for each position. The
 * list is held by reference, so removeItem also removes the file from the caller's list.
 */
package com.app.resource.viewer.image;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
   private List<FileInfo> files;
  ImagePagerAdapter(FragmentManager fm, List<FileInfo> files) {
    super(fm);
    this.files = files;
  }
  /**
   * Returns null for any out-of-range position instead of throwing.
   */
  public FileInfo getFileInfo(int position){
    if(position >= 0 && position < files.size()){
      return files.get(position);
    }
    return null;
  }
  /**
   * Out-of-range positions are ignored; otherwise the shared list shrinks and the pager is told to
   * refresh.
   */
  void removeItem(int position){
    if(position >=0 && position < files.size()){
      files.remove(position);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    return files.size();
  }

  @Override
  public Fragment getItem(int i) {
    return ImageFragment.newInstance(files.get(i));
  }
}
