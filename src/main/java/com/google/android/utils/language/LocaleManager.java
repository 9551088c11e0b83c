/*
 * Stores the chosen language key in default shared preferences and applies it by building a
 * Locale, making it the process default and returning a context configured for it. setLocale reads
 * the stored key through getLanguage, while setNewLocale first persists a new key; both go through
 * updateResources, and the key "auto" keeps the system locale. showDialog lists the supported
 * languages by their own display names and stars premium-only ones for non-premium users. On
 * confirmation it either opens the premium screen, or persists the matching key and relaunches the
 * app after a short notice dialog.
 */
package com.google.android.utils.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.utils.R;
import com.google.android.utils.base.LBaseSupportActivity;
import com.google.android.utils.iap.PremiumManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocaleManager {
    private static final String LANGUAGE_SELECTED = "LANGUAGE_SELECTED";

    /**
     * Returns the stored key if present. Otherwise premium users get the device language, possibly
     * followed by "-" and the device country (e.g. "fr-FR"), and everyone else gets "en-US".
     */
    public static String getLanguage(Context context) {
        // A device locale of fr_FR gives "fr-FR", and one with an empty country such as "de" gives
        // "de"; a stored value may also be "auto", which showDialog writes.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_SELECTED,
                                                                                PremiumManager.isPremiumVersion() ?
                                                                                        Locale.getDefault().getLanguage()
                                                                                                + (ObjectUtils.isEmpty(Locale.getDefault().getCountry()) ?
                                                                                                "" :
                                                                                                "-" + Locale.getDefault().getCountry())
                                                                                        : "en-US");
    }

    /**
     * Entries are split on "_" into language and country; the first entry whose country matches
     * ignoring case and whose language is a supported key wins, so a hypothetical "pt_BR" with
     * country "br" yields "pt" if "pt" is supported; otherwise null.
     */
    private static String getLanguageFromCountry(Context context, String country) {
        String[] key_country = context.getResources().getStringArray(R.array.CountryCodes);
        List<String> listKey = Arrays.asList(context.getResources().getStringArray(R.array.key_language_support));
        for (String one : key_country) {
            String[] oneLanguage = one.split("_");
            if (oneLanguage.length > 1 && oneLanguage[1].equalsIgnoreCase(country) && listKey.contains(oneLanguage[0]))
                return oneLanguage[0];
        }
        return null;
    }

    public static String getLanguageName(Context context) {
        // "en-US" becomes Locale("en","US"); if its display name is "English (United States)",
        // toDisplayCase turns it into "English (united States)".
        String[] temp = getLanguage(context).split("-");
        Locale locale = temp.length > 1 ? new Locale(temp[0], temp[1]) : new Locale(temp[0]);
        return toDisplayCase(locale.getDisplayName(locale));
    }

    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        // API 24 and up read the first entry of the locale list; older versions read the single
        // legacy locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    private static void persistLanguage(Context context, String language) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // getLanguage call right after sees the new key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE_SELECTED, language).apply();
    }

    private static void restartToApplyLanguage(Activity activity) {
        // The dialog cannot be cancelled, so it stays up until the delayed relaunch below
        // dismisses it.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity).content(R.string.abc_msg_restart_to_change_config).cancelable(false).canceledOnTouchOutside(false).show();
        // The Handler binds to the calling thread's looper, so this must run on a looper thread.
        // After 3000 ms the dialog is dismissed and AppUtils.relaunchApp(true) runs.
        new Handler().postDelayed(() -> {
            dialog.dismiss();
            AppUtils.relaunchApp(true);
        }, 3000);
    }

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    public static void showDialog(final LBaseSupportActivity activity) {
        // The country comes from the SPUtils key "PREF_CURRENT_COUNTRY" and defaults to "US".
        showDialog(activity, SPUtils.getInstance().getString("PREF_CURRENT_COUNTRY", "US").toUpperCase());
    }

    /**
     * The first character and any character after a space, apostrophe, hyphen or slash are
     * upper-cased, and all others are lower-cased: "español (estados unidos)" becomes "Español
     * (estados Unidos)", because the "(" after a space takes the capital and the "e" after it does
     * not; an empty string returns empty.
     */
    private static String toDisplayCase(String s) {
        final String ACTIONABLE_DELIMITERS = " '-/";
        StringBuilder sb = new StringBuilder();
        boolean capNext = true;
        for (char c : s.toCharArray()) {
            c = (capNext) ? Character.toUpperCase(c) : Character.toLowerCase(c);
            sb.append(c);
            capNext = (ACTIONABLE_DELIMITERS.indexOf((int) c) >= 0);
        }
        return sb.toString();
    }

    private static Context updateResources(Context context, String language) {
        // Starts from the system locale, which is used unchanged for "auto"; the system
        // orientation is read here and copied into the app configuration below.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        int orientation = Resources.getSystem().getConfiguration().orientation;
        if (!language.equals("auto")) {
            switch (language) {
                // The Chinese keys map to fixed locales: "zh-rCN" and "zh" both become
                // SIMPLIFIED_CHINESE, and "zh-rTW" becomes TRADITIONAL_CHINESE.
                case "zh-rCN":
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case "zh":
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case "zh-rTW":
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
                default:
                    // "pt-BR" becomes Locale("pt","BR") and "fr" becomes Locale("fr").
                    String[] split = language.split("-");
                    if (split.length <= 1) locale = new Locale(split[0]);
                    else locale = new Locale(split[0], split[1]);
                    break;
            }
        }
        // Making it the JVM default means later Locale.getDefault calls, including the premium
        // fallback in getLanguage, see the chosen language.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Layout direction follows the locale, so a right-to-left language flips the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) config.setLayoutDirection(locale);
        config.orientation = orientation;

        // From API 17 a new configured context is returned, and from API 24 the default LocaleList
        // is replaced as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            context = context.createConfigurationContext(config);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            // Below API 17 there is no createConfigurationContext, so the shared Resources are
            // updated in place and the original context is returned.
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context;
    }

    public static void showDialog(final LBaseSupportActivity activity, String countryCode) {

        final String[] key_language = activity.getResources().getStringArray(R.array.key_language_support);
        final List<String> listDisplayLanguage = new ArrayList<>();
        // This is the label to preselect: the automatic label for premium users, "English" for
        // others, replaced below by the stored language's display name when a supported key
        // matches it.
        String defaultLanguage = activity.getString(R.string.abc_automatic);
        if (!PremiumManager.isPremiumVersion()) {
            defaultLanguage = "English";
        }
        String keyLanguage = getLanguageFromCountry(activity, countryCode);
        boolean haveKey = false;
        for (String one : key_language) {
            String[] split = one.split("-");
            Locale locale;
            if (split.length > 1) locale = new Locale(split[0], split[1]);
            else locale = new Locale(one);

            // The stored key is compared ignoring case; defaultLanguage keeps the raw display
            // name, which the later match also compares ignoring case.
            if (one.equalsIgnoreCase(getLanguage(activity))) {
                defaultLanguage = locale.getDisplayName(locale);
            }

            // "en" is always left out, and "vi" is left out for non-premium users, because both
            // are inserted at fixed places at the top.
            if (one.equalsIgnoreCase("en") || (!PremiumManager.isPremiumVersion() && one.equalsIgnoreCase("vi"))) {

            } else {
                if (one.equalsIgnoreCase(keyLanguage)) {
                    haveKey = true;
                }
                listDisplayLanguage.add(toDisplayCase(locale.getDisplayName(locale)));
            }
        }

        // Sorting uses String natural order on the display-cased names.
        Collections.sort(listDisplayLanguage);
        if (haveKey && !keyLanguage.equalsIgnoreCase("en"))
            listDisplayLanguage.add(0, toDisplayCase(new Locale(keyLanguage).getDisplayName(new Locale(keyLanguage))));
        if (!PremiumManager.isPremiumVersion())
            listDisplayLanguage.add(0, toDisplayCase(new Locale("vi").getDisplayName(new Locale("vi"))));
        // Inserting at index 0 in reverse order gives: automatic, English, Tiếng Việt for
        // non-premium users, the country's language if found, then the sorted rest, so index 0 is
        // always automatic.
        listDisplayLanguage.add(0, toDisplayCase(new Locale("en").getDisplayName(new Locale("en"))));
        listDisplayLanguage.add(0, toDisplayCase(activity.getString(R.string.abc_automatic)));
        int indexSelect = 0;
        // The first entry equal to defaultLanguage ignoring case is preselected, otherwise
        // automatic; a non-premium user with no stored key gets "English" at index 1.
        for (int i = 0; i < listDisplayLanguage.size(); i++) {
            if (listDisplayLanguage.get(i).equalsIgnoreCase(defaultLanguage)) {
                indexSelect = i;
                break;
            }
        }
        // Non-premium users see a "*" on every language that requires premium
        if (!PremiumManager.isPremiumVersion()) {
            List<String> copyListDisplayLanguage = new ArrayList<>();
            for (String language : listDisplayLanguage) {
                // The starred copy keeps the same order and size, so the indices found above still
                // point at the same entries.
                if (!(language.equals("English") || language.equals("Tiếng Việt"))) {
                    language += "*";
                }
                copyListDisplayLanguage.add(language);
            }
            listDisplayLanguage.clear();
            listDisplayLanguage.addAll(copyListDisplayLanguage);
        }
        // An effectively final copy so the OK callback can capture it.
        final int selectedIndex = indexSelect;
        MaterialDialog.Builder builer = new MaterialDialog.Builder(activity).title(R.string.abc_select_language);

        // Returning true lets the radio selection change; nothing is applied until OK is pressed.
        builer.items(listDisplayLanguage).itemsCallbackSingleChoice(indexSelect, (dialog, view, which, text) -> true).positiveText(android.R.string.ok).onPositive((dialog, which) -> {

            // Keeping the preselected entry changes nothing and closes the dialog.
            if (dialog.getSelectedIndex() == selectedIndex) return;


            String selectedString = listDisplayLanguage.get(dialog.getSelectedIndex());

            // A starred entry opens the premium screen instead of changing the language.
            if (!PremiumManager.isPremiumVersion() && selectedString.contains("*")) {
                activity.getPremium().launchProActivity(false);
            } else {

                // Index 0 is always the automatic entry, so it stores "auto" and the system locale
                // is used after the relaunch.
                if (dialog.getSelectedIndex() == 0) {
                    setNewLocale(activity, "auto");
                    restartToApplyLanguage(activity);
                    return;
                }

                // Each supported key is turned back into its display name and compared with the
                // chosen text ignoring case; the first match is persisted and triggers the
                // relaunch, and if none matches nothing is saved.
                for (String one : key_language) {
                    Locale locale;
                    String[] split = one.split("-");
                    if (split.length > 1) locale = new Locale(split[0], split[1]);
                    else locale = new Locale(one);

                    if (selectedString.equalsIgnoreCase(locale.getDisplayName(locale))) {
                        setNewLocale(activity, one);
                        restartToApplyLanguage(activity);
                        break;
                    }
                }
            }
        });

        builer.show();
    }
}
