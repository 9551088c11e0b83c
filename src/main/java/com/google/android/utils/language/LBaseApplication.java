/*
 * Base application that wraps each base context with the stored app locale and re-applies it on
 * configuration changes, and gives WorkManager a configuration that logs at INFO and above.
 */
package com.google.android.utils.language;

import androidx.multidex.MultiDexApplication;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class LBaseApplication extends MultiDexApplication implements androidx.work.Configuration.Provider {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The returned context is dropped, so only the side effects count: the default Locale, and
        // from API 24 the default LocaleList, are reset to the chosen language.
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
