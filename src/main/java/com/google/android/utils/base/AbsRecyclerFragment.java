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
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.common.SmoothScrollStaggeredLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list fragment. Fast scrolling, endless loading and pull-to-refresh are wired only when the
 * subclass implements the matching interface.
 */
public abstract class AbsRecyclerFragment extends LBaseFragment implements d.a.a.b_2.u, d.a.a.b_2.o {
    /**
     * Read only by the staggered grid manager.
     */
    protected int mColumnCount = 2;
    protected View emptyView;
    protected ProgressBar progressBar;
    protected TextView emptyText;

    protected d.a.a.b_2<d.a.a.k.a_2> mAdapter;
    protected List<d.a.a.k.a_2> mItems = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected FastScroller fastScroller;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean isFirst = true;

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        fastScroller = (FastScroller) view.findViewById(R.id.fast_scroller);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        emptyView = view.findViewById(R.id.empty_view);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    protected boolean hasDivider() {
        return false;
    }

    protected boolean isStickyHeader() {
        return true;
    }

    /**
     * Lists with this many items or fewer count as empty. Override this when some rows are always
     * present.
     */
    protected int isEmptyCount() {
        return 0;
    }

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
                // View types are layout resource ids. Progress, header and ad rows take all
                // numberColumn spans; everything else takes one.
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

        mAdapter = new d.a.a.b_2<>(mItems, this);
        mAdapter.m();
        mAdapter.d(false);
        mAdapter.e(true);
        mAdapter.q(Integer.MAX_VALUE);
        mAdapter.i(false);
        mAdapter.h(true);
        mAdapter.a(true);
        mAdapter.a(new DecelerateInterpolator());
        mAdapter.b(false);

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager(createNewLinearLayoutManager());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        eu.davidea.flexibleadapter.common.a_2 itemDecoration = new eu.davidea.flexibleadapter.common.a_2(mActivity.get());
        itemDecoration.a(hasDivider() ? R.drawable.bg_divider : android.R.color.transparent, new Integer[0]);
        itemDecoration.a(0);
        itemDecoration.b(true);
        itemDecoration.c(true);
        mRecyclerView.addItemDecoration(itemDecoration);


        // Each feature block below depends on this fragment implementing the matching interface.
        if (this instanceof FastScroller.OnScrollStateChangeListener) {
            fastScroller.a(((FastScroller.OnScrollStateChangeListener) this));
            mAdapter.a(fastScroller);
        }

        if (isStickyHeader()) {
            mAdapter.u(5);
            mAdapter.l(true);
            mAdapter.f(true);
            mAdapter.j(true);
        }

        if (this instanceof d.a.a.b_2.i_2) {
            mAdapter.g(false);
            mAdapter.r(0);
            mAdapter.t(0);
            mAdapter.s(3);
            // ProgressItem is the row shown at the bottom while more items load.
            mAdapter.a((d.a.a.b_2.i_2) this, new ProgressItem());
            mAdapter.k(false);
        }

        if (this instanceof SwipeRefreshLayout.OnRefreshListener) {
            mSwipeRefreshLayout.setEnabled(true);
            // setDistanceToTriggerSync takes pixels, so the pull needed is 390 px regardless of
            // screen density.
            mSwipeRefreshLayout.setDistanceToTriggerSync(390);
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
            mSwipeRefreshLayout.setOnRefreshListener(((SwipeRefreshLayout.OnRefreshListener) this));
        }

        mAdapter.a(this);
    }

    protected void showProgress() {
        if (progressBar != null) {
            MyUtils.hideView(emptyView);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.b()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with mAdapter.a(this) at the end of initView.
        mAdapter.b(this);
    }

    @Override
    public void onUpdateEmptyView(int size) {
        try {
            // The first update always takes the else branch and clears isFirst, so the empty view
            // never shows on the first update. It also stays hidden while the progress bar is
            // visible.
            if (size <= isEmptyCount() && !isFirst && progressBar.getVisibility() != View.VISIBLE) {
                fastScroller.e();
                MyUtils.showView(emptyView);
                initBanner();
            } else {
                isFirst = false;
                fastScroller.b();
                MyUtils.hideView(emptyView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdateFilterView(int size) {
        // Uses the same empty threshold as onUpdateEmptyView, but without the first-call or
        // progress checks.
        if (size > isEmptyCount()) {
            MyUtils.hideView(emptyView);
        } else {
            MyUtils.showView(emptyView);
            initBanner();
        }
    }

    public void showNewLayoutInfo(final MenuItem item) {
        // The item is disabled for 1000 ms, which blocks repeated taps while the layout changes.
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
