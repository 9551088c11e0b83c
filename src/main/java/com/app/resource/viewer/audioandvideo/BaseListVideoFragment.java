/*
 * Redraws a subclass's RecyclerView adapter whenever the event bus posts a play-state, queue or
 * song change. It is registered on the bus from onCreate to onDestroy, so the tagged handlers only
 * receive posts in that span.
 */
package com.app.resource.viewer.audioandvideo;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BusUtils;
import com.google.android.utils.base.LBaseFragment;

public class BaseListVideoFragment<T extends RecyclerView.Adapter> extends LBaseFragment {
    protected T adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusUtils.unregister(this);
    }

    @BusUtils.Bus(tag = "onPlayStateChanged")
    public void onPlayStateChanged() {
        // Subclasses assign adapter; until they do, each handler ignores the event.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @BusUtils.Bus(tag = "onQueueChanged")
    public void onQueueChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @BusUtils.Bus(tag = "onSongChanged")
    public void onSongChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
