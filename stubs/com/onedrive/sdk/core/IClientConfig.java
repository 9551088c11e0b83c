// Stand-in for the OneDrive SDK's IClientConfig: the sign-in and logging a client is built with.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.logger.ILogger;

/**
 * The SDK's interface also supplies the HTTP provider, executors and serializer; this stub keeps
 * only these two.
 */
public interface IClientConfig {
    IAuthenticator getAuthenticator();

    ILogger getLogger();
}
