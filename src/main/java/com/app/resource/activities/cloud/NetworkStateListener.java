package com.app.resource.activities.cloud;

/**
 * Notified when the device loses or regains an internet connection.
 */
public interface NetworkStateListener {
    void onInternetLost();

    void onInternetAvailable();
}
