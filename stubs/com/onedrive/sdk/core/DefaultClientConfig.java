// Stand-in for the OneDrive SDK's DefaultClientConfig. With both a Microsoft-account and an Azure AD
// authenticator the SDK lets the user pick one; here the Microsoft account is taken.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.logger.DefaultLogger;
import com.onedrive.sdk.logger.ILogger;

public abstract class DefaultClientConfig implements IClientConfig {
    private final ILogger logger = new DefaultLogger();

    @Override
    public ILogger getLogger() {
        return logger;
    }

    public static IClientConfig createWithAuthenticator(final IAuthenticator authenticator) {
        return new DefaultClientConfig() {
            @Override
            public IAuthenticator getAuthenticator() {
                return authenticator;
            }
        };
    }

    public static IClientConfig createWithAuthenticators(MSAAuthenticator msaAuthenticator, ADALAuthenticator adalAuthenticator) {
        return createWithAuthenticator(msaAuthenticator != null ? msaAuthenticator : adalAuthenticator);
    }
}
