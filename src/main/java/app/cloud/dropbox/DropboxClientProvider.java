/*
 * Holds one static Dropbox client for the app, built by init or replaced through setClient, and
 * returned by getClient, which gives null until one of them has run. init uses the given access
 * token. When AppSettings names a cloud server, init points all four Dropbox host roles at that
 * server's host name. It also adds an OkHttp interceptor that rewrites each request to plain http
 * on the server's port. With an empty server setting, the default Dropbox hosts are used.
 */
package app.cloud.dropbox;

import android.content.Context;

import app.cloud.util.AppSettings;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class DropboxClientProvider {
    private static DbxClientV2 client;

    public static void setClient(DbxClientV2 client) {
        DropboxClientProvider.client = client;
    }

    public static void init(Context context, String ACCESS_TOKEN) {
        String server = AppSettings.getCloudServer();
        OkHttpClient http = OkHttp3Requestor.defaultOkHttpClient();
        // DbxHost takes a bare host name; the stand-in server's port and plain http are set per request.
        HttpUrl local = server.isEmpty() ? null : HttpUrl.parse("http://" + server);
        if (local != null) {
            // The interceptor changes only the scheme and port of each outgoing URL; the host is
            // already right because of the DbxHost below.
            http = http.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme("http").port(local.port()).build()).build())).build();
        }
        DbxRequestConfig config = DbxRequestConfig.newBuilder("File Manager")
                .withHttpRequestor(new OkHttp3Requestor(http))
                .build();

        // The DbxHost arguments are the API, content, web and notify hosts, all set to one name so
        // that every kind of call reaches the configured server.
        client = server.isEmpty() ? new DbxClientV2(config, ACCESS_TOKEN) : new DbxClientV2(config, ACCESS_TOKEN, new DbxHost(local.host(), local.host(), local.host(), local.host()));
    }

    public static DbxClientV2 getClient() {
        return client;
    }
}
