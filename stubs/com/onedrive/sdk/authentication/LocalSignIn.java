// Part of the OneDrive SDK stand-in: the plain sign-in shared by MSAAuthenticator and
// ADALAuthenticator. Signing in always succeeds at once, with no web page; the access token is the
// system property onedrive.token, or a plain value made from the client id.
package com.onedrive.sdk.authentication;

import android.app.Activity;

import com.onedrive.sdk.concurrency.DefaultExecutors;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.logger.ILogger;

abstract class LocalSignIn implements IAuthenticator {
    private volatile IAccountInfo accountInfo;
    private ILogger logger;

    abstract String clientId();

    abstract AccountType accountType();

    @Override
    public synchronized void init(Activity activity, ILogger logger) {
        this.logger = logger;
    }

    @Override
    public synchronized IAccountInfo login(String emailAddressHint) {
        final String token = System.getProperty("onedrive.token", "onedrive-" + clientId());
        final AccountType type = accountType();
        accountInfo = new IAccountInfo() {
            @Override
            public AccountType getAccountType() {
                return type;
            }

            @Override
            public String getAccessToken() {
                return token;
            }

            @Override
            public String getServiceRoot() {
                return "https://api.onedrive.com/v1.0";
            }

            @Override
            public boolean isExpired() {
                return false;
            }

            @Override
            public void refresh() {
            }
        };
        if (logger != null) {
            logger.logDebug("Signed in a " + type + " account");
        }
        return accountInfo;
    }

    @Override
    public IAccountInfo loginSilent() {
        // Gives only what login last stored: null before the first login and after logout, where
        // the real SDK would try a stored refresh token.
        return accountInfo;
    }

    @Override
    public void logout(final ICallback<Void> callback) {
        DefaultExecutors.performOnBackground(() -> {
            logout();
            DefaultExecutors.performOnForeground((Void) null, callback);
        });
    }

    @Override
    public synchronized void logout() {
        accountInfo = null;
    }

    @Override
    public IAccountInfo getAccountInfo() {
        return accountInfo;
    }
}
