/*
 * Launches the host activity and checks that, with no stored choice, both the JVM default locale
 * and the resources use US English. It then drives LocaleManager's MaterialDialog picker. Choosing
 * a free entry stores its code under "LANGUAGE_SELECTED" and opens a second dialog. Choosing a
 * starred entry opens the Pro BottomDialog and leaves the stored language unchanged. reset clears
 * the default preferences and restores Locale.US, because applying a locale changes the JVM
 * default for the tests that follow.
 */
package com.google.android.utils.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.utils.base.LBaseSupportActivity;
import com.google.android.utils.customview.BottomDialog;
import com.topdev.filemanager.AndroidHost;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stored language applies at the start, and the picker stores a free language or offers
 * Pro for the others.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    @After
    public void reset() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        Locale.setDefault(Locale.US);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startUsesEnglishAndPickerStoresVietnamese() throws Exception {
        LBaseSupportActivity activity = (LBaseSupportActivity) AndroidHost.launch().get();
        // With nothing stored, getLocale on the activity's resources gives Locale.US.
        assertEquals(Locale.US, Locale.getDefault());
        assertEquals(Locale.US, LocaleManager.getLocale(activity.getResources()));

        LocaleManager.showDialog(activity);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The selected index points at "English", and "Tiếng Việt" sits at index 2.
        assertEquals("English", picker.getItems().get(picker.getSelectedIndex()).toString());
        assertEquals("Tiếng Việt", picker.getItems().get(2).toString());

        picker.setSelectedIndex(2);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        // The choice is stored as the bare code "vi". The new dialog that follows is not the
        // picker.
        assertEquals("vi", PreferenceManager.getDefaultSharedPreferences(activity).getString("LANGUAGE_SELECTED", null));
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart != picker && restart.isShowing());
        // setLocale returns a context whose resources carry the stored "vi" locale.
        assertEquals(new Locale("vi"), LocaleManager.getLocale(LocaleManager.setLocale(activity).getResources()));
    }

    @Test
    public void starredLanguageOffersProAndRegionKeysKeepTheirCountry() throws Exception {
        LBaseSupportActivity activity = (LBaseSupportActivity) AndroidHost.launch().get();
        // With country "FR" passed in, "Français*" appears at index 3, the starred mark meaning it
        // needs Pro.
        LocaleManager.showDialog(activity, "FR");
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Free users see the country's language first among the starred ones.
        assertEquals("Français*", picker.getItems().get(3).toString());
        picker.setSelectedIndex(3);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomDialog);
        // Picking the starred entry stores nothing, so the language read back is still "en-US".
        assertEquals("en-US", LocaleManager.getLanguage(activity));

        // The key "zh-rTW" becomes Locale.TRADITIONAL_CHINESE (zh_TW), and "pt-BR" keeps its
        // country as pt_BR.
        assertEquals(Locale.TRADITIONAL_CHINESE,
                LocaleManager.getLocale(LocaleManager.setNewLocale(activity, "zh-rTW").getResources()));
        assertEquals(new Locale("pt", "BR"),
                LocaleManager.getLocale(LocaleManager.setNewLocale(activity, "pt-BR").getResources()));
    }
}
