/*
 * Presenter that shows the last saved storage breakdown at once and then starts a StorageTask to
 * rescan. The task later shows fresh figures and hides loading through the same callback.
 */
package com.app.resource.activities.storage;

import android.content.Context;
import android.os.AsyncTask;

import app.data.store.StoreObjectPrefs;

import com.app.resource.activities.base.CallbackHolder;
import com.app.resource.models.StoreObject;

public class StoragePresenter extends CallbackHolder<StorageView> {

    private StorageCallback view;
    private Context context;

    public StoragePresenter(Context context, StorageCallback view) {
        super(null);
        this.context = context;
        this.view = view;
    }

    /**
     * Cached data is read from the same preference key that StorageTask saves under, so the
     * previous scan appears before the new one finishes.
     */
    public void loadCached() {
        StoreObject storeObject = StoreObjectPrefs.loadStoreObject(context, "PREF_NAME_STORE");
        view.showLoading();
        view.showStoreInfo(storeObject);

        new StorageTask(context, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refresh() {
        view.showLoading();
        new StorageTask(context, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
