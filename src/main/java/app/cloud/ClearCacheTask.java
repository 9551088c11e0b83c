/*
 * Clears the local cache for one cloud path off the main thread: doInBackground releases the
 * path's registry entry, then deletes its cache folder recursively when it exists, and
 * onPostExecute shows a success toast.
 */
package app.cloud;

import android.content.Context;
import android.os.AsyncTask;

import app.files.util.FileOperations;
import app.cloud.util.FileUtils2;
import app.cache.store.CacheRegistry;

import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.io.File;

public class ClearCacheTask extends AsyncTask<String, Void, Void> {
    private Context context;

    public ClearCacheTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Only the first argument is read; execute must be given at least one path.
        String path = params[0];

        CacheRegistry.releaseCache(path);
        String cacheFolder = FileUtils2.getCloudCachePath(context, path);
        File cacheFile = new File(cacheFolder);

        if (cacheFile.exists()) {
            FileOperations.deleteRecursive(cacheFile);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        ToastUtils.showShort(R.string.clear_cache_cloud_success);
    }
}
