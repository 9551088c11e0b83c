/*
 * Wraps a BroadcastReceiver that listens for screen-on, screen-off and user-present broadcasts and
 * forwards each one to a single ScreenStateListener. It registers and unregisters itself on the
 * Context it was built with, so register must come before unregister.
 */
package com.app.resource.viewer.audioandvideo.streamservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateReceiver extends BroadcastReceiver {

  private ScreenStateListener listener;
  private Context context;
  private IntentFilter filter;

  /**
   * The filter is built once here; register and unregister both use the stored context, not the
   * one passed to onReceive.
   */
  public ScreenStateReceiver(Context context) {
    this.context = context;
    filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_ANSWER);
    filter.addAction(Intent.ACTION_USER_PRESENT);
  }

  public void setListener(ScreenStateListener listener) {
    this.listener = listener;
  }

  public void unregister(){
      context.unregisterReceiver(this);
  }


  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Broadcasts that arrive before a listener is set are dropped, and any action other than the
    // three checked below reaches no callback.
    if(listener == null) return;
    if(action.equals(Intent.ACTION_SCREEN_OFF)){
      listener.onScreenOff();
    }else if (action.equals(Intent.ACTION_SCREEN_ON)){
      listener.onScreenOn();
    }else if (action.equals(Intent.ACTION_USER_PRESENT)){
      listener.onUserPresent();
    }
  }

  public void register() {
    context.registerReceiver(this, filter);
  }

  public interface ScreenStateListener{
    void onScreenOn();
    void onScreenOff();
    void onUserPresent();
  }
}
