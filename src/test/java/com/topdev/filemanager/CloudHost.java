/*
 * Points the app's cloud browsers at a local CloudServer over a temporary folder, then drives
 * DetailsCloudActivity against it. start creates the root and starts the server. It then writes
 * the server's address and issued tokens where the app's Dropbox, Drive, OneDrive and Box code
 * read them, and clears cached listings so the first screen comes from the server. stop removes
 * the settings a run leaves behind. Tests fill provider folders with make, open a browser with
 * browse or openDetails, and read what it shows with shownNames, which openDetails also polls
 * until the first items appear.
 */
package com.topdev.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.cache.store.CacheRegistry;

import com.app.resource.activities.cloud.DetailsCloudActivity;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.box.androidsdk.content.BoxConfig;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.topdev.filemanager.R;

import cloudserver.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The cloud side of a run: the cloud server stand-in on a free loopback port over a fresh root
 * folder, the app's "cloud_server" setting and sign-in tokens pointed at it, and the Box and
 * OneDrive stand-ins over their subfolders of the same root.
 */
public final class CloudHost {
    /** The device's Google account that Drive is signed in with. */
    public static final String GOOGLE_ACCOUNT = "user@localhost";
    /** Each provider: its type, its folder under the root, its browser's list. */
    public static final Object[][] PROVIDERS = {
            {"BOX", "box", R.id.rv_cloud_box},
            {"ONE_DRIVE", "onedrive", R.id.rv_cloud_one_drive},
            {"DROPBOX", "dropbox", R.id.rv_cloud_dropbox},
            {"GOOGLE_DRIVE", "drive", R.id.rv_cloud_google},
    };
    /**
     * Temporary folder; each provider's files live in the subfolder named in PROVIDERS, e.g.
     * root/box.
     */
    public final File root;
    public final CloudServer server;

    private CloudHost(File root, CloudServer server) {
        this.root = root;
        this.server = server;
    }

    public static CloudHost start() throws IOException {
        File root = Files.createTempDirectory("cloud").toFile();
        CloudServer server = new CloudServer(root).startServer();
        // address() is host:port, as the OneDrive download URL built from it below shows. The app
        // reads it from this setting.
        SPUtils.getInstance().put("cloud_server", server.address());
        SPUtils.getInstance().put("dropbox-access-token", server.issueToken());
        // The Drive token is a static field, so it holds for every sign-in in the process until
        // stop clears it.
        GoogleAuthUtil.token = server.issueToken();
        OneDriveClient.setLocalRoot(new File(root, "onedrive"));
        OneDriveClient.setDownloadBaseUrl("http://" + server.address() + "/onedrive");
        BoxConfig.setLocalRoot(new File(root, "box"));
        // Listings cached by an earlier run would be shown before the server is asked.
        for (String type : new String[]{"GOOGLE_DRIVE", "DROPBOX", "ONE_DRIVE", "BOX"}) CacheRegistry.getCache(type).release();
        return new CloudHost(root, server);
    }

    public void stop() {
        server.stop();
        SPUtils.getInstance().remove("cloud_server");
        // The chosen Google account outlives the run in the settings, and it is not on the next run's device.
        SPUtils.getInstance().remove("GOOGLE_ACCOUNT_NAME");
        GoogleAuthUtil.token = null;
    }

    /** A file (text) or, with text null, a folder in a provider's folder. */
    public File make(String provider, String path, String text) throws IOException {
        // path may contain slashes. e.g. make("box", "docs/a.txt", "hi") creates root/box/docs and
        // writes two UTF-8 bytes to a.txt there.
        File file = new File(root, provider + "/" + path);
        if (text == null) {
            file.mkdirs();
        } else {
            file.getParentFile().mkdirs();
            // Files.write replaces the content of a file that already exists.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    public File file(String provider, String path) {
        return new File(root, provider + "/" + path);
    }

    /** Signed in to Drive as an account of the device. */
    public static void signInToDrive() {
        // GET_ACCOUNTS lets the app list the device's accounts, where it looks for the saved
        // account name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SPUtils.getInstance().put("GOOGLE_ACCOUNT_NAME", GOOGLE_ACCOUNT);
        addGoogleAccount(RuntimeEnvironment.getApplication());
    }

    /** The Google account is on the device, as this context sees it. */
    public static void addGoogleAccount(Context context) {
        // browse passes the activity here before it is created, so the account is already present
        // when its onCreate looks for it.
        shadowOf(AccountManager.get(context)).addAccount(new Account(GOOGLE_ACCOUNT, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE));
    }

    /** Opens a provider's browser with its account: Drive's Google account, or the local user. */
    public static FragmentActivity browse(String type) throws InterruptedException {
        // Only Drive needs a device account; every other provider is opened under the name "Local
        // User".
        return openDetails(type, "GOOGLE_DRIVE".equals(type) ? GOOGLE_ACCOUNT : "Local User", CloudHost::addGoogleAccount);
    }

    /** Opens a provider's browser as the account list does: DetailsCloudActivity with its type and name. */
    public static FragmentActivity openDetails(String type, String name) throws InterruptedException {
        return openDetails(type, name, activity -> { });
    }

    /** The same, with the device set up for the activity (its accounts...) before it starts. */
    public static FragmentActivity openDetails(String type, String name, Consumer<Activity> device) throws InterruptedException {
        AndroidHost.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsCloudActivity.class)
                .putExtra("KEY_TITLE_CLOUD", type).putExtra("KEY_NAME_CLOUD", name);
        // buildActivity constructs the activity without creating it, so device can prepare what
        // the activity will see in onCreate.
        ActivityController<DetailsCloudActivity> controller = Robolectric.buildActivity(DetailsCloudActivity.class, intent);
        device.accept(controller.get());
        FragmentActivity activity = controller.setup().get();
        // Returns once at least one item name is shown, or after waitFor's 10 s. An empty folder
        // therefore always takes the full wait.
        AndroidHost.waitFor(() -> !shownNames(activity).isEmpty());
        return activity;
    }

    public static Fragment fragment(FragmentActivity activity) {
        // The browser's current page is the fragment in the details container; the result is null
        // if none is attached there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fr_container_details);
    }

    /** The item names the browser shows (TextViews named item_name* in its lists). */
    public static List<String> shownNames(FragmentActivity activity) {
        // A frame passes, so the lists lay out what their adapters were given.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        List<String> names = new ArrayList<>();
        // Only the details container is searched, so toolbar titles and dialogs are not counted.
        collect(activity.findViewById(R.id.fr_container_details), names);
        return names;
    }

    private static void collect(View view, List<String> names) {
        // Hidden subtrees are skipped, so a list under an invisible view contributes no names.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        // Views without an id are skipped because getResourceEntryName needs a real resource id.
        if (view instanceof TextView && view.getId() != View.NO_ID
                && view.getResources().getResourceEntryName(view.getId()).startsWith("item_name")) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), names);
        }
    }

    /** The device loses its connection. */
    public static void goOffline() {
        // Both contexts are changed because the app may ask the test's Application or the one the
        // utility library kept from Utils.init. As AndroidHost.prepare notes, these two can
        // differ.
        for (Context context : new Context[]{RuntimeEnvironment.getApplication(), Utils.getApp()}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }
}
