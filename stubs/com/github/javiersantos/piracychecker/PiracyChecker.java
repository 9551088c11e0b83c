// Stand-in for PiracyChecker: a licence check whose licence server always refuses. start() answers
// doNotAllow(PiracyCheckerError.NOT_LICENSED, null) on the main thread; allow() is never called.
package com.github.javiersantos.piracychecker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.Display;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PiracyChecker {
    private final Context context;
    private Display display;
    private String licenseBase64;
    private boolean enableLVL;
    private boolean enableUnauthorized;
    private final List<InstallerID> installerIDs = new ArrayList<>();
    private PiracyCheckerCallback callback;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    public PiracyChecker display(Display display) {
        this.display = display;
        return this;
    }

    public PiracyChecker enableGooglePlayLicensing(String licenseKeyBase64) {
        this.enableLVL = true;
        this.licenseBase64 = licenseKeyBase64;
        return this;
    }

    public PiracyChecker enableInstallerId(InstallerID... installerID) {
        installerIDs.addAll(Arrays.asList(installerID));
        return this;
    }

    public PiracyChecker enableUnauthorizedAppsCheck() {
        this.enableUnauthorized = true;
        return this;
    }

    public PiracyChecker callback(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The settings above are never read; the real library runs the enabled checks and calls
     * allow() when they pass, while this always refuses.
     */
    public void start() {
        final PiracyCheckerCallback cb = callback;
        if (cb == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> cb.doNotAllow(PiracyCheckerError.NOT_LICENSED, null));
    }

    public void destroy() {
        callback = null;
    }
}
