// Stand-in for Google Play services' GoogleAuthUtil: a plain sign-in. getToken hands out the access
// token of a local account: the settable field GoogleAuthUtil.token, else the system property
// gms.auth.token, else the plain "local-token:" + account name. It is the one place the token is made,
// so the cloud-server stand-in can accept exactly the tokens it gives out.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String KEY_ANDROID_PACKAGE_NAME = "androidPackageName";

    /** The token to hand out; null means the system property gms.auth.token or the plain default. */
    public static volatile String token;

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || scope.isEmpty()) {
            throw new GoogleAuthException("Scope cannot be empty or null.");
        }
        // This never throws UserRecoverableAuthException or IOException, unlike the real call,
        // which can ask the user for consent or fail on the network.
        return tokenFor(accountName);
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, account == null ? null : account.name, scope);
    }

    /** Tokens are not cached here, so there is nothing to forget. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }

    public static String tokenFor(String accountName) {
        String t = token;
        if (t == null) {
            t = System.getProperty("gms.auth.token");
        }
        return t != null ? t : "local-token:" + accountName;
    }
}
