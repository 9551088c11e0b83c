/*
 * Keeps an in-memory list of the accounts held by a CloudUserDb and pushes it to the attached
 * CloudAccountView. init must run first, because it creates the store that every other method uses
 * and then loads the list. Each removal goes to the store and is followed by a reload, so the view
 * sees the stored state. addAccount writes without reloading, so callers must call refreshAccounts
 * to see the new entry.
 */
package com.app.resource.activities.cloud.accounts;

import android.content.Context;

import app.data.CloudUserDb;
import com.app.resource.activities.base.CallbackHolder;
import com.app.resource.activities.cloud.CloudAccountView;
import com.app.resource.models.UserAccount;

import java.util.ArrayList;
import java.util.List;

public class AccountListPresenter extends CallbackHolder<CloudAccountView> {

    /**
     * The view is always handed this same list instance, because refreshAccounts clears and
     * refills it instead of replacing it.
     */
    private List<UserAccount> accounts = new ArrayList<>();
    private Context context;
    private CloudUserDb accountStore;

    public AccountListPresenter(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public void clearCallback() {
        super.clearCallback();
    }

    public boolean hasAccountType(String accountType) {
        return accountStore.hasAccountType(accountType);
    }

    public void init() {
        this.accountStore = new CloudUserDb(context);
        refreshAccounts();
    }

    public void refreshAccounts() {
        accounts.clear();
        accounts.addAll(accountStore.getAllAccounts());
        // The constructor passes a null callback, so until a view attaches, a refresh only fills
        // the list.
        if (getCallback() != null) {
            getCallback().showAccounts(accounts);
        }
    }

    public void addAccount(UserAccount account) {
        accountStore.insertAccount(account);
    }

    private UserAccount findAccountByType(String type) {
        for (int i = 0; i < accounts.size(); i++) {
            // Returns the first account whose type equals the argument, or null when none match.
            if (accounts.get(i).type.equals(type))
                return accounts.get(i);
        }
        return null;
    }

    public void removeAccountAt(int position) {
        // Positions past the end are ignored; for example, with 3 accounts a position of 3 returns
        // without deleting anything.
        if (position > (accounts.size() - 1)) return;
        accountStore.deleteAccount(accounts.get(position));
        refreshAccounts();
    }

    public void removeAccountByType(String typeName) {
        accountStore.deleteAccount(findAccountByType(typeName));
        refreshAccounts();
    }

}
