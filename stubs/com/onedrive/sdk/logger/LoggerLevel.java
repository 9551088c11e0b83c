// Stand-in for the OneDrive SDK's LoggerLevel.
package com.onedrive.sdk.logger;

public enum LoggerLevel {
    Error, Debug
}
