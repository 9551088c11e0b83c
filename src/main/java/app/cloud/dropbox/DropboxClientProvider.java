package app.cloud.dropbox;

import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * One process-wide client shared by every caller. It is null until init or setClient runs, and
 * each call replaces the previous client.
 */
public class DropboxClientProvider {
    private static DbxClientV2 client;

    public static void setClient(DbxClientV2 client) {
        DropboxClientProvider.client = client;
    }

    public static void init(Context context, String ACCESS_TOKEN) {
        DbxRequestConfig config = DbxRequestConfig.newBuilder("File Manager")
                .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                .build();

        client = new DbxClientV2(config, ACCESS_TOKEN);
    }

    public static DbxClientV2 getClient() {
        return client;
    }
}
