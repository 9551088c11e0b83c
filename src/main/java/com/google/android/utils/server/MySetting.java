/*
 * Lazily loaded singleton of the app's remote-style settings, parsed by Gson from a bundled JSON
 * asset. getSetting reads the asset on its first call and caches the result, even when that result
 * is a default object. Nested classes mirror the JSON structure, and their field initializers act
 * as the defaults for keys the file leaves out. Readers such as the ad managers and UpdateWrapper
 * use the public fields directly.
 */
package com.google.android.utils.server;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The maker's settings for ads, cross-promotion, feedback and updates. They are read once from the
 * bundled asset setting.json; every field keeps its default when the asset cannot be read, and
 * loaded stays null then.
 */
public class MySetting {

    private static final String ASSET_NAME = "setting.json";

    /**
     * Cached for the process; once set, it is never read again or replaced.
     */
    private static MySetting setting;

    public Ads ads = new Ads();
    /**
     * App promoted at start-up.
     */
    public More more;
    public Data data = new Data();
    /**
     * Address for feedback and support mails.
     */
    public String email = "";
    /**
     * Null unless the file has an update entry; UpdateWrapper treats null as "no update".
     */
    public Update update;
    private App app = new App();
    /**
     * Time in milliseconds at which the settings were read; null until then.
     */
    public Long loaded;

    /**
     * Synchronized so that two threads asking at once still read the asset only once.
     */
    public static synchronized MySetting getSetting() {
        if (setting == null) {
            setting = read();
        }
        return setting;
    }

    /**
     * Gson builds the objects through their no-argument constructors, so any field whose key is
     * missing keeps the default given above.
     */
    private static MySetting read() {
        try (Reader reader = new InputStreamReader(Utils.getApp().getAssets().open(ASSET_NAME), StandardCharsets.UTF_8)) {
            MySetting read = new Gson().fromJson(reader, MySetting.class);
            // Gson returns null for an empty file; that case falls through to a default object.
            if (read != null) {
                read.loaded = System.currentTimeMillis();
                return read;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getSetting caches this default too, so a failed read is not retried in this process.
        return new MySetting();
    }

    public App getApp() {
        return app;
    }

    public static class Ads {
        public Type type = new Type();
        /**
         * Clicks between two click ads.
         */
        public int items = 3;
        /**
         * Network order that replaces a request's own list when not empty.
         */
        public String priority = "";
        public boolean random = false;
        /**
         * Milliseconds after install before the open ad may show.
         */
        public Long delay = 0L;
        public Ids ids = new Ids();
    }

    /**
     * Comma-separated network lists per ad kind: banner, native and full-screen positions.
     */
    public static class Type {
        public String b = "";
        public String n = "";
        public P p = new P();
    }

    public static class P {
        public String open = "";
        public String close = "";
        public String click = "";
        public String gift = "";
        public String sws = "";
    }

    public static class Ids {
        /**
         * Audience Network uses the same four-id shape as Ad Manager.
         */
        public Rxadmob fan = new Rxadmob();
        public Rxadmob rxadmob = new Rxadmob();
        /**
         * Private, so other code reads these only through the getters; Gson still fills them from
         * the file.
         */
        private String startapp = "";
        private String unity = "";

        public String getStartapp() {
            return startapp;
        }

        public String getUnity() {
            return unity;
        }
    }

    /**
     * Unit ids of one network (Audience Network, Ad Manager): banner, native, medium rectangle and
     * full-screen (popup).
     */
    public static class Rxadmob {
        private String b = "";
        private String n = "";
        private String m = "";
        private String p = "";

        public String getB() {
            return b;
        }

        public String getN() {
            return n;
        }

        public String getM() {
            return m;
        }

        public String getP() {
            return p;
        }
    }

    /**
     * A promoted app: package id, icon url, title, description, country filter and whether the
     * user may skip it.
     */
    public static class More {
        public String id;
        public String img;
        public String title;
        public String des;
        public String filter;
        public boolean skip;
    }

    public static class Data {
        public List<More> more = new ArrayList<>();
    }

    /**
     * Latest published version of the app.
     */
    public static class Update {
        public int version;
    }

    public static class App {
        /**
         * Comma-separated lowercase SIM countries the app is meant for.
         */
        public String sim = "";
    }
}
