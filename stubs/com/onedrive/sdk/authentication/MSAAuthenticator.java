// Stand-in for the OneDrive SDK's MSAAuthenticator (Microsoft account sign-in): a plain sign-in that
// succeeds (see LocalSignIn).
package com.onedrive.sdk.authentication;

public abstract class MSAAuthenticator extends LocalSignIn {
    public abstract String getClientId();

    public abstract String[] getScopes();

    @Override
    String clientId() {
        return getClientId();
    }

    @Override
    AccountType accountType() {
        return AccountType.MicrosoftAccount;
    }
}
