package com.google.android.utils.base;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public abstract class AbsApiRecyclerFragment extends AbsRecyclerFragment implements FlexibleAdapter.OnItemClickListener,
        FastScroller.OnScrollStateChangeListener, FlexibleAdapter.EndlessScrollListener, SwipeRefreshLayout.OnRefreshListener {
    protected String TAG = AbsApiRecyclerFragment.class.getName();

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The first load starts as soon as the views exist; type 0 marks it as the initial load.
        getData(0);
    }

    @Override
    public void noMoreLoad(int newItemsSize) {

    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // When mAdapter.hasFilter() is true the adapter gets a null list and no request is made. Otherwise
        // only a positive lastPosition requests another page, as type 2.
        if (mAdapter.hasFilter()) {
            mAdapter.onLoadMoreComplete((List) null);
        } else if (lastPosition > 0)
            getData(2);
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        return false;
    }

    // type: 0 = initial load, 1 = refresh, 2 = load more
    protected abstract void getData(int type);

    @Override
    public void onFastScrollerStateChange(boolean scrolling) {
    }
}
