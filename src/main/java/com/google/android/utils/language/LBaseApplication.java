package com.google.android.utils.language;

import a.r.b_2;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class LBaseApplication extends b_2 implements androidx.work.b_2.b_3 {

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before the superclass receives it, so resource lookups
        // through the application use the stored language.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public androidx.work.b_2 getWorkManagerConfiguration() {
        return new androidx.work.b_2.a_2()
                .a(Log.INFO)
                .a();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language after each configuration change.
        LocaleManager.setLocale(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }

    public boolean isCheckPremium() {
        return false;
    }
}
