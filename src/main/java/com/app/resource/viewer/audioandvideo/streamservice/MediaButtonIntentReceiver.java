/*
 * Turns media-button broadcasts into action intents for PlayBackService. Stop, play, pause, next,
 * previous and play/pause keys map straight to one command. Headset-hook presses are counted
 * instead, and a delayed handler message turns one, two or three quick presses into pause-toggle,
 * skip or rewind. The click counter, the last press time, the handler and the wake lock are
 * static, so this state is shared across every receiver instance. A partial wake lock is taken
 * while a click message is pending and is released once the handler has no such message queued.
 */
package com.app.resource.viewer.audioandvideo.streamservice;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.blankj.utilcode.util.ServiceUtils;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

  /**
   * Lazily created and not reference counted, so one release frees it however many times it was
   * acquired.
   */
  private static PowerManager.WakeLock wakeLock = null;
  /**
   * Presses of the headset hook in the current burst; it resets after a gap of 400 ms or more, or
   * after the third press.
   */
  private static int clickCounter = 0;
  /**
   * Event time of the previous hook press, in the same clock as KeyEvent.getEventTime, used to
   * measure the 400 ms window.
   */
  private static long lastClickTime = 0;

  /**
   * Runs when a click burst closes: arg1 holds the press count and obj the Context, and counts
   * other than 1 to 3 send nothing.
   */
  @SuppressLint("HandlerLeak")
  private static Handler mHandler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          String command = null;
          switch (msg.what) {
            case MSG_HEADSET_DOUBLE_CLICK_TIMEOUT:
              int clickCount = msg.arg1;
              switch (clickCount) {
                case 1:
                  command = "com.topdev.filemanager.video.togglepause";
                  break;
                case 2:
                  command = "com.topdev.filemanager.video.skip";
                  break;
                case 3:
                  command = "com.topdev.filemanager.video.rewind";
                  break;
              }
              if (command != null) {
                final Context context = (Context) msg.obj;
                sendServiceAction(context, command);
              }
              break;
          }
          // Runs after every message so the wake lock is dropped once no click timeout is left
          // pending.
          onHandlerIdle();
        }
      };

  private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Consumes an ordered broadcast only when the key event was turned into a command, so other
    // receivers still see keys this class ignores.
    if (handleKeyEvent(context, intent) && isOrderedBroadcast()) {
      abortBroadcast();
    }
  }

  static void onHandlerIdle() {
    // The wake lock has a 10 second timeout
    releaseWakeLockIfIdle();
  }

  /**
   * Returns true only for the first ACTION_DOWN of a mapped key; releases, auto-repeats and
   * unmapped keys return false.
   */
  public static boolean handleKeyEvent(Context context, Intent intent) {
    String intentAction = intent.getAction();

    if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
      return false;
    }

    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    if (event == null) {
      return false;
    }

    int keyCode = event.getKeyCode();
    int action = event.getAction();
    long eventTime = event.getEventTime();

    String command = null;
    switch (keyCode) {
      case KeyEvent.KEYCODE_MEDIA_STOP:
        command = "com.topdev.filemanager.music.service.action.STOP";
        break;
      case KeyEvent.KEYCODE_HEADSETHOOK:
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        command = "com.topdev.filemanager.video.togglepause";
        break;
      case KeyEvent.KEYCODE_MEDIA_NEXT:
        command = "com.topdev.filemanager.video.skip";
        break;
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        command = "com.topdev.filemanager.video.rewind";
        break;
      case KeyEvent.KEYCODE_MEDIA_PLAY:
        command = "com.topdev.filemanager.music.service.action.PLAY";
        break;

      case KeyEvent.KEYCODE_MEDIA_PAUSE:
        command = "com.topdev.filemanager.music.service.action.PAUSE";
        break;
    }
    if (command != null) {
      if (action == KeyEvent.ACTION_DOWN) {
        if (event.getRepeatCount() == 0) {

          if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            // Handle key press (not release)
            if (eventTime - lastClickTime >= 400) {
              clickCounter = 0;
            }


            clickCounter++;

            // Drops the message queued by the previous press so that only the latest count is
            // acted on.
            mHandler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);
            Message msg = mHandler.obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT, clickCounter, 0,
                context);

            long delay = 400;
            if (clickCounter >= 3) {
              delay = 0;
            }

            // Resets after the third press so a fourth press begins a new burst instead of
            // counting 4.
            if (clickCounter >= 3) {
              clickCounter = 0;
            }
            lastClickTime = eventTime;


            sendWithWakeLock(context, msg, delay);

          } else {
            sendServiceAction(context, command);
          }
          return true;
        }
      }
    }

    return false;
  }

  /**
   * On Android O and later the intent is sent only when PlayBackService is already running; older
   * versions always start it.
   */
  private static void sendServiceAction(Context context, String command) {
    Intent intent = new Intent(context, PlayBackService.class);
    intent.setAction(command);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        if (ServiceUtils.isServiceRunning(PlayBackService.class)) {
          context.startForegroundService(intent);
        }
      } catch (Exception exception) {
      }
    } else {
      context.startService(intent);
    }

  }

  /**
   * Keeps the lock while a click timeout is still queued, since that message has yet to send its
   * command.
   */
  private static void releaseWakeLockIfIdle() {
    if (!mHandler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)) {
      if (wakeLock != null) {
        wakeLock.release();
        wakeLock = null;
      }
    }
  }

  /**
   * Every press renews the 10 second timeout, so the lock lasts until the handler goes idle or at
   * most 10 seconds after the last press.
   */
  @SuppressLint("InvalidWakeLockTag")
  private static void sendWithWakeLock(Context context, Message msg, long delayMs) {
    if (wakeLock == null) {
      Context appContext = context.getApplicationContext();
      PowerManager pm = (PowerManager) appContext
          .getSystemService(Context.POWER_SERVICE);
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
          "Phonograph headset button");
      wakeLock.setReferenceCounted(false);
    }
    wakeLock.acquire(10000);

    mHandler.sendMessageDelayed(msg, delayMs);
  }
}
