/*
 * Base dialog fragment that inflates a subclass layout once, binds optional ad containers and
 * hooks into the host LBaseSupportActivity, the BusUtils bus and network-status callbacks. Banner,
 * native and medium ads load into whichever containers exist, but only while the fragment is
 * resumed, not hidden and its menu shown; onResume, setMenuVisibility(true) and reconnects each
 * retry the load. When searchType is positive it adds a search menu whose queries are posted on
 * the "event_search" bus channel, on each keystroke for type 1 or on submit for type 2. Loading
 * and alert calls are forwarded to the host activity while the fragment is attached.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.google.android.utils.MyConstants;
import com.google.android.utils.R;
import com.google.android.utils.ads.AdsManager;
import com.google.android.utils.ads.FullAdListener;
import com.google.android.utils.bus.MessageEvent;
import com.google.android.utils.server.MySetting;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

@SuppressWarnings({"WeakerAccess"})
public abstract class LBaseDialogFragment extends DialogFragment implements BaseInterface, NetworkUtils.OnNetworkStatusChangedListener {
    // request code after which a full-screen ad is shown
    protected final int ADS_SW = 2807;
    @BindView(R.id.adView)
    protected ViewGroup adView;
    @BindView(R.id.nadView)
    protected ViewGroup nadView;
    @BindView(R.id.madView)
    protected ViewGroup madView;
    // Captured in onCreate; null when no arguments were set.
    protected Bundle fargs;
    // Weak so that this reference does not keep the activity alive; the cast in onAttach requires
    // the host to be an LBaseSupportActivity.
    protected WeakReference<LBaseSupportActivity> mActivity;
    // Created with the fragment and disposed in onDestroy; under RxJava rules anything added after
    // that is disposed at once.
    protected CompositeDisposable disposable;
    protected View rootView;
    private Unbinder mUnbinder;
    private Unbinder mFUnbinder;

    public LBaseDialogFragment() {
        disposable = new CompositeDisposable();
    }

    protected abstract int getContentViewId();

    protected abstract void initView(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A ClassCastException here means the host activity is not an LBaseSupportActivity.
        mActivity = new WeakReference<>((LBaseSupportActivity) getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fargs = getArguments();
        // Only subclasses with a positive search type receive the options menu callbacks.
        if (searchType() > 0) {
            setHasOptionsMenu(true);
        }
    }

    public int menuRes() {
        return R.menu.search;
    }

    protected int searchType() {
        return 0;
    }

    public void invalidateOptionMenu() {
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so only the first call inflates and
        // later calls reuse and rebind it.
        if (rootView == null) {
            rootView = inflater.inflate(getContentViewId(), container, false);
        }
        mUnbinder = ButterKnife.bind(this, rootView);
        // This binding looks up the ad containers as optional, so a layout without them leaves the
        // fields null instead of failing.
        mFUnbinder = new LBaseDialogFragment_ViewBinding(this, rootView);
        BusUtils.register(this);
        // initView runs after binding and bus registration, so subclasses can use bound views and
        // bus events there.
        initView(savedInstanceState);
        NetworkUtils.registerNetworkStatusChangedListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The network listener, both view bindings and all subscriptions are released here rather
        // than in onDestroyView.
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
        if (mUnbinder != null) mUnbinder.unbind();
        if (mFUnbinder != null) mFUnbinder.unbind();
        disposable.dispose();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            initBanner();
        }
    }

    @Override
    public void onDestroyView() {
        // Emptying the ad containers drops the loaded ad views before teardown; bus registration
        // ends with the view because onCreateView registers again.
        if (adView != null) adView.removeAllViews();
        if (nadView != null) nadView.removeAllViews();
        if (madView != null) madView.removeAllViews();
        super.onDestroyView();
        BusUtils.unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (searchType() > 0) {
            // A subclass returning 0 from menuRes skips inflation and relies on a menu_search item
            // already being in the menu.
            if (menuRes() != 0) {
                inflater.inflate(menuRes(), menu);
            }
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            if (searchItem != null) {
                final SearchView searchView = (SearchView) searchItem.getActionView();
                final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                searchAutoComplete.setDropDownBackgroundResource(R.color.white);
                searchAutoComplete.setDropDownAnchor(R.id.menu_search);
                searchAutoComplete.setThreshold(0);
                ArrayAdapter<String> autoSearch = new ArrayAdapter<>(mActivity.get(), android.R.layout.simple_list_item_1, MyConstants.getSuggestionList());
                searchAutoComplete.setAdapter(autoSearch);
                searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View view, int i, long l) {
                        String suggestion = (String) av.getItemAtPosition(i);
                        searchAutoComplete.setText(String.format("%s", suggestion));
                    }
                });

                searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // On collapse, a non-empty query is appended to the shared suggestion list
                        // and the adapter is refilled from it; repeated queries are added again.
                        if (!ObjectUtils.isEmpty(searchView.getQuery())) {
                            MyConstants.getSuggestionList().add(searchView.getQuery().toString());
                            ArrayAdapter<String> adapter = (ArrayAdapter<String>) searchAutoComplete.getAdapter();
                            adapter.clear();
                            adapter.addAll(MyConstants.getSuggestionList());
                        }
                        return true;
                    }
                });
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(final String query) {
                        // Type 2 posts only on submit; returning false lets the SearchView carry
                        // out its default submit action.
                        if (searchType() == 2) {
                            BusUtils.post("event_search", new MessageEvent(query, LBaseDialogFragment.this));
                        }
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String text) {
                        // Italic while empty, so the hint shows in italics and typed text shows in
                        // the normal style.
                        if (text.length() == 0) {
                            searchAutoComplete.setTypeface(null, Typeface.ITALIC);
                        } else {
                            searchAutoComplete.setTypeface(null, Typeface.NORMAL);
                        }
                        // Type 1 posts on every change, including the change to empty text when
                        // the query is cleared.
                        if (searchType() == 1) {
                            BusUtils.post("event_search", new MessageEvent(text, LBaseDialogFragment.this));
                        }
                        return true;
                    }
                });
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for ADS_SW, whatever its resultCode, triggers a full-screen ad, with the
        // loading overlay shown until the ad loads.
        if (requestCode == ADS_SW) {
            AdsManager.showFullAds(mActivity.get(), AdsManager.SWS, new FullAdListener() {
                @Override
                public void onAdCreate() {
                    showAdLoading();
                }

                @Override
                public void onAdLoaded() {
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void showLoading(String title) {
        // Forwarded only while attached, so calls made after detach are ignored.
        if (isAdded()) mActivity.get().showLoading(title);
    }

    @Override
    public void showLoading() {
        if (isAdded()) mActivity.get().showLoading();
    }

    @Override
    public void showAdLoading() {
        if (isAdded()) mActivity.get().showAdLoading();
    }

    @Override
    public void hideLoading() {
        if (isAdded()) mActivity.get().hideLoading();
    }

    @Override
    public void showAlertDialog(String message) {
        if (isAdded()) mActivity.get().showAlertDialog(message);
    }

    @Override
    public void hideAlertDialog() {
        if (isAdded()) mActivity.get().hideAlertDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        initBanner();
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType connectivityData) {
        // Reconnecting reruns initBanner, which applies the same visibility checks.
        initBanner();
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * this method will init the banner ads if the dialog is visible
     * a void initiate banner when dialog is not visible
     */
    public void initBanner() {
        // All three must hold: for example, a fragment that resumes while its menu is hidden loads
        // nothing until setMenuVisibility(true) is called.
        if (!isMenuVisible() || isHidden() || !isResumed()) return;
        if (adView != null) {
            // The banner and medium containers both use the b type setting, and the native
            // container uses n.
            AdsManager.loadBn(adView, MySetting.getSetting().ads.type.b, false);
        }
        if (nadView != null) {
            AdsManager.loadNaAds(nadView, MySetting.getSetting().ads.type.n);
        }
        if (madView != null) {
            AdsManager.loadMediumAds(madView, MySetting.getSetting().ads.type.b);
        }
    }

    @Override
    public boolean isShowing() {
        // Reports false when detached instead of asking the host.
        if (isAdded()) {
            return mActivity.get().isShowing();
        }
        return false;
    }
}
