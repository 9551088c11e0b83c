/*
 * Control screen for the file-transfer web server run by AndroidWebService. It binds to the
 * service in onResume and unbinds in onPause, and listens for the service's start and stop
 * broadcasts and "event_request_sdcard" only while resumed. The button sends "action_start" or
 * "action_stop" through startService, but only when bound and on Wi-Fi; the UI then toggles
 * between a start state that shows connection steps and a stop state that shows the server URL. A
 * Wi-Fi receiver, registered in initView and unregistered in onDestroy, refreshes that URL. An SD
 * card request shows an intro overlay, then opens the document-tree picker, and a picked tree URI
 * is stored under "TREE_URI".
 */
package com.app.resource.webserver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.files.util.FileOperations;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.resource.activities.base.BaseActivity;
import com.app.resource.activities.main.introduction.IntroductionSDCardView;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.snackbar.Snackbar;
import com.topdev.filemanager.R;

public class AndroidWebServiceActivity extends BaseActivity {
    @BindView(R.id.btn_start_stop)
    CardView startStopButton;
    @BindView(R.id.tv_btn_start_stop)
    TextView tvStartStopButton;
    @BindView(R.id.ll_step_by_connect)
    LinearLayout ll_step_connect;
    @BindView(R.id.ll_show_ip_address)
    LinearLayout ll_show_ip_address;
    @BindView(R.id.tv_ip_address_wifi)
    TextView tv_ip_address_wifi;
    @BindView(R.id.root_view)
    View rootView;
    @BindView(R.id.tool_bar_store)
    Toolbar toolbar;
    /**
     * Set only when the service connects; serviceBound guards every use of it.
     */
    AndroidWebService service;
    boolean serviceBound = false;
    private IntentFilter eventFilter;
    private BroadcastReceiver wifiReceiver;
    /**
     * Registered only between onResume and onPause, so events sent while paused are missed.
     * showServerState resyncs the UI after each rebind.
     */
    BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored before the switch, which would throw on a null
            // String.
            if (intent == null || intent.getAction() == null)
                return;
            switch (intent.getAction()) {
                case "event_start":
                    showStopState();
                    break;
                case "event_stop":
                    showStartState();
                    break;
                // Shows the SD card intro overlay; see showSdCardIntro.
                case "event_request_sdcard":
                    showSdCardIntro();
                    break;
                
            }
        }
    };
    
    protected IntroductionSDCardView sdCardIntro;
    
    private boolean introShowing;
    
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds because the service returns its own LocalBinder and runs in this
            // process.
            AndroidWebService.LocalBinder binder = (AndroidWebService.LocalBinder) service;
            AndroidWebServiceActivity.this.service = binder.getService();
            serviceBound = true;
            
            showServerState();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The stale service reference is kept, but clearing serviceBound stops the click
            // handler and URL updates from using it.
            serviceBound = false;
        }
    };
    
    private void showServerState() {
        if (!serviceBound) {
            return;
        }
        // running is the service's static flag, read here through the instance.
        if (service.running) {
            showStopState();
        } else {
            showStartState();
        }
    }
    
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        // These strings are WifiManager's WIFI_STATE_CHANGED_ACTION and
        // NETWORK_STATE_CHANGED_ACTION.
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Any Wi-Fi state or network change recomputes the shown URL from the current
                // Wi-Fi IP.
                updateIpAddress();
            }
        };
        super.registerReceiver(wifiReceiver, filter);
    }
    
    private void updateIpAddress() {
        if (serviceBound && tv_ip_address_wifi != null)
            tv_ip_address_wifi.setText(service.getServerUrl());
    }
    
    @Override
    protected int getContentViewId() {
        return R.layout.activity_server_control;
    }
    
    private void showSdCardIntro() {
        // ACTION_OPEN_DOCUMENT_TREE, used below, requires API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // clear old view
        if (sdCardIntro != null && sdCardIntro.getParent() != null) {
            ((ViewGroup) sdCardIntro.getParent()).removeView(sdCardIntro);
        }
        
        // FILL_PARENT has the same value as MATCH_PARENT, so the overlay covers the whole window.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        
        // An existing overlay is reset and reused; the completion listener sets the field to null,
        // so the next request after completion builds a new view.
        if (sdCardIntro == null) {
            sdCardIntro = new IntroductionSDCardView(this);
        } else {
            sdCardIntro.reset();
        }
        // addContentView layers the overlay on top of the current layout instead of replacing it.
        addContentView(sdCardIntro, params);
        
        // On completion the overlay is removed and the folder picker opens with request code 1006,
        // which onActivityResult handles.
        IntroductionSDCardView.IntroductionListener listener = () -> {
            introShowing = false;
            ((ViewGroup) sdCardIntro.getParent()).removeView(sdCardIntro);
            sdCardIntro = null;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, 1006);
        };
        sdCardIntro.setIntroductionListener(listener);
        // While this flag is true, onBackPressed swallows the back press.
        introShowing = true;
    }
    
    private void showStopState() {
        // INVISIBLE keeps the steps' space in the layout, while the start state uses GONE to
        // remove the IP block entirely.
        ll_step_connect.setVisibility(View.INVISIBLE);
        ll_show_ip_address.setVisibility(View.VISIBLE);
        tvStartStopButton.setText(getString(R.string.cancel));
        startStopButton.setCardBackgroundColor(Color.parseColor("#CE6362"));
        // Entering the stop state also refreshes the URL, which is a no-op if the service is not
        // bound.
        updateIpAddress();
    }
    
    private void showStartState() {
        ll_step_connect.setVisibility(View.VISIBLE);
        ll_show_ip_address.setVisibility(View.GONE);
        tvStartStopButton.setText(getString(R.string.txt_start));
        startStopButton.setCardBackgroundColor(Color.parseColor("#2A8CBD"));
    }
    
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.txt_pc_file_transfer);
        }
        
        updateIpAddress();
        registerWifiReceiver();
        // onResume registers eventReceiver with this filter, so it must be built before the first
        // onResume.
        eventFilter = new IntentFilter();
        eventFilter.addAction("event_start");
        eventFilter.addAction("event_stop");
        eventFilter.addAction("event_request_sdcard");
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 1006 is the request code used when the picker was launched in showSdCardIntro.
			if (requestCode == 1006 && resultCode == RESULT_OK) {
				Uri treeUri = intent.getData();
				// Only tree URIs accepted by FileOperations.hasNoEncodedColon are stored;
				// otherwise the user is told to choose the root of the SD card.
				if (treeUri != null && FileOperations.hasNoEncodedColon(treeUri.toString())) {
					// Persist the tree URI so that it can be used later.
					grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// A persistable grant keeps read and write access after restart, and the URI
					// string is saved under "TREE_URI" for later use.
					getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					SPUtils.getInstance().put("TREE_URI", treeUri.toString());
				} else {
					ToastUtils.showShort(R.string.txt_alert_choose_root_sdcard);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

    @Override
    public void onBackPressed() {
        // The "KEY_APP_IS_UNLOCKED" flag is written before the intro check, so it is set even when
        // the back press is swallowed.
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        if (introShowing)
            return;
        super.onBackPressed();
    }
    
    @OnClick
    public void onClick(View view) {
        // Clicks do nothing until bound, because the Wi-Fi check needs the service instance.
        if (!serviceBound)
            return;
        if (service.isWifiConnected()) {
            // This choice reads the static flag; the button itself changes only when the service's
            // start or stop broadcast arrives.
            if (!AndroidWebService.running) {
                Intent i = new Intent(this, AndroidWebService.class);
                i.setAction("action_start");
                startService(i);
            } else {
                Intent i = new Intent(this, AndroidWebService.class);
                i.setAction("action_stop");
                startService(i);
            }
        } else {
            Snackbar.make(rootView, getString(R.string.wifi_message), Snackbar.LENGTH_LONG)
                    .show();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // wifiReceiver is registered in initView, so it is unregistered only at the end of the
        // activity's life, not on pause.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here matches the registration in onResume, so each resume-pause pair is
        // balanced.
        unregisterReceiver(eventReceiver);
        
        unbindService(serviceConnection);
        // Cleared manually because unbindService does not trigger onServiceDisconnected.
        serviceBound = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(eventReceiver, eventFilter);
        Intent intent = new Intent(this, AndroidWebService.class);
        // BIND_AUTO_CREATE creates the service if needed, but binding alone does not start the web
        // server; that takes an "action_start" intent.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
}
