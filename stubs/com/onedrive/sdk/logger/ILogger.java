// Stand-in for the OneDrive SDK's ILogger.
package com.onedrive.sdk.logger;

public interface ILogger {
    void setLoggingLevel(LoggerLevel level);

    LoggerLevel getLoggingLevel();

    void logDebug(String message);

    void logError(String message, Throwable throwable);
}
