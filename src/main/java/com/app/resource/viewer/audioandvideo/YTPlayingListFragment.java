/*
 * Fragment that shows the PlaybackManager queue in a RecyclerView, marks the current item and
 * scrolls it into view. refreshPlayingList copies the queue into playingFiles, builds the adapter
 * on first use and otherwise only updates the playing marker. It runs from onViewCreated,
 * onQueueChanged and onSongChanged, while play-state bus events only update the marker and redraw.
 * The back button, wired by the generated binding, goes to the host activity's back handling.
 */
package com.app.resource.viewer.audioandvideo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.app.resource.adapters.YTPlayingListItemAdapter;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class YTPlayingListFragment extends BaseListVideoFragment<YTPlayingListItemAdapter> {
    @BindView(R.id.rv_playing_songs)
    RecyclerView rvPlayingSongs;

    private Unbinder unbinder;
    /**
     * The adapter is given this same list; refreshPlayingList clears and refills it in place so
     * the adapter keeps seeing current items.
     */
    private List<FileInfo> playingFiles = new ArrayList<>();
    private Context context;

    public static YTPlayingListFragment newInstance() {
        Bundle args = new Bundle();
        YTPlayingListFragment fragment = new YTPlayingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshPlayingList() {
        // An empty queue leaves the list, adapter and scroll untouched, so the last shown items
        // remain.
        if (!PlaybackManager.getQueueItems().isEmpty()) {
            playingFiles.clear();
            playingFiles.addAll(PlaybackManager
                    .getPlayingQueue().getItems());
            if (adapter == null) {
                adapter = new YTPlayingListItemAdapter(getContext(), playingFiles, (view, position) -> {
                    // Checked against the local copy, so a tap on a row past the end is ignored.
                    if (playingFiles != null && playingFiles.size() > position && position >= 0) {
                        PlaybackManager
                                .playAt(position,playingFiles.get(position));
                    }
                });
                // Uses the context captured in onCreate.
                rvPlayingSongs.setLayoutManager(new LinearLayoutManager(context));
                rvPlayingSongs.setAdapter(adapter);
                ((YTPlayingListItemAdapter) adapter).setPlaying(PlaybackManager.getCurrentPosition(),
                        PlaybackManager.getPlayState());

            } else {
                ((YTPlayingListItemAdapter) adapter).setPlaying(PlaybackManager.getCurrentPosition(),
                        PlaybackManager.getPlayState());
            }
            LinearLayoutManager lm = (LinearLayoutManager) rvPlayingSongs.getLayoutManager();
            int position = PlaybackManager.getCurrentPosition();
            // Scrolls only when state is 0 and the current item is not well inside the visible
            // range. Example: with rows 3 to 8 visible and current 8, 8 < 9 scrolls item 8 to the
            // top; current 5 stays put.
            if (PlaybackManager
                    .getState() == 0 &&
                    (lm.findLastVisibleItemPosition() < (position + 1) ||
                            lm.findFirstVisibleItemPosition() > (position - 1))) {
                lm.scrollToPositionWithOffset(position, 0);
            }
            // Keep the current item in view when the list height changes moderately
            rvPlayingSongs.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // Example: bottom moving from 1000 to 880 gives yDiff 120, inside the 50 to 200
                // window, so the current item is pinned to the top; a 300 or 30 pixel change is
                // ignored, as is current position 0.
                int yDiff = oldBottom - bottom;
                if (Math.abs(yDiff) > 50 && Math.abs(yDiff) < 200) {
                    if (PlaybackManager
                            .getCurrentPosition() > 0) {
                        LinearLayoutManager llm = (LinearLayoutManager) rvPlayingSongs.getLayoutManager();
                        llm.scrollToPositionWithOffset(PlaybackManager
                                .getCurrentPosition(), 0);
                    }
                }
            });

        }
    }

    @OnClick
    public void OnClick(View view) {
        mActivity.get().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing_songs, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bindings so rvPlayingSongs is null after the view is gone; a refresh needs a
        // new view.
        unbinder.unbind();
    }


    @com.blankj.utilcode.util.BusUtils.Bus(tag = "onPlayStateChanged")
    public void onMessageEvent() {
        if (adapter != null) {
            ((YTPlayingListItemAdapter) adapter).setPlaying(PlaybackManager.getCurrentPosition(), PlaybackManager.getPlayState());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQueueChanged() {
        refreshPlayingList();
        if (adapter != null) {
            ((YTPlayingListItemAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void onSongChanged() {
        refreshPlayingList();
        if (adapter != null) {
            ((YTPlayingListItemAdapter) adapter).notifyDataSetChanged();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshPlayingList();
    }
}
