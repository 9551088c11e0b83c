package com.app.resource.activities.setting;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.cache.store.CacheManager;
import app.cloud.util.AppSettings;

import com.app.resource.activities.base.BaseActivity;
import com.app.resource.observer.ObserverService;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.R;

/**
 * Settings screen: one row per preference that the code reads and that no other screen sets.
 * Each row shows and writes the key in SPUtils' default store with the default its readers use.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lbl_settings);

        // Read by ObserverService (start/stop of the new-file observer and its notification) and
        // UninstallIntentReceiver. The observer is started or stopped at once through its own entry
        // points; stopping becomes stop_observe_all there when both observer keys are off.
        SwitchCompat swNotifyNewFile = findViewById(R.id.sw_notify_new_file);
        swNotifyNewFile.setChecked(SPUtils.getInstance().getBoolean("notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O));
        swNotifyNewFile.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SPUtils.getInstance().put("notify_new_file", isChecked);
            if (isChecked) {
                ObserverService.startObserverIfEnabled(this);
            } else {
                ObserverService.sendAction(this, "com.topdev.filemanager.stop_observe");
            }
        });

        // Read by ObserverService.startObserverIfEnabled/sendAction and UninstallIntentReceiver.
        SwitchCompat swCleanAppData = findViewById(R.id.sw_clean_associated_app_data);
        swCleanAppData.setChecked(SPUtils.getInstance().getBoolean("clean_associated_app_data", Build.VERSION.SDK_INT < Build.VERSION_CODES.O));
        swCleanAppData.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SPUtils.getInstance().put("clean_associated_app_data", isChecked);
            if (isChecked) {
                ObserverService.startObserverIfEnabled(this);
            } else {
                ObserverService.sendAction(this, "com.topdev.filemanager.stop_observe_uninstall");
            }
        });

        // Read by FloatingPlayerHelper.isFloatingPlayerEnabled.
        SwitchCompat swFloatingPlayer = findViewById(R.id.sw_floating_media_player);
        swFloatingPlayer.setChecked(SPUtils.getInstance().getBoolean("floating_media_player", true));
        swFloatingPlayer.setOnCheckedChangeListener((buttonView, isChecked) ->
                SPUtils.getInstance().put("floating_media_player", isChecked));

        // Read by AppSettings.shouldShowHiddenFiles.
        SwitchCompat swShowHidden = findViewById(R.id.sw_show_hidden_files);
        swShowHidden.setChecked(SPUtils.getInstance().getBoolean("show_hidden_files", false));
        swShowHidden.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SPUtils.getInstance().put("show_hidden_files", isChecked);
            // Cached listings were read under the old setting.
            CacheManager.releaseDefaultCache();
        });

        // Read by AppSettings.getDownloadPath, where cloud downloads are saved.
        TextView tvDownloadPath = findViewById(R.id.tv_cloud_download_path);
        tvDownloadPath.setText(AppSettings.getDownloadPath(this));
        findViewById(R.id.ll_cloud_download_path).setOnClickListener(v -> {
            EditText input = new EditText(this);
            input.setText(AppSettings.getDownloadPath(this));
            new AlertDialog.Builder(this)
                    .setTitle(R.string.pref_title_cloud_download_path)
                    .setView(input)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        SPUtils.getInstance().put("cloud_download_path", input.getText().toString());
                        tvDownloadPath.setText(AppSettings.getDownloadPath(this));
                    })
                    .show();
        });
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
