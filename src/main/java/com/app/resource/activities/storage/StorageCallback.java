/*
 * Callback through which storage scans report results and toggle a loading indicator.
 */
package com.app.resource.activities.storage;

import com.app.resource.models.StoreObject;

public interface StorageCallback {
    void showStoreInfo(StoreObject storeObject);

    void showLoading();
    void hideLoading();
}
