// Stand-in for the OneDrive SDK's IAuthenticator: signs an account in and out.
package com.onedrive.sdk.authentication;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.logger.ILogger;

public interface IAuthenticator {
    void init(Activity activity, ILogger logger);

    IAccountInfo login(String emailAddressHint);

    IAccountInfo loginSilent();

    void logout(ICallback<Void> callback);

    void logout();

    IAccountInfo getAccountInfo();
}
