package com.app.resource.activities.cloud;

import com.app.resource.models.UserAccount;

import java.util.List;

/**
 * Reports the saved accounts, a newly added account, or that no accounts exist.
 */
public interface CloudAccountCallback {
    void showAccounts(List<UserAccount> item);

    void onAccountAdded(UserAccount account);

    void onAccountsEmpty();
}
