package com.app.resource.activities.cloud;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.cloud.CloudLoginPresenter;

import com.app.resource.activities.base.BaseActivity;
import com.app.resource.activities.cloud.accounts.AccountListPresenter;
import com.app.resource.activities.cloud.adapter.AccountListAdapter;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.UserAccount;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud account list. Accounts come from CloudUserDb through AccountListPresenter; signing in and
 * out goes through CloudLoginPresenter, whose managers report a signed-in account back here. A row
 * opens that provider's browser in DetailsCloudActivity.
 */
public class CloudActivity extends BaseActivity implements CloudAccountView, OnItemClickListener {

    /**
     * Provider type strings, in the order of the add-account chooser.
     */
    private static final String[] TYPES = {"GOOGLE_DRIVE", "DROPBOX", "ONE_DRIVE", "BOX"};

    private final List<UserAccount> accounts = new ArrayList<>();
    private AccountListPresenter accountPresenter;
    private CloudLoginPresenter loginPresenter;
    private AccountListAdapter adapter;
    private ListView listAccounts;
    private View emptyView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_cloud;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lbl_cloud);

        listAccounts = findViewById(R.id.lv_cloud_accounts);
        emptyView = findViewById(R.id.tv_no_account);
        adapter = new AccountListAdapter(this, R.layout.item_list_account, accounts, this);
        listAccounts.setAdapter(adapter);
        findViewById(R.id.btn_add_account).setOnClickListener(v -> showAddAccountDialog());

        // The account screen lists no files, so the managers get no file-list view.
        loginPresenter = new CloudLoginPresenter(this, this, null);
        accountPresenter = new AccountListPresenter(this);
        accountPresenter.setCallback(this);
        accountPresenter.init();
    }

    private void showAddAccountDialog() {
        String[] names = {getString(R.string.txt_google_drive), getString(R.string.txt_dropbox),
                getString(R.string.txt_onedrive), getString(R.string.txt_box)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.lbl_add_account)
                .setItems(names, (dialog, which) -> {
                    // Sign-in opens the provider's own screen; the one-time pass keeps the lock
                    // screen from showing on the way back, as for other in-app navigation.
                    SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                    loginPresenter.login(TYPES[which]);
                })
                .show();
    }

    @Override
    public void showAccounts(List<UserAccount> items) {
        // items is the presenter's own list, refilled on every refresh.
        accounts.clear();
        accounts.addAll(items);
        adapter.notifyDataSetChanged();
        listAccounts.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAccountAdded(UserAccount account) {
        // The store skips an account it already has.
        accountPresenter.addAccount(account);
        accountPresenter.refreshAccounts();
    }

    /**
     * The managers call this when a sign-in fails (OneDrive reconnect, Box authentication).
     */
    @Override
    public void onAccountsEmpty() {
        ToastUtils.showShort(R.string.lbl_authenticate_failed);
        accountPresenter.refreshAccounts();
    }

    /**
     * The row opens the account; the menu icon offers to remove it.
     */
    @Override
    public void onItemClick(View view, int position) {
        UserAccount account = accounts.get(position);
        if (view.getId() == R.id.iv_menu_cloud) {
            confirmRemove(account, position);
            return;
        }
        Intent intent = new Intent(this, DetailsCloudActivity.class);
        intent.putExtra("KEY_TITLE_CLOUD", account.type);
        intent.putExtra("KEY_NAME_CLOUD", account.name);
        startActivityUnlocked(intent);
    }

    /**
     * Removes the row at once and signs the provider out. Google Drive and Dropbox sign out without
     * calling back, so the row does not wait for the sign-out result.
     */
    private void confirmRemove(UserAccount account, int position) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.lbl_remove_account)
                .setMessage(R.string.msg_remove_account)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    accountPresenter.removeAccountAt(position);
                    loginPresenter.startSync(account.type, new CloudLoginPresenter.SyncCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                            ToastUtils.showShort(R.string.lbl_synchronize_failed);
                        }
                    });
                })
                .show();
    }

    /**
     * Request 1000 is the Google account chooser started by GoogleDriveCloudManager.connect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loginPresenter.onActivityResult("GOOGLE_DRIVE", data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passed on only when granted: the presenter's handler (1010, accounts) calls connect again,
     * which would ask again after a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loginPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes a Dropbox sign-in when coming back from its authorization screen.
        loginPresenter.onResume();
    }

    @Override
    protected void onDestroy() {
        accountPresenter.clearCallback();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            unlockAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
