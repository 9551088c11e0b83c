// Stand-in for the OneDrive SDK's DefaultLogger: logs to logcat.
package com.onedrive.sdk.logger;

import android.util.Log;

public class DefaultLogger implements ILogger {
    private static final String TAG = "OneDriveSDK";
    private LoggerLevel level = LoggerLevel.Error;

    @Override
    public void setLoggingLevel(LoggerLevel level) {
        this.level = level;
    }

    @Override
    public LoggerLevel getLoggingLevel() {
        return level;
    }

    @Override
    public void logDebug(String message) {
        if (level == LoggerLevel.Debug) {
            Log.d(TAG, message);
        }
    }

    @Override
    public void logError(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
