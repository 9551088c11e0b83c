// Stand-in for the OneDrive SDK's ADALAuthenticator (Azure AD sign-in): a plain sign-in that succeeds
// (see LocalSignIn).
package com.onedrive.sdk.authentication;

public abstract class ADALAuthenticator extends LocalSignIn {
    public abstract String getClientId();

    protected abstract String getRedirectUrl();

    @Override
    String clientId() {
        return getClientId();
    }

    @Override
    AccountType accountType() {
        return AccountType.ActiveDirectory;
    }
}
