/*
 * Supplies empty static bodies for the five FullAdListener callbacks. Each takes the listener as
 * its first argument, so a listener that omits a callback gets a body that does nothing.
 */
package com.google.android.utils.ads;

/**
 * Empty default bodies for the FullAdListener callbacks.
 */
public final class FullAdListenerDefaults {

  public static void $default$onAdCreate(FullAdListener _this) {}

  public static void $default$onAdClosed(FullAdListener _this, int error) {}

  public static void $default$onAdLoaded(FullAdListener _this) {}

  public static void $default$onAdOpened(FullAdListener _this) {}

  public static void $default$onAdClicked(FullAdListener _this) {}

}
