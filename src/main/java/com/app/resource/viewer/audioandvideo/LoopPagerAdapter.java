/*
 * Feeds a ViewPager with one player fragment page per entry in the PlaybackManager playing queue,
 * and can repeat the queue so paging feels endless. With looping on, getCount reports the queue
 * size times twice loopMultiplier. setLooping and selectPosition then jump to the copy of the
 * current index that sits loopMultiplier queues in, so the user can swipe far either way. Every
 * page counts as changed on each notifyDataSetChanged.
 */
package com.app.resource.viewer.audioandvideo;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopPagerAdapter extends FragmentStatePagerAdapter {

    private boolean loopEnabled = false;
    /**
     * Set to true whenever looping is toggled; only a caller using setDataChanged clears it again.
     */
    private boolean dataChanged = false;

    // Multiplier that makes looping feel almost infinite.
    public static int loopMultiplier = 1000;

    public LoopPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setLooping(ViewPager pager, boolean loop) {
        if (loopEnabled != loop) {
            loopEnabled = loop;
            dataChanged = true;
            notifyDataSetChanged();
        }
        // Runs even when the flag did not change. Example: queue of 5, current index 2, looping on
        // gives 2 + 5*1000 = 5002, the middle of 10000 pages; looping off gives 2.
        pager.setCurrentItem(PlaybackManager.getCurrentPosition() + PlaybackManager.getPlayingQueue().size() * (loop ? loopMultiplier : 0), false);
    }

    @Override
    public int getItemPosition(Object object) {
        // Always recreate pages
        return POSITION_NONE;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public int getCount() {
        // The multiplier is doubled so the start page at size*loopMultiplier has as many pages
        // after it as before it.
        return PlaybackManager.getPlayingQueue().size() * (loopEnabled ? loopMultiplier * 2 : 1);
    }

    @Override
    public Fragment getItem(int pos) {
        // The position is ignored, so every page is the same kind of argument-less player
        // fragment.
        return YTPlayingPlayerFragment.newInstance();
    }

    @Override
    public Parcelable saveState() {
        // The parent bundle is kept, but its "states" entry is overwritten with null so saved page
        // states are not carried; a null bundle is returned unchanged.
        Bundle state = (Bundle) super.saveState();
        // Do not store fragment
        if (state != null)
            state.putParcelableArray("states", null);
        return state;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public void selectPosition(ViewPager pager, int position) {
        // The position is folded into the queue range, then shifted into the middle copy. Example:
        // queue 5, position 12, looping on: 12 % 5 = 2, plus 5000 = 5002.
        pager.setCurrentItem(position % getRealCount() + PlaybackManager.getPlayingQueue().size() * (loopEnabled ? loopMultiplier : 0), false);
    }

    public int getRealCount() {
        return PlaybackManager.getPlayingQueue().size();
    }
}
