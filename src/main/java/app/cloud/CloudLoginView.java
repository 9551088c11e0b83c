/*
 * Presenter operations that a cloud login screen calls: login, sync, and forwarding of
 * activity-result, resume and permission events.
 */
package app.cloud;

import android.content.Intent;

public interface CloudLoginView {
    void login(String type);

    void onActivityResult(String type, Intent data);

    void onResume();

    void startSync(String type, CloudLoginPresenter.SyncCallback syncCallback);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
