package com.topdev.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.app.resource.viewer.audioandvideo.streamservice.PlayBackService;
import com.app.resource.webserver.AndroidWebService;
import com.blankj.utilcode.util.Utils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * Does what Android does for the app and Robolectric leaves to its host: the user's grants, the
 * app's bound services, and the start from the manifest's LAUNCHER entry.
 */
public final class AndroidHost {

    private AndroidHost() {
    }

    /** The user has granted storage access and drawing over other apps. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * A bindService of one of the app's services gets that service's own binder, as on a device;
     * an unbindService, as there, tells the connection nothing.
     */
    @SafeVarargs
    public static void bindServices(Class<? extends Service>... types) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        for (Class<? extends Service> type : types) {
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** Lets background work and the main looper run until the condition holds (at most 10 s). */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The user's grants and the app's bound services, before an activity starts. */
    public static void prepare() {
        // utilcodex's provider does this at each process start; Robolectric makes a new
        // Application for each test but keeps the library's static one.
        Utils.init(RuntimeEnvironment.getApplication());
        grantPermissions();
        bindServices(PlayBackService.class, AndroidWebService.class);
        // The home screen's category counts run on the caller's thread instead of the io pool, in
        // the same order, so none lands on the main looper after the test has ended.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    /** Starts the LAUNCHER activity of the manifest and lets the main looper run. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        prepare();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
