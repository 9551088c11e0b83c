/*
 * Base fragment that inflates and binds its layout once, registers with the event bus and network
 * listener, and fills up to three ad containers while it is the shown, resumed page. It can also
 * add a search view that posts queries on the "event_search" bus channel. Subclasses supply the
 * layout id, view setup and search mode through overridable hooks. Loading and alert dialogs are
 * not drawn here but forwarded to the host activity held through a weak reference, so they work
 * only when that host is an LBaseSupportActivity.
 */
package com.google.android.utils.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.utils.MyConstants;
import com.google.android.utils.R;
import com.google.android.utils.ads.AdsManager;
import com.google.android.utils.ads.FullAdListener;
import com.google.android.utils.bus.MessageEvent;
import com.google.android.utils.server.MySetting;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

public abstract class LBaseFragment extends Fragment implements BaseInterface, NetworkUtils.OnNetworkStatusChangedListener, FullAdListener {
    /**
     * Request code checked in onActivityResult; a result carrying it triggers a full-screen ad
     * with this fragment as the listener.
     */
    protected final int ADS_SW = 2807;
    /**
     * Kept across view destruction, so a fragment returning from the back stack reuses the same
     * view tree instead of inflating again.
     */
    protected View rootView;
    protected ViewGroup adView;
    protected ViewGroup madView;
    protected ViewGroup nadView;
    private Unbinder mUnbinder, mFUnbinder;
    protected Bundle fargs;
    protected CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Set only in onAttach when the host is an LBaseSupportActivity; it stays null otherwise,
     * which turns every dialog forwarder below into a no-op.
     */
    protected WeakReference<LBaseSupportActivity> mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof LBaseSupportActivity) mActivity = new WeakReference<>((LBaseSupportActivity) getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fargs = getArguments();
        // A positive search type is what makes the framework call onCreateOptionsMenu here; with
        // the default 0 the fragment adds nothing to the menu.
        if (searchType() > 0) setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the first time. Later calls detach the cached view from its old parent
        // first, because a view can have one parent only and the container adds the returned view
        // again.
        if (rootView == null) rootView = inflater.inflate(getContentViewId(), container, false);
        else if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        // Binding runs on every onCreateView and the field holds the newest binder, which
        // onDestroy releases.
        mUnbinder = ButterKnife.bind(this, rootView);
        BusUtils.register(this);
        // Both initView overloads run, in this order, after binding, so subclass setup can use
        // bound fields; the ad containers are looked up afterwards.
        initView(savedInstanceState);
        initView(inflater, container, savedInstanceState);
        adView = rootView.findViewById(R.id.adView);
        madView = rootView.findViewById(R.id.madView);
        nadView = rootView.findViewById(R.id.nadView);
        // Unregistered in onDestroy, not onDestroyView, so reconnects can reach initBanner while
        // the view is gone; its isResumed check then stops any load.
        NetworkUtils.registerNetworkStatusChangedListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Containers are emptied before teardown but the fields keep their references, which
        // initBanner reuses.
        if (adView != null) adView.removeAllViews();
        if (nadView != null) nadView.removeAllViews();
        if (madView != null) madView.removeAllViews();
        super.onDestroyView();
        BusUtils.unregister(this);
    }

    /**
     * Search mode: 0 adds no search, 1 posts every text change, 2 posts only submitted queries.
     */
    protected int searchType() {
        return 0;
    }

    /**
     * Returning 0 keeps whatever menu_search item the menu already holds instead of inflating a
     * new one.
     */
    public int menuRes() {
        return R.menu.search;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (searchType() > 0) {
            if (menuRes() != 0) {
                // Removing first avoids a duplicate search item when the menu already contains
                // menu_search.
                menu.removeItem(R.id.menu_search);
                inflater.inflate(menuRes(), menu);
            }
            MenuItem item = menu.findItem(R.id.menu_search);
            if (item != null) {
                SearchView searchView = (SearchView) item.getActionView();
                final SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                searchAutoComplete.setDropDownBackgroundResource(R.color.white);
                searchAutoComplete.setDropDownAnchor(R.id.menu_search);
                searchAutoComplete.setThreshold(0);
                // The adapter is filled from the shared suggestion list.
                searchAutoComplete.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, MyConstants.getSuggestionList()));
                // Picking a suggestion only copies it into the box; it does not submit the query.
                searchAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
                    String queryString = (String) parent.getItemAtPosition(position);
                    searchAutoComplete.setText("" + queryString);
                });
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) { return true; }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // On collapse with a non-empty query, the query is appended to the shared
                        // list and the adapter rebuilt from it; no duplicate check runs, so
                        // searching "cats" twice lists it twice.
                        if (!ObjectUtils.isEmpty(searchView.getQuery())) {
                            MyConstants.getSuggestionList().add(searchView.getQuery().toString());
                            ArrayAdapter<String> adapter = (ArrayAdapter) searchAutoComplete.getAdapter();
                            adapter.clear();
                            adapter.addAll(MyConstants.getSuggestionList());
                        }
                        return true;
                    }
                });
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false lets SearchView run its own default submit handling
                        // after the event is posted.
                        if (searchType() == 2) BusUtils.post("event_search", new MessageEvent(query, LBaseFragment.this));
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Italic only while the box is empty, which is when the hint is shown.
                        if (newText.length() == 0) searchAutoComplete.setTypeface(null, Typeface.ITALIC);
                        else searchAutoComplete.setTypeface(null, Typeface.NORMAL);
                        // Mode 1 posts each change, including an empty string when the text is
                        // cleared.
                        if (searchType() == 1) BusUtils.post("event_search", new MessageEvent(newText, LBaseFragment.this));
                        return true;
                    }
                });
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume retries the ad load; initBanner decides whether this fragment is really on
        // screen.
        initBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
        if (mUnbinder != null) mUnbinder.unbind();
        if (mFUnbinder != null) mFUnbinder.unbind();
        disposable.dispose();
    }

    protected int getContentViewId() {return 0;}

    protected void initView(Bundle savedInstanceState) {}

    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {}

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Menu visibility is one of initBanner's conditions, so the load is retried the moment it
        // turns true.
        if (menuVisible) initBanner();
    }

    public void initBanner() {
        // Loads only when the view exists, the menu is visible, the fragment is not hidden and it
        // is resumed; onResume, setMenuVisibility and onConnected each retry when one of these
        // changes.
        if (rootView == null || !isMenuVisible() || isHidden() || !isResumed()) return;
        // Each container is looked up again while null, since a subclass may add it after
        // onCreateView.
        if (adView == null) adView = rootView.findViewById(R.id.adView);
        if (adView != null) AdsManager.loadBn(adView, MySetting.getSetting().ads.type.b, false);
        if (nadView == null) nadView = rootView.findViewById(R.id.nadView);
        if (nadView != null) AdsManager.loadNaAds(nadView, MySetting.getSetting().ads.type.n);
        if (madView == null) madView = rootView.findViewById(R.id.madView);
        // The medium container uses the same ads.type.b value as the banner.
        if (madView != null) AdsManager.loadMediumAds(madView, MySetting.getSetting().ads.type.b);
    }

    @Override
    public void onAdCreate() {
        showAdLoading();
    }

    @Override
    public void onAdLoaded() {
        hideLoading();
    }

    @Override
    public void showAlertDialog(String message) {
        // The dialogs belong to the host activity. Calls made while the fragment is not added, or
        // is hosted by another activity type, are dropped, and isShowing() then reports false.
        if (isAdded() && mActivity != null) mActivity.get().showAlertDialog(message);
    }

    @Override
    public void hideAlertDialog() {
        if (isAdded() && mActivity != null) mActivity.get().hideAlertDialog();
    }

    @Override
    public boolean isShowing() {
        if (isAdded() && mActivity != null) return mActivity.get().isShowing();
        return false;
    }

    @Override
    public void showLoading(String message) {
        if (isAdded() && mActivity != null) mActivity.get().showLoading(message);
    }

    @Override
    public void showLoading() {
        if (isAdded() && mActivity != null) mActivity.get().showLoading();
    }

    @Override
    public void hideLoading() {
        if (isAdded() && mActivity != null) mActivity.get().hideLoading();
    }

    @Override
    public void showAdLoading() {
        if (isAdded() && mActivity != null) mActivity.get().showAdLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADS_SW) AdsManager.showFullAds(getActivity(), AdsManager.SWS, this);
    }

    /**
     * Returns false by default, reporting the back press as not handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void invalidateOptionMenu() {}

    @Override
    public void onConnected(NetworkUtils.NetworkType network) {
        initBanner();
    }

    @Override
    public void onDisconnected() {}

    @Override
    public void onAdClosed(int code) {
        // A nonzero close code shows a short error toast; code 0 closes silently.
        if (code != 0) ToastUtils.showShort(R.string.abc_endless_error);
    }
}
