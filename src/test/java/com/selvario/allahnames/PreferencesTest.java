/*
 * Tests the preferences screen opened from the main screen's menu, and how the main screen reacts
 * to its settings. It covers the default values, the custom category headers, the vibration toggle
 * read at the next tap, and the language choice, which a stored preference or the device locale
 * can also set at start. The main activity is started inside each test, so a test can store a
 * preference or set touch mode first.
 */
package com.selvario.allahnames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.selvario.allahnames.utils.CustomPreferenceCategory;
import com.selvario.allahnames.utils.Name;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Principale main;

    @Before
    public void installMedia() throws Exception {
        // Media lengths are installed before any screen creates a player.
        HostMedia.install(RuntimeEnvironment.getApplication());
    }

    private void startMain() {
        main = Robolectric.buildActivity(Principale.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preferences openPreferences() {
        shadowOf(main).clickMenuItem(R.id.menuPref);
        // Preferences is started with a plain startActivity, not for a result.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    /** Taps row n of the preferences list, as a finger on the screen does. */
    private static void tapRow(Preferences preferences, int row) {
        ListView list = preferences.getListView();
        // No child view is passed; the position alone picks the preference, and header rows count
        // as positions.
        list.performItemClick(null, row, row);
        idle();
    }

    private void chooseLanguage(Preferences preferences, int entry) {
        // Row 4 is the language list under the second header at row 3, and tapping it opens the
        // choice dialog. entry indexes the entries: 0 is English and 1 is Français.
        tapRow(preferences, 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    private String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void preferencesShowTheSettingsUnderCustomHeadersAndTheScreensReadThem() {
        startMain();
        Preferences preferences = openPreferences();
        CheckBoxPreference vibration = (CheckBoxPreference) preferences.findPreference("vibration");
        // Defaults: vibration on, background audio off, and languages English and French stored as
        // en and fr.
        assertTrue(vibration.isChecked());
        assertFalse(((CheckBoxPreference) preferences.findPreference("audiobackground")).isChecked());
        ListPreference lang = (ListPreference) preferences.findPreference("lang");
        assertArrayEquals(new CharSequence[] { "English", "Français" }, lang.getEntries());
        assertArrayEquals(new CharSequence[] { "en", "fr" }, lang.getEntryValues());

        ListView list = preferences.getListView();
        // Rows 0 and 3 are headers of the custom category type.
        CustomPreferenceCategory header = (CustomPreferenceCategory) list.getAdapter().getItem(0);
        assertTrue(list.getAdapter().getItem(3) instanceof CustomPreferenceCategory);
        // getView with no view to reuse builds the header: white text, centred, on the custom
        // background.
        TextView headerView = (TextView) header.getView(null, list);
        assertEquals("General", headerView.getText().toString());
        assertEquals(Color.WHITE, headerView.getCurrentTextColor());
        assertEquals(Gravity.CENTER, headerView.getGravity());
        assertEquals(R.drawable.custom_pref_background, shadowOf(headerView.getBackground()).getCreatedFromResId());

        // Row 1 is the vibration checkbox; unchecking it makes the main screen's next tap send
        // isVibrate false.
        tapRow(preferences, 1);
        assertFalse(vibration.isChecked());
        CoverFlow gallery = main.findViewById(R.id.gallery);
        gallery.performItemClick(gallery.getSelectedView(), 0, 0);
        assertFalse(shadowOf(main).getNextStartedActivityForResult().intent.getBooleanExtra("isVibrate", true));
    }

    @Test
    public void choosingALanguageReloadsTheMainScreenInItAndKeepsTheName() {
        // The finger's taps that open the menu and the preferences put the screen in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        startMain();
        ((CoverFlow) main.findViewById(R.id.gallery)).setSelection(9);
        idle();
        Preferences preferences = openPreferences();

        // Choosing French stores fr. The same main activity object then shows the tenth name's
        // meaning, the banner and the menu title in French, keeps row 9 highlighted and translates
        // the other rows too.
        chooseLanguage(preferences, 1);
        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(main).getString("lang", null));
        assertEquals("Le Contraignant", shown(R.id.idSignification));
        assertEquals("Les 99 noms d'Allah", shown(R.id.banner));
        assertEquals("Préférences", shadowOf(main).getOptionsMenu().findItem(R.id.menuPref).getTitle().toString());
        ListView list = main.findViewById(R.id.listTranscript);
        assertTrue(((Name) list.getAdapter().getItem(9)).isSelected());
        assertEquals("Le Dominateur", ((Name) list.getAdapter().getItem(15)).getSignification());

        // Switching back to English restores the texts and keeps the selection.
        chooseLanguage(preferences, 0);
        assertEquals("The Compeller", shown(R.id.idSignification));
        assertEquals("The 99 names of Allah", shown(R.id.banner));
        assertEquals("Preferences", shadowOf(main).getOptionsMenu().findItem(R.id.menuPref).getTitle().toString());
        assertTrue(((Name) ((ListView) main.findViewById(R.id.listTranscript)).getAdapter().getItem(9)).isSelected());
    }

    @Test
    public void aStoredLanguageIsTheStartLanguage() {
        // Stored before start, fr takes precedence over the device language.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("lang", "fr").commit();
        startMain();
        assertEquals("Dieu", shown(R.id.idSignification));
        assertEquals("Les 99 noms d'Allah", shown(R.id.banner));
    }

    @Test
    @Config(qualifiers = "fr")
    public void aDeviceInFrenchStartsInFrench() {
        startMain();
        assertEquals("Dieu", shown(R.id.idSignification));
        // The device locale fr stays the default.
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    @Config(qualifiers = "ja")
    public void aDeviceInALanguageTheAppLacksStartsInEnglish() {
        startMain();
        assertEquals("The God", shown(R.id.idSignification));
        // A device language without translations falls back to English, and the default locale
        // becomes en.
        assertEquals("en", Locale.getDefault().getLanguage());
    }
}
