/*
 * Abstract base activity that binds to the playback service through PlaybackManager when its view
 * is set up and unbinds when it is destroyed. Connection callbacks are passed to onServiceBound
 * and onServiceUnbound, which do nothing here and which subclasses may override. The alert dialog
 * hooks of the base activity are likewise empty.
 */
package com.app.resource.viewer.audioandvideo;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.utils.base.LBaseSupportActivity;

import java.util.ArrayList;

public abstract class MusicServiceActivity extends LBaseSupportActivity {
    private ServiceStateReceiver receiver;
    private  boolean bound;
    private  PlaybackManager.PlaybackBinder serviceBinding;

    public MusicServiceActivity() {

        new ArrayList<>();

    }

    @Override
    protected void initView(Bundle state) {
        this.serviceBinding = PlaybackManager.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName cn, IBinder service) {
                MusicServiceActivity.this.onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName cn) {
                MusicServiceActivity.this.onServiceUnbound();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding token kept from initView is handed back here; the receiver is unregistered
        // only while bound is true.
        PlaybackManager.unbindFromService(this.serviceBinding);
        if (this.bound) {
            unregisterReceiver(this.receiver);
            this.bound = false;
        }
    }

    @Override
    public void hideAlertDialog() {

    }

    public void onServiceBound() {

    }

    public void onServiceUnbound() {

    }


    @Override
    public void showAlertDialog(String str) {

    }

    private static abstract class ServiceStateReceiver extends BroadcastReceiver {

    }
}
