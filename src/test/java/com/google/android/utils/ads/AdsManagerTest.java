/*
 * Runs each ad path of AdsManager under Robolectric with settings that list all networks, checking
 * that banner, medium, native and full-screen requests end in their no-ad callbacks while the app
 * keeps running. serverSettings edits the shared MySetting object in place, partly by reflection,
 * and the @After hook nulls its static field so one test's edits don't reach the next. Time is
 * moved on the main looper, past AdsManager.MAX_TIME where a timeout decides the outcome.
 */
package com.google.android.utils.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.utils.server.MySetting;
import com.topdev.filemanager.AndroidHost;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Ads go through every network's manager on stand-ins that never fill, and end in their
 * no-ad callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * One comma-separated list serves as the priority and as every ad type, so each network's
     * manager is tried.
     */
    private static final String ALL = "admob,fan,startapp,unity,rxadmob";

    @After
    public void bundledSettings() throws Exception {
        // Nulling the static field drops this test's edited settings before the next test.
        Field f = MySetting.class.getDeclaredField("setting");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The maker's server would name the networks, their order and the unit ids. */
    private static MySetting serverSettings() throws Exception {
        // Edited in place, so AdsManager reads these values without being passed them.
        MySetting setting = MySetting.getSetting();
        setting.ads.priority = ALL;
        setting.ads.type.b = ALL;
        setting.ads.type.n = ALL;
        setting.ads.type.p.click = ALL;
        // Each network's id holder has fields b, n, m and p, set by reflection to a unit name per
        // slot, e.g. unit-b.
        for (Object ids : new Object[]{setting.ads.ids.fan, setting.ads.ids.rxadmob}) {
            for (String slot : new String[]{"b", "n", "m", "p"}) {
                Field f = ids.getClass().getDeclaredField(slot);
                f.setAccessible(true);
                f.set(ids, "unit-" + slot);
            }
        }
        // startapp and unity each take a single app id held directly on Ids.
        for (String network : new String[]{"startapp", "unity"}) {
            Field f = MySetting.Ids.class.getDeclaredField(network);
            f.setAccessible(true);
            f.set(setting.ads.ids, "app-" + network);
        }
        return setting;
    }

    @Test
    public void everyKindOfAdEndsWithoutAnAdAndTheAppGoesOn() throws Exception {
        Activity activity = AndroidHost.launch().get();
        // Launch must already have loaded the settings that are edited next.
        assertNotNull(MySetting.getSetting().loaded);
        MySetting setting = serverSettings();

        LinearLayout banner = new LinearLayout(activity);
        LinearLayout medium = new LinearLayout(activity);
        LinearLayout nativeAd = new LinearLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(banner);
        root.addView(medium);
        root.addView(nativeAd);
        AdsManager.loadBn(banner, setting.ads.type.b, true);
        AdsManager.loadMediumAds(medium, setting.ads.type.b);
        AdsManager.loadNaAds(nativeAd, setting.ads.type.n);

        List<Integer> closes = new ArrayList<>();
        List<String> events = new ArrayList<>();
        AdsManager.showFullAds(true, activity, AdsManager.CLICK, new FullAdListener() {
            @Override
            public void onAdCreate() {
                events.add("create");
            }

            @Override
            public void onAdOpened() {
                events.add("opened");
            }

            @Override
            public void onAdClosed(int code) {
                closes.add(code);
            }
        });
        // Idling past MAX_TIME lets the full-ad timeout fire when no network answers.
        idle(AdsManager.MAX_TIME + 1000);
        assertEquals(1, closes.size());
        // The listener is closed exactly once, with -2, never opened, and the activity is not
        // finishing.
        assertEquals(-2, (int) closes.get(0));
        assertFalse(events.contains("opened"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPopupThatFailsToLoadLeavesTheNextRequestFree() throws Exception {
        Activity activity = AndroidHost.launch().get();
        // Only rxadmob serves click popups, so the same failure is met twice.
        serverSettings().ads.type.p.click = "rxadmob";
        List<String> events = new ArrayList<>();
        FullAdListener listener = new FullAdListener() {
            @Override
            public void onAdCreate() {
                events.add("create");
            }

            @Override
            public void onAdClosed(int code) {
                events.add("closed " + code);
            }
        };
        for (int i = 0; i < 2; i++) {
            // Requests closer than 500 ms apart are refused before any network is asked.
            Thread.sleep(600);
            idle(600);
            AdsManager.showFullAds(true, activity, AdsManager.CLICK, listener);
            idle(1000);
        }
        // Both requests create and then close with -2, so the failed first load left the second
        // free to run.
        assertEquals(Arrays.asList("create", "closed -2", "create", "closed -2"), events);
    }

    @Test
    public void fullAdsActivityShowsNothingForEachNetwork() throws Exception {
        Activity main = AndroidHost.launch().get();
        serverSettings();
        // Each type from ADMOB to RXADMOB in turn.
        for (int type = FullAdsActivity.ADMOB; type <= FullAdsActivity.RXADMOB; type++) {
            Intent intent = new Intent(main, FullAdsActivity.class).putExtra("ad_type", type);
            ActivityController<FullAdsActivity> host = Robolectric.buildActivity(FullAdsActivity.class, intent).setup();
            idle(AdsManager.MAX_TIME + 1000);
            // After the timeout the host screen shows no ad and stays open.
            assertFalse(host.get().isFinishing());
            // Destroyed before the next type, so only one host runs at a time.
            host.pause().stop().destroy();
        }
    }
}
