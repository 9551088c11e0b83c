/*
 * Drives the PC transfer screen end to end under Robolectric. Each test fakes the device's network
 * and opens the screen through the main activity's drawer. It then taps start/stop, hands the
 * started intent to the bound service by hand, and talks HTTP to the server at the address the
 * screen shows. JSON actions are posted to one handler path and checked against files on external
 * storage, while downloads and zips are plain GETs. Tests share the controller and base fields,
 * and tearDown stops the server and resets static state so the next test can bind 8888 again.
 */
package com.app.resource.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.Toasts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * PC file transfer. The control screen starts AndroidWebService, whose FileWebServer answers a
 * client on this machine on port 8888.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidWebServiceActivityTest {

    /**
     * Every JSON action, download, zip and upload goes to this one path, and the served page is
     * expected to contain it too.
     */
    private static final String HANDLER = "/bridges/php/handler.php";

    /**
     * Kept so tearDown can reach the screen's service; it stays null in a test that fails before
     * opening the screen.
     */
    private ActivityController<AndroidWebServiceActivity> controller;
    /**
     * Set only by startServer, from the Wi-Fi address label, so requests follow whatever address
     * the screen displays.
     */
    private String base;

    /**
     * Binding and closing throws if anything still holds 8888, so a server leaked by another test
     * shows up here rather than as a confusing connection failure later.
     */
    @Before
    public void portIsFree() throws Exception {
        // The server binds 8888, as the code fixes it.
        new ServerSocket(8888).close();
    }

    @After
    public void tearDown() {
        // The null checks cover a test that failed before the screen opened or before it had a
        // service; stopping here frees 8888 for the next test's portIsFree check.
        if (controller != null && controller.get().service != null) {
            controller.get().service.stopServer();
        }
        // The running flag is static and outlives the activity and service, so without this it
        // would carry into the next test's checks.
        AndroidWebService.running = false;
        // Resets the MediaStoreHost that the transfer test indexes files into.
        MediaStoreHost.reset();
    }

    /** The device's active network is of the given type, named as the system names it. */
    private static void connect(int type, String typeName) {
        Application app = RuntimeEnvironment.getApplication();
        // The trailing arguments give subtype 0 and mark the network available and connected.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // The names are written by reflection, as newInstance takes only the type number; callers
        // reading getTypeName then see WIFI or MOBILE, with an empty subtype name.
        ReflectionHelpers.setField(network, "mTypeName", typeName);
        ReflectionHelpers.setField(network, "mSubtypeName", "");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** The device is on Wi-Fi, with this machine's loopback address as its address. */
    private static void connectWifi() {
        Application app = RuntimeEnvironment.getApplication();
        connect(ConnectivityManager.TYPE_WIFI, "WIFI");
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /** Opens the screen the way the drawer does, from the running app. */
    private AndroidWebServiceActivity openFromDrawer() throws Exception {
        // Launching through AndroidHost grants permissions and binds the app's services before the
        // main activity exists.
        Activity main = AndroidHost.launch().get();
        // Drops whatever the launch itself started, so the next started activity read below is the
        // one the drawer item opens.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ll_PcFile_Settings).performClick();
        // Advances the main looper by 400 ms so posted or delayed work from the click runs before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AndroidWebServiceActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the screen from the very intent the drawer sent, so any extras it carries reach
        // onCreate.
        controller = Robolectric.buildActivity(AndroidWebServiceActivity.class, intent).setup();
        // Lets work posted during setup finish before the test reads the screen or its service.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Taps start/stop; Android hands the started intent to the (bound) service. */
    private static void tapStartStop(AndroidWebServiceActivity activity) {
        // Cleared first so getNextStartedService reports only what this tap started; null then
        // means the screen declined to start anything, as the no-Wi-Fi test checks.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        activity.findViewById(R.id.btn_start_stop).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null) {
            // Robolectric records startService without running it, so the intent is delivered to
            // the bound service instance by hand, with flags 0 and start id 1.
            activity.service.onStartCommand(started, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL(base + path).openConnection();
    }

    private static byte[] read(HttpURLConnection connection) throws Exception {
        // HttpURLConnection throws from getInputStream on 4xx and 5xx replies, so error bodies
        // such as the 403 text are read from the error stream; getResponseCode also sends any body
        // written so far.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private String get(String path) throws Exception {
        return new String(read(open(path)), StandardCharsets.UTF_8);
    }

    /** The page posts its JSON as the request body. */
    private JSONObject post(JSONObject data) throws Exception {
        HttpURLConnection connection = open(HANDLER);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(read(connection), StandardCharsets.UTF_8));
    }

    private Set<String> list(String path) throws Exception {
        // Only each entry's name is kept, so tests compare plain name sets regardless of listing
        // order.
        JSONArray result = post(new JSONObject().put("action", "list").put("path", path)).getJSONArray("result");
        Set<String> names = new HashSet<>();
        for (int i = 0; i < result.length(); i++) {
            names.add(result.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static void assertSuccess(JSONObject answer) throws Exception {
        // A success reply nests a successLoadData object holding a successLoadData boolean; the
        // whole reply is the failure message, so a refusal shows what came back.
        assertTrue(answer.toString(), answer.has("successLoadData") && answer.getJSONObject("successLoadData").getBoolean("successLoadData"));
    }

    private static File write(File file, String text) throws Exception {
        // Missing folders are created, so a test can write into a new folder under storage in one
        // call.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private AndroidWebServiceActivity startServer() throws Exception {
        connectWifi();
        AndroidWebServiceActivity activity = openFromDrawer();
        tapStartStop(activity);
        assertTrue(AndroidWebService.running);
        base = ((TextView) activity.findViewById(R.id.tv_ip_address_wifi)).getText().toString();
        return activity;
    }

    @Test
    public void transfersFilesWithAClientOnThisMachine() throws Exception {
        // Server paths are relative to external storage: the client's /transfer is this folder.
        File storage = Environment.getExternalStorageDirectory();
        File run = new File(storage, "transfer");
        // Both files are also indexed with MediaStoreHost, and the listing below expects them
        // beside the dest folder.
        MediaStoreHost.index(write(new File(run, "a.txt"), "alpha"), write(new File(run, "b.txt"), "beta"));
        new File(run, "dest").mkdirs();

        AndroidWebServiceActivity activity = startServer();
        // The loopback address from connectWifi plus the fixed port.
        assertEquals("http://127.0.0.1:8888", base);
        // While the server runs, the button reads cancel instead of start.
        assertEquals(activity.getString(R.string.cancel), ((TextView) activity.findViewById(R.id.tv_btn_start_stop)).getText().toString());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The running notification uses 8888 as its id and shows the same address as the screen;
        // its channel must exist for it to post on Android 8 and later.
        Notification shown = shadowOf(notifications).getNotification(8888);
        assertNotNull(shown);
        assertEquals(base, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));

        // The page, then what it asks the handler for
        assertTrue(get("/").contains(HANDLER));
        // Listing paths are the client's, not the device's.
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt", "dest")), list("/transfer"));

        // The path is URL-encoded as the page would send it; the reply is the file's raw bytes
        // with a Content-Disposition naming the file.
        HttpURLConnection download = open(HANDLER + "?action=download&path=" + URLEncoder.encode("/transfer/a.txt", "UTF-8"));
        assertEquals("alpha", new String(read(download), StandardCharsets.UTF_8));
        assertEquals("attachment; filename=\"a.txt\"", download.getHeaderField("Content-Disposition"));

        HttpURLConnection upload = open(HANDLER);
        // The multipart body is built by hand: a destination field with the URL-encoded folder,
        // then one file part named file-0, each opened by --boundary, and the whole closed by
        // --boundary--.
        String boundary = "----run";
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary + "; charset=utf-8");
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"destination\"\r\n\r\n"
                    + URLEncoder.encode("/transfer", "UTF-8") + "\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file-0\"; filename=\"c.txt\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\ngamma\r\n"
                    + "--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertSuccess(new JSONObject(new String(read(upload), StandardCharsets.UTF_8)));
        // The file lands in the destination folder under the part's filename.
        assertEquals("gamma", text(new File(run, "c.txt")));
        // The upload is announced as a new file, on a channel
        String uploaded = new File(run, "c.txt").getPath();
        // The new-file notification's id is the hash of the device path, so a later upload to the
        // same path would replace it; its tap intent carries that path as KEY_PATH_FILE.
        Notification announced = shadowOf(notifications).getNotification(uploaded.hashCode());
        assertEquals("c.txt", announced.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(notifications.getNotificationChannel(announced.getChannelId()));
        assertEquals(uploaded, shadowOf(announced.contentIntent).getSavedIntent().getStringExtra("KEY_PATH_FILE"));

        // The next steps build on each other: c.txt becomes renamed.txt, which moves into made,
        // and made is removed further down.
        assertSuccess(post(new JSONObject().put("action", "createFolder").put("newPath", "/transfer/made")));
        assertTrue(new File(run, "made").isDirectory());

        assertSuccess(post(new JSONObject().put("action", "rename").put("item", "/transfer/c.txt").put("newItemPath", "/transfer/renamed.txt")));
        assertEquals("gamma", text(new File(run, "renamed.txt")));
        assertFalse(new File(run, "c.txt").exists());

        assertSuccess(post(new JSONObject().put("action", "move").put("items", new JSONArray().put("/transfer/renamed.txt")).put("newPath", "/transfer/made")));
        assertEquals("gamma", text(new File(run, "made/renamed.txt")));
        assertFalse(new File(run, "renamed.txt").exists());

        // singleFilename names the copy in the target folder, and the source b.txt stays where it
        // was.
        assertSuccess(post(new JSONObject().put("action", "copy").put("items", new JSONArray().put("/transfer/b.txt")).put("newPath", "/transfer/dest").put("singleFilename", "copy.txt")));
        assertEquals("beta", text(new File(run, "dest/copy.txt")));
        assertEquals("beta", text(new File(run, "b.txt")));
        // A copy into the file's own folder is refused and leaves the file as it was.
        JSONObject ownFolder = post(new JSONObject().put("action", "copy").put("items", new JSONArray().put("/transfer/b.txt")).put("newPath", "/transfer").put("singleFilename", "twin.txt"));
        // Refusals come back inside the JSON as result.success false, not as an HTTP error; copy
        // and move into the same folder are both refused.
        assertFalse(ownFolder.getJSONObject("result").getBoolean("success"));
        ownFolder = post(new JSONObject().put("action", "move").put("items", new JSONArray().put("/transfer/b.txt")).put("newPath", "/transfer"));
        assertFalse(ownFolder.getJSONObject("result").getBoolean("success"));
        // Neither refused call touched b.txt.
        assertEquals("beta", text(new File(run, "b.txt")));

        // The folder goes with the renamed.txt moved into it earlier.
        assertSuccess(post(new JSONObject().put("action", "remove").put("items", new JSONArray().put("/transfer/made"))));
        assertFalse(new File(run, "made").exists());
        // Removing it again fails: it is gone.
        assertFalse(post(new JSONObject().put("action", "remove").put("items", new JSONArray().put("/transfer/made"))).getJSONObject("result").getBoolean("success"));

        // %5B%5D is an encoded [], so items repeats once per file; toFilename names the zip in the
        // Content-Disposition.
        HttpURLConnection zip = open(HANDLER + "?action=downloadMultiple&toFilename=two.zip&items%5B%5D="
                + URLEncoder.encode("/transfer/a.txt", "UTF-8") + "&items%5B%5D=" + URLEncoder.encode("/transfer/b.txt", "UTF-8"));
        assertEquals("application/zip", zip.getContentType());
        assertEquals("attachment; filename=\"two.zip\"", zip.getHeaderField("Content-Disposition"));
        Set<String> entries = new HashSet<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(read(zip)))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Each entry is read to its end before the next; the names carry no folder, so the
                // files appear as a.txt and b.txt.
                entries.add(entry.getName() + "=" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("a.txt=alpha", "b.txt=beta")), entries);

        // Stop: the notification's action, sent to the service
        Intent stop = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(AndroidWebService.class.getName(), stop.getComponent().getClassName());
        activity.service.onStartCommand(stop, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AndroidWebService.running);
        assertEquals(activity.getString(R.string.txt_start), ((TextView) activity.findViewById(R.id.tv_btn_start_stop)).getText().toString());
        // Stopping removes the running notification and frees the port; a server still bound would
        // make the bind below throw.
        assertNull(shadowOf(notifications).getNotification(8888));
        new ServerSocket(8888).close();
    }

    @Test
    public void refusesWhatItMustNotServe() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // The file sits beside external storage, not inside it; the nanoTime suffix keeps separate
        // runs from colliding.
        File outside = write(new File(storage.getParentFile(), "outside-" + System.nanoTime() + ".txt"), "secret");
        startServer();

        // Outside storage: 403 for a download, nothing listed, nothing removed
        String escape = "/../" + outside.getName();
        // /../ climbs out of the storage root to reach the file; downloads refuse with a 403 and a
        // plain Forbidden body.
        HttpURLConnection download = open(HANDLER + "?action=download&path=" + URLEncoder.encode(escape, "UTF-8"));
        assertEquals(403, download.getResponseCode());
        assertEquals("Forbidden", new String(read(download), StandardCharsets.UTF_8));
        // Listing the parent of the root returns an empty result rather than an error.
        assertTrue(list("/..").isEmpty());
        JSONObject refused = post(new JSONObject().put("action", "remove").put("items", new JSONArray().put(escape)));
        assertFalse(refused.getJSONObject("result").getBoolean("success"));
        // The file keeps its text after the refused remove.
        assertEquals("secret", text(outside));

        // A GET to the handler without an action, and an action it does not know
        HttpURLConnection bare = open(HANDLER + "?action=list");
        assertEquals(200, bare.getResponseCode());
        assertEquals("Action : list unknown!", new String(read(bare), StandardCharsets.UTF_8));
        // Built by hand rather than through post, since the unknown-action reply is plain text
        // that post would fail to parse.
        HttpURLConnection unknown = open(HANDLER);
        unknown.setDoOutput(true);
        unknown.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = unknown.getOutputStream()) {
            out.write("{\"action\":\"explode\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, unknown.getResponseCode());
        assertEquals("Action : explode unknown!", new String(read(unknown), StandardCharsets.UTF_8));
        outside.delete();
    }

    @Test
    public void withoutWifiNothingStarts() throws Exception {
        // Mobile data only and no Wi-Fi connection info, so the screen has no Wi-Fi address to
        // serve on.
        connect(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        AndroidWebServiceActivity activity = openFromDrawer();
        tapStartStop(activity);
        assertFalse(AndroidWebService.running);
        // The tap recorded no service start, and the screen shows a snackbar instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text) != null);
    }

    @Test
    public void anSdCardPathWithoutItsGrantAsksForIt() throws Exception {
        // Robolectric's context has no second storage, so the path is the one the page shows for a card
        AndroidWebServiceActivity activity = startServer();
        // /SDCard paths need a stored tree grant; without one the action is refused and the screen
        // is asked to show its SD card intro.
        JSONObject refused = post(new JSONObject().put("action", "createFolder").put("newPath", "/SDCard/new"));
        assertFalse(refused.getJSONObject("result").getBoolean("success"));
        // Idled so work posted by the refusal reaches the screen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The empty default means no grant has been stored yet.
        assertTrue(SPUtils.getInstance().getString("TREE_URI", "").isEmpty());
        assertNotNull(activity.sdCardIntro.getParent());

        // Through the intro to the tree picker; a folder of the card is refused, its root kept
        activity.sdCardIntro.findViewById(R.id.btn_done_intro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intro's done button starts the document tree picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        String root = "content://com.android.externalstorage.documents/tree/1234-5678%3A";
        // A folder inside the card is rejected with a toast asking for the card's root, and
        // nothing is stored.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse(root + "Music")));
        assertEquals(activity.getString(R.string.txt_alert_choose_root_sdcard), Toasts.latest());
        assertTrue(SPUtils.getInstance().getString("TREE_URI", "").isEmpty());
        // The bare root is accepted and stored under TREE_URI exactly as the picker returned it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse(root)));
        assertEquals(root, SPUtils.getInstance().getString("TREE_URI", ""));
    }
}
