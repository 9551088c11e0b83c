package com.app.resource.activities.storage;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cloud.util.FileUtils2;

import com.app.resource.activities.base.BaseActivity;
import com.app.resource.models.StoreObject;
import com.topdev.filemanager.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Storage analysis: internal and SD card totals and the size of each category (images, videos,
 * audio, documents, apps, others). The last saved snapshot shows at once while StoragePresenter
 * scans again; pulling down scans once more.
 */
public class StorageActivity extends BaseActivity {

    private StoragePresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    private View sdcardSection;
    private TextView tvInternalTotal, tvInternalImages, tvInternalVideos, tvInternalAudios,
            tvInternalDocuments, tvInternalApps, tvInternalOthers;
    private TextView tvSdcardTotal, tvSdcardImages, tvSdcardVideos, tvSdcardAudios,
            tvSdcardDocuments, tvSdcardApps, tvSdcardOthers;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_storage;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_storage_analysis);

        refreshLayout = findViewById(R.id.srl_storage);
        sdcardSection = findViewById(R.id.ll_storage_sdcard);
        tvInternalTotal = findViewById(R.id.tv_internal_total);
        tvInternalImages = findViewById(R.id.tv_internal_images);
        tvInternalVideos = findViewById(R.id.tv_internal_videos);
        tvInternalAudios = findViewById(R.id.tv_internal_audios);
        tvInternalDocuments = findViewById(R.id.tv_internal_documents);
        tvInternalApps = findViewById(R.id.tv_internal_apps);
        tvInternalOthers = findViewById(R.id.tv_internal_others);
        tvSdcardTotal = findViewById(R.id.tv_sdcard_total);
        tvSdcardImages = findViewById(R.id.tv_sdcard_images);
        tvSdcardVideos = findViewById(R.id.tv_sdcard_videos);
        tvSdcardAudios = findViewById(R.id.tv_sdcard_audios);
        tvSdcardDocuments = findViewById(R.id.tv_sdcard_documents);
        tvSdcardApps = findViewById(R.id.tv_sdcard_apps);
        tvSdcardOthers = findViewById(R.id.tv_sdcard_others);

        presenter = new StoragePresenter(this, storageCallback);
        refreshLayout.setOnRefreshListener(() -> presenter.refresh());
        presenter.loadCached();
    }

    /**
     * Kept apart from the activity: BaseActivity already has showLoading/hideLoading for its
     * loading and ad dialog, and the scan shows as the pull-to-refresh spinner instead, so the
     * cached numbers stay readable and the screen can be left while it runs.
     */
    private final StorageCallback storageCallback = new StorageCallback() {
        @Override
        public void showStoreInfo(StoreObject storeObject) {
            StorageActivity.this.showStoreInfo(storeObject);
        }

        @Override
        public void showLoading() {
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void hideLoading() {
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Totals are in gigabytes and shown as "used GB / total GB", like the home screen; the
     * categories are in bytes. The SD card part shows only when a card was measured.
     */
    private void showStoreInfo(StoreObject storeObject) {
        NumberFormat df = new DecimalFormat("#0.00");
        tvInternalTotal.setText(getString(R.string.txt_storage_used_of_total,
                df.format(storeObject.totalInternal - storeObject.freeInternal), df.format(storeObject.totalInternal)));
        tvInternalImages.setText(FileUtils2.formatFileSizeBytes(storeObject.totalImageInternal));
        tvInternalVideos.setText(FileUtils2.formatFileSizeBytes(storeObject.totalVideoInternal));
        tvInternalAudios.setText(FileUtils2.formatFileSizeBytes(storeObject.totalAudioInternal));
        tvInternalDocuments.setText(FileUtils2.formatFileSizeBytes(storeObject.totalDocumentInternal));
        tvInternalApps.setText(FileUtils2.formatFileSizeBytes(storeObject.totalAppInternal));
        tvInternalOthers.setText(FileUtils2.formatFileSizeBytes(storeObject.totalOthersInternal));

        if (storeObject.totalSdcard <= 0) {
            sdcardSection.setVisibility(View.GONE);
            return;
        }
        sdcardSection.setVisibility(View.VISIBLE);
        tvSdcardTotal.setText(getString(R.string.txt_storage_used_of_total,
                df.format(storeObject.totalSdcard - storeObject.freeSdcard), df.format(storeObject.totalSdcard)));
        tvSdcardImages.setText(FileUtils2.formatFileSizeBytes(storeObject.totalImageSdcard));
        tvSdcardVideos.setText(FileUtils2.formatFileSizeBytes(storeObject.totalVideoSdcard));
        tvSdcardAudios.setText(FileUtils2.formatFileSizeBytes(storeObject.totalAudioSdcard));
        tvSdcardDocuments.setText(FileUtils2.formatFileSizeBytes(storeObject.totalDocumentSdcard));
        tvSdcardApps.setText(FileUtils2.formatFileSizeBytes(storeObject.totalAppSdcard));
        tvSdcardOthers.setText(FileUtils2.formatFileSizeBytes(storeObject.totalOthersSdcard));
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
