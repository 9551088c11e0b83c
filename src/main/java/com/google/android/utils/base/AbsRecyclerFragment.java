/*
 * Base list fragment that builds a FlexibleAdapter over mItems and puts it in a RecyclerView with
 * a linear layout and an item decoration. Fast scrolling, endless loading with a ProgressItem
 * footer and swipe-to-refresh are enabled only when the subclass implements the matching listener
 * interface. initView(Bundle) must run first, since it looks up the views and creates mAdapter.
 * The adapter reports item counts back through onUpdateEmptyView and onUpdateFilterView, which
 * show the empty view at or below isEmptyCount() items. onDestroyView unregisters the fragment
 * from the adapter.
 */
package com.google.android.utils.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.utils.MyUtils;
import com.google.android.utils.R;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.common.SmoothScrollStaggeredLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsRecyclerFragment extends LBaseFragment implements FlexibleAdapter.OnUpdateListener, FlexibleAdapter.OnFilterListener {
    /**
     * Used only by createNewStaggeredGridLayoutManager; the grid factory takes its column count as
     * an argument.
     */
    protected int mColumnCount = 2;
    protected View emptyView;
    protected ProgressBar progressBar;
    protected TextView emptyText;

    protected FlexibleAdapter<AbstractFlexibleItem> mAdapter;
    protected List<AbstractFlexibleItem> mItems = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected FastScroller fastScroller;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Makes the first onUpdateEmptyView call hide the empty view; that call clears the flag.
     */
    private boolean isFirst = true;

    /**
     * Looks up the views from the inflated layout. findViewById leaves a field null when its id is
     * not in that layout.
     */
    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        fastScroller = view.findViewById(R.id.fast_scroller);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        emptyView = view.findViewById(R.id.empty_view);
        emptyText = view.findViewById(R.id.empty_text);
        progressBar = view.findViewById(R.id.progressBar);
    }

    /**
     * Hook: true draws R.drawable.bg_divider between items, false draws a transparent divider.
     */
    protected boolean hasDivider() {
        return false;
    }

    /**
     * Hook: true turns on sticky headers, header elevation and header display at startup in
     * initView.
     */
    protected boolean isStickyHeader() {
        return true;
    }

    /**
     * Hook: item counts at or below this value count as empty. For example, with 1, a list holding
     * a single item shows the empty view.
     */
    protected int isEmptyCount() {
        return 0;
    }

    /**
     * Builds a grid that catches and prints any layout exception instead of throwing it. With 3
     * columns, a header row gets a span size of 3 and a normal item gets 1.
     */
    protected GridLayoutManager createNewGridLayoutManager(final int numberColumn) {

        final GridLayoutManager layoutManager = new SmoothScrollGridLayoutManager(mActivity.get(), numberColumn) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = mAdapter.getItemViewType(position);
                // progress, header and ad rows span the full width
                if (viewType == R.layout.progress_item || viewType == R.layout.item_header
                        || viewType == R.layout.item_ads) {
                    return numberColumn;
                }
                return 1;
            }
        });
        return layoutManager;
    }

    /**
     * This linear manager catches only IndexOutOfBoundsException during layout, while the grid
     * version catches any Exception.
     */
    protected LinearLayoutManager createNewLinearLayoutManager() {
        return new SmoothScrollLinearLayoutManager(mActivity.get()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    protected StaggeredGridLayoutManager createNewStaggeredGridLayoutManager() {
        return new SmoothScrollStaggeredLayoutManager(mActivity.get(), mColumnCount);
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_abstract;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView(rootView);

        // The adapter wraps the shared mItems list, with this fragment passed as its listener.
        mAdapter = new FlexibleAdapter<>(mItems, this);
        mAdapter.expandItemsAtStartUp();
        mAdapter.setAutoCollapseOnExpand(false);
        mAdapter.setAutoScrollOnExpand(true);
        // Integer.MAX_VALUE sets no practical limit on how many items are animated.
        mAdapter.setAnimateToLimit(Integer.MAX_VALUE);
        mAdapter.setNotifyMoveOfFilteredItems(false);
        mAdapter.setNotifyChangeOfUnfilteredItems(true);
        mAdapter.setAnimationOnForwardScrolling(true);
        mAdapter.setAnimationInterpolator(new DecelerateInterpolator());
        mAdapter.setAnimationOnReverseScrolling(false);

        mRecyclerView.setAdapter(mAdapter);

        // Linear layout by default; a subclass can set one of the factory managers on
        // mRecyclerView instead.
        mRecyclerView.setLayoutManager(createNewLinearLayoutManager());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        FlexibleItemDecoration itemDecoration = new FlexibleItemDecoration(mActivity.get());
        itemDecoration.withDivider(hasDivider() ? R.drawable.bg_divider : android.R.color.transparent, new Integer[0]);
        itemDecoration.withOffset(0);
        itemDecoration.withDrawOver(true);
        itemDecoration.withEdge(true);
        mRecyclerView.addItemDecoration(itemDecoration);


        // Each optional feature is keyed to an interface check, so a subclass opts in just by
        // implementing that interface.
        if (this instanceof FastScroller.OnScrollStateChangeListener) {
            fastScroller.addOnScrollStateChangeListener(((FastScroller.OnScrollStateChangeListener) this));
            mAdapter.setFastScroller(fastScroller);
        }

        if (isStickyHeader()) {
            mAdapter.setStickyHeaderElevation(5);
            mAdapter.setUnlinkAllItemsOnRemoveHeaders(true);
            mAdapter.setDisplayHeadersAtStartUp(true);
            mAdapter.setStickyHeaders(true);
        }

        if (this instanceof FlexibleAdapter.EndlessScrollListener) {
            mAdapter.setLoadingMoreAtStartUp(false);
            // A page size and target count of zero set no limit on endless loading. A threshold of
            // 3 starts the next load when the list is within three items of its end.
            mAdapter.setEndlessPageSize(0);
            mAdapter.setEndlessTargetCount(0);
            mAdapter.setEndlessScrollThreshold(3);
            mAdapter.setEndlessScrollListener((FlexibleAdapter.EndlessScrollListener) this, new ProgressItem());
            mAdapter.setTopEndless(false);
        }

        if (this instanceof SwipeRefreshLayout.OnRefreshListener) {
            mSwipeRefreshLayout.setEnabled(true);
            // Distance in pixels the user must pull before a refresh starts.
            mSwipeRefreshLayout.setDistanceToTriggerSync(390);
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
            mSwipeRefreshLayout.setOnRefreshListener(((SwipeRefreshLayout.OnRefreshListener) this));
        }

        mAdapter.addListener(this);
    }

    /**
     * Hides the empty view while loading; does nothing if the layout has no progress bar.
     */
    protected void showProgress() {
        if (progressBar != null) {
            MyUtils.hideView(emptyView);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also stops the swipe spinner, so one call ends both an initial load and a refresh.
     */
    protected void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with mAdapter.addListener(this) at the end of initView.
        mAdapter.removeListener(this);
    }

    /**
     * Shows the empty view and calls initBanner only after the first update, when size is at or
     * below isEmptyCount() and the progress bar is not visible. For example, with a threshold of
     * 0, a later update with size 0 shows the view, but an update while loading hides it. Any
     * exception is printed and ignored.
     */
    @Override
    public void onUpdateEmptyView(int size) {
        try {
            if (size <= isEmptyCount() && !isFirst && progressBar.getVisibility() != View.VISIBLE) {
                fastScroller.showScrollbar();
                MyUtils.showView(emptyView);
                initBanner();
            } else {
                isFirst = false;
                fastScroller.hideScrollbar();
                MyUtils.hideView(emptyView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filter results skip the isFirst and progress-bar checks used for the empty view.
     */
    @Override
    public void onUpdateFilterView(int size) {
        if (size > isEmptyCount()) {
            MyUtils.hideView(emptyView);
        } else {
            MyUtils.showView(emptyView);
            initBanner();
        }
    }

    /**
     * Disables the menu item for 1000 ms, so it cannot be tapped again within that time.
     */
    public void showNewLayoutInfo(final MenuItem item) {
        item.setEnabled(false);
        mRecyclerView.postDelayed(() -> {
            item.setEnabled(true);
        }, 1000L);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public TextView getEmptyText() {
        return emptyText;
    }

}
