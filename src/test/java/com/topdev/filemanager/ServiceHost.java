/*
 * Drains the start requests that Robolectric's application shadow recorded and delivers each one
 * to its service. Intents for other packages, or without a component, are dropped. PlayBackService
 * intents go to the instance PlayerRemote holds, if there is one. Other services are built,
 * created and sent one start command, and an IntentService is waited on until it stops itself,
 * then destroyed. The main looper runs after each intent, so work that service posted is done
 * before the next.
 */
package com.topdev.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import com.app.resource.viewer.audioandvideo.PlayerRemote;
import com.app.resource.viewer.audioandvideo.streamservice.PlayBackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does for started services what Android does and Robolectric only records: each intent the app
 * started reaches its service. The running (bound) PlayBackService gets its intents itself; the
 * app's other services are created, run and, once they stop themselves, destroyed.
 */
public final class ServiceHost {

    private ServiceHost() {
    }

    public static void runStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // getNextStartedService removes the intent it returns. The loop therefore ends once every
        // recorded start has been handled, including starts made by services run here.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            if (next.getComponent().getClassName().equals(PlayBackService.class.getName())) {
                // With no PlayBackService held, its intent is dropped.
                if (PlayerRemote.service != null) {
                    // Flags 0 and start id 1, as for a first start.
                    PlayerRemote.service.onStartCommand(next, 0, 1);
                }
            } else {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                ServiceController<? extends Service> service = Robolectric.buildService(type, next).create().startCommand(0, 1);
                // Only IntentServices are destroyed; other services stay created after their
                // command.
                if (service.get() instanceof IntentService) {
                    // IntentService handles the intent on its own worker thread and calls stopSelf
                    // when done. waitFor polls for that for up to 10 s.
                    AndroidHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
                    service.destroy();
                }
            }
            ShadowLooper.idleMainLooper();
        }
    }
}

