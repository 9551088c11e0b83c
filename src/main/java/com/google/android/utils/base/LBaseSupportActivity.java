/*
 * Base activity that applies the saved locale and, optionally, a theme before content is created,
 * binds views, and registers for bus events and network changes; onDestroy undoes each of these.
 * It fills up to three ad containers whenever it is in the foreground and, for non-premium users,
 * collapses the banner while the soft keyboard is open. One reusable bottom dialog serves both
 * loading messages and the ad loading indicator, and a separate reusable dialog shows alerts;
 * LBaseFragment forwards its dialog calls to these. Purchase handling goes to a PremiumManager
 * created in onCreate and driven from onResume, onActivityResult and onDestroy.
 */
package com.google.android.utils.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.google.android.utils.R;
import com.google.android.utils.ads.AdsManager;
import com.google.android.utils.ads.FullAdListener;
import com.google.android.utils.iap.PremiumManager;
import com.google.android.utils.language.LBaseApplication;
import com.google.android.utils.language.LocaleManager;
import com.google.android.utils.server.MySetting;
import com.google.android.utils.theme.ThemeManager;

import io.reactivex.disposables.CompositeDisposable;

public abstract class LBaseSupportActivity extends AppCompatActivity implements BaseInterface, NetworkUtils.OnNetworkStatusChangedListener, FullAdListener {
    /**
     * Request code checked in onActivityResult; a result carrying it triggers a full-screen ad.
     */
    protected static final int ADS_SW = 28;
    @Nullable
    @BindView(R.id.adView)
    protected ViewGroup adView;
    @Nullable
    @BindView(R.id.madView)
    protected ViewGroup madView;
    @Nullable
    @BindView(R.id.nadView)
    protected ViewGroup nadView;
    private Unbinder mUnbinder;
    protected PremiumManager premiumManager;
    protected CompositeDisposable disposable = new CompositeDisposable();
    /**
     * True between onResume and onPause; initBanner loads nothing while it is false.
     */
    public boolean isVisible = false;
    /**
     * Single dialog shared by showLoading and showAdLoading; each call swaps its content view.
     */
    private AlertDialog mDialogAd = null;
    private MaterialDialog mAlertDialog;

    @Override
    protected void attachBaseContext(Context base) { super.attachBaseContext(LocaleManager.setLocale(base)); }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Takes every field from the base context's current configuration and keeps only the
        // incoming uiMode, so only the UI mode is overridden while locale and other settings
        // follow the base context.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Runs before super.onCreate so the theme is set before any view is inflated; a subclass
     * returning false skips all of onCreate below.
     */
    protected boolean onPreCreate(Bundle savedInstanceState) {
        if (overrideTheme()) setTheme(ThemeManager.getTheme(this));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (onPreCreate(savedInstanceState)) {
            super.onCreate(savedInstanceState);
            // A View from getContentView wins over a layout id; with neither, no content is set
            // and the lookups below find nothing.
            if (getContentView() != null) setContentView(getContentView());
            else if (getContentViewId() > 0) setContentView(getContentViewId());
            mUnbinder = ButterKnife.bind(this);
            BusUtils.register(this);
            initView(savedInstanceState);
            adView = findViewById(R.id.adView);
            madView = findViewById(R.id.madView);
            nadView = findViewById(R.id.nadView);
            premiumManager = new PremiumManager(this);
            NetworkUtils.registerNetworkStatusChangedListener(this);
            detectKeyboard();
        }
    }

    /**
     * Premium checks run only when the Application is an LBaseApplication that enables them.
     */
    private boolean isCheckPremium() {
        Application application = getApplication();
        if (application instanceof LBaseApplication)
            return ((LBaseApplication) application).isCheckPremium();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        initBanner();
        if (premiumManager != null && isCheckPremium()) premiumManager.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The ad is shown first; super.onActivityResult then runs only when the premium manager
        // exists and reports it can handle this result.
        if (requestCode == ADS_SW) AdsManager.showFullAds(this, AdsManager.SWS, this);
        if (premiumManager != null && premiumManager.canHandleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each fragment of the support manager receives the result directly; getFragments lists
        // only fragments added to this manager, not their children.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
        if (adView != null) adView.removeAllViews();
        if (nadView != null) nadView.removeAllViews();
        if (madView != null) madView.removeAllViews();
        if (mUnbinder != null) mUnbinder.unbind();
        disposable.dispose();
        if (premiumManager != null) premiumManager.onDestroy();
        // Dismissed here so the dialog does not outlive the window, and nulled so a later show
        // builds a fresh one.
        if (mDialogAd != null) {
            if (mDialogAd.isShowing()) mDialogAd.dismiss();
            mDialogAd = null;
        }
        super.onDestroy();
        BusUtils.unregister(this);
    }

    protected void detectKeyboard() {
        // For non-premium users only, a positive height difference (keyboard open) sets the banner
        // height to 0 and any other value restores WRAP_CONTENT.
        if (!PremiumManager.isPremiumVersion())
            KeyboardUtils.registerSoftInputChangedListener(this, height_diff -> {
                if (adView != null){
                    if (height_diff > 0) setHeightForView(adView, 0);
                    else setHeightForView(adView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
    }

    /**
     * Sets the layout height directly; callers pass 0 or WRAP_CONTENT, and the view must already
     * have layout params.
     */
    private void setHeightForView(View adview, int height_diff) {
        if (adview == null) return;
        android.view.ViewGroup.LayoutParams params = adview.getLayoutParams();
        params.height = height_diff;
        adview.setLayoutParams(params);
    }

    protected View getContentView() {
        return null;
    }

    protected int getContentViewId() {
        return 0;
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected boolean overrideTheme() {
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies LocaleManager's locale to this activity again after every configuration change.
        LocaleManager.setLocale(this);
    }

    public PremiumManager getPremium() {
        return premiumManager;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Elapsed realtime in ms of the last accepted click
     */
    private long mLastClickTime = 0;

    public boolean isAvailableClick() {
        // A click within 300 ms of the last accepted one is rejected without moving the timestamp:
        // clicks at 0, 200 and 350 ms give accepted, rejected (200 < 300), accepted (350 ≥ 300).
        if (SystemClock.elapsedRealtime() - mLastClickTime < 300L) return false;
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    // Swallow the release of the menu key so it does not open the options menu
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Only the release is swallowed; the menu key's down event is dispatched as usual.
        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // A finger-down outside the focused EditText's visible rectangle clears its focus and
            // hides the keyboard; the event is still dispatched normally afterwards.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void showAdLoading() {
        hideLoading();
        if (isFinishing()) return;
        // Cancels the auto-hide left by an earlier call so the timeout restarts; after
        // AdsManager.MAX_TIME hideAds dismisses the dialog even without onAdLoaded.
        AdsManager.handler.removeCallbacks(hideAds);
        if (mDialogAd == null)
            mDialogAd = new AlertDialog.Builder(this).setCancelable(false).create();
        mDialogAd.show();
        Window window = mDialogAd.getWindow();
        // The window content is replaced after show(), once the dialog has set up its own, so this
        // layout is what appears.
        window.setContentView(R.layout.layout_ad_dialog);
        window.setBackgroundDrawableResource(R.drawable.bg_dialog_ad);
        WindowManager.LayoutParams params = window.getAttributes();
        // Pinned to the bottom and lifted 100 px from it, with dimming removed so the screen
        // behind stays undimmed.
        params.gravity = Gravity.BOTTOM;
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.y = 100;
        window.setAttributes(params);
        LinearLayout dialogContainer = window.findViewById(R.id.container);
        // Once the container is laid out, the window shrinks to its measured width; the listener
        // removes itself so this runs once per show.
        dialogContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = dialogContainer.getWidth();
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        AdsManager.handler.postDelayed(hideAds, AdsManager.MAX_TIME);
    }

    /**
     * Held in a field so removeCallbacks gets the same Runnable instance that postDelayed queued.
     */
    private Runnable hideAds = this::hideLoading;

    /**
     * Same shared dialog as the ad indicator but with the loading layout, default gravity, the
     * given message and no auto-hide timeout.
     */
    @Override
    public void showLoading(String message) {
        hideLoading();
        if (isFinishing()) return;
        if (mDialogAd == null) mDialogAd = new AlertDialog.Builder(this).setCancelable(false).create();
        mDialogAd.show();
        Window window = mDialogAd.getWindow();
        window.setContentView(R.layout.layout_loading_dialog);
        window.setBackgroundDrawableResource(R.drawable.bg_dialog_ad);
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        TextView tvTitle = window.findViewById(R.id.tv_message);
        tvTitle.setText(message);
        LinearLayout dialogContainer = window.findViewById(R.id.container);
        dialogContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = dialogContainer.getWidth();
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Same as showLoading(String) except tv_message is left with the layout's own text.
     */
    @Override
    public void showLoading() {
        hideLoading();
        if (isFinishing()) return;
        if (mDialogAd == null)
            mDialogAd = new AlertDialog.Builder(this).setCancelable(false).create();
        mDialogAd.show();
        Window window = mDialogAd.getWindow();
        window.setContentView(R.layout.layout_loading_dialog);
        window.setBackgroundDrawableResource(R.drawable.bg_dialog_ad);
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        LinearLayout dialogContainer = window.findViewById(R.id.container);
        dialogContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = dialogContainer.getWidth();
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public boolean isShowing() {
        // Reflects only the shared loading dialog; the alert dialog is not considered.
        return !isFinishing() && mDialogAd != null && mDialogAd.isShowing();
    }

    @Override
    public void hideLoading() {
        // While finishing, nothing is dismissed here; onDestroy dismisses the dialog instead.
        if (isFinishing()) return;
        if (mDialogAd != null && mDialogAd.isShowing()) mDialogAd.dismiss();
    }

    public void initBanner() {
        if (!isVisible) return;
        if (adView == null) adView = findViewById(R.id.adView);
        if (adView != null) AdsManager.loadBn(adView, MySetting.getSetting().ads.type.b, false);
        if (nadView == null) nadView = findViewById(R.id.nadView);
        if (nadView != null) AdsManager.loadNaAds(nadView, MySetting.getSetting().ads.type.n);
        if (madView == null) madView = findViewById(R.id.madView);
        if (madView != null) AdsManager.loadMediumAds(madView, MySetting.getSetting().ads.type.b);
    }

    @Override
    public void showAlertDialog(String message) {
        // Any visible alert is closed first, so a null or blank message simply hides the current
        // alert.
        hideAlertDialog();
        if (message == null || message.trim().isEmpty()) return;
        // Built once as cancelable with an OK button; later calls only replace the message.
        if (mAlertDialog == null) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
            dialogBuilder.cancelable(true);
            dialogBuilder.positiveText(android.R.string.ok);
            mAlertDialog = dialogBuilder.build();
        }
        mAlertDialog.setContent(message);
        mAlertDialog.show();
    }

    @Override
    public void hideAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) mAlertDialog.dismiss();
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType network) {
        initBanner();
    }

    @Override
    public void onDisconnected() {}

    @Override
    public void onAdCreate() {
        showAdLoading();
    }

    @Override
    public void onAdLoaded() {
        hideLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts as back through AppCompatActivity's onBackPressed, so an
        // override of onBackPressed in a subclass is not invoked.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
