// Stand-in for Unity Ads' UnityAds: there is no ad network here. initialize() completes (on the main
// thread) with no placement ever filled, so isReady() is always false; showing a placement answers
// onUnityAdsError(SHOW_ERROR, ...) and onUnityAdsFinish(placement, ERROR); a placement asked about
// through isReady is reported once as NO_FILL to an extended listener.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.services.core.properties.SdkProperties;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    public enum PlacementState {
        READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    private static final Set<IUnityAdsListener> listeners = Collections.synchronizedSet(new HashSet<IUnityAdsListener>());
    private static final Set<String> reportedPlacements = Collections.synchronizedSet(new HashSet<String>());
    private static boolean debugMode;

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void setDebugMode(boolean debug) {
        // Only the flag is stored here, while in Unity Ads it also turns on debug logging.
        debugMode = debug;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    /**
     * activity and testMode are ignored here, while Unity Ads uses testMode to serve test ads
     * instead of live ones.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        if (listener != null) {
            listeners.add(listener);
        }
        main().post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                for (IUnityAdsListener l : snapshot()) {
                    l.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "No game id");
                }
                return;
            }
            SdkProperties.setInitialized(true);
        });
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        initialize(activity, gameId, listener, false);
    }

    public static boolean isInitialized() {
        return SdkProperties.isInitialized();
    }

    public static boolean isReady(final String placementId) {
        if (SdkProperties.isInitialized() && placementId != null && reportedPlacements.add(placementId)) {
            main().post(() -> {
                for (IUnityAdsListener l : snapshot()) {
                    if (l instanceof IUnityAdsExtendedListener) {
                        ((IUnityAdsExtendedListener) l).onUnityAdsPlacementStateChanged(placementId,
                                PlacementState.WAITING, PlacementState.NO_FILL);
                    }
                }
            });
        }
        return false;
    }

    public static boolean isReady() {
        return false;
    }

    public static PlacementState getPlacementState(String placementId) {
        return SdkProperties.isInitialized() ? PlacementState.NO_FILL : PlacementState.NOT_AVAILABLE;
    }

    public static void show(Activity activity, final String placementId) {
        main().post(() -> {
            for (IUnityAdsListener l : snapshot()) {
                l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
                l.onUnityAdsFinish(placementId, FinishState.ERROR);
            }
        });
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    private static IUnityAdsListener[] snapshot() {
        synchronized (listeners) {
            return listeners.toArray(new IUnityAdsListener[0]);
        }
    }
}
