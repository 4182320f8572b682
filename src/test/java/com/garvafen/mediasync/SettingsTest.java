/*
 * Tests the settings screen through its preference list. open builds the activity and keeps it in
 * the settings field, click finds a preference's row in the list adapter and taps it, and prefs
 * reads the default shared preferences that the screen writes. Each test checks what a tap
 * changes: stored flags, which dependent entries are enabled, a colour's stored value and
 * stylesheet file, the account list, a confirmed delete of articles, and the help page. click and
 * prefs read the settings field, so open, or an assignment to that field, must come first.
 */
package com.garvafen.mediasync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.garvafen.mediasync.database.DatabaseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SettingsTest extends AppTestCase {

    /**
     * Set by open or by mainMenuOpensSettingsList. click and prefs use it, so calling them before
     * either of those throws NullPointerException.
     */
    private SettingsActivity settings;

    private SettingsActivity open() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return settings;
    }

    /** Taps the entry of key in the settings list, as a user would. */
    private void click(String key) {
        Object preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The row is matched by identity with the Preference object, because the adapter's
            // items are the preferences themselves. getView builds a fresh row view, so the entry
            // need not be on screen.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Idles the main looper so that any dialog, activity start or preference change
                // posted by the tap has run before the caller checks it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // fail throws, so a key with no row ends the test here.
        fail("no entry " + key);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(settings);
    }

    @Test
    public void mainMenuOpensSettingsList() {
        ActivityFragmentMain main = Robolectric.buildActivity(ActivityFragmentMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.mainMenuSettings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The settings activity is built from the very intent the menu click started, so it
        // receives whatever extras the main screen added.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(settings.getListView().getAdapter().getCount() > 20);
        assertNotNull(settings.findPreference("pref_key_googlereader_username"));
    }

    @Test
    public void offlineUseSetsAndClearsBothCacheFlags() {
        open();
        // The offline option starts off, so the first tap turns it on and must set both cache
        // flags, and the second tap clears them. Each getBoolean default is the opposite of the
        // expected value, so a missing key also fails.
        click("pref_key_offline_use_enabled");
        assertTrue(prefs().getBoolean("pref_key_binary_cache_audio_enabled", false));
        assertTrue(prefs().getBoolean("pref_key_binary_cache_video_enabled", false));
        click("pref_key_offline_use_enabled");
        assertFalse(prefs().getBoolean("pref_key_binary_cache_audio_enabled", true));
        assertFalse(prefs().getBoolean("pref_key_binary_cache_video_enabled", true));
    }

    @Test
    public void pickedColourIsStoredAndWrittenToStylesheet() throws Exception {
        open();
        // The colour entries start disabled while the default-colours option is on, and tapping
        // that option enables them.
        assertFalse(settings.findPreference("pref_key_help_color_link").isEnabled());
        click("pref_key_help_default_colors");
        assertTrue(settings.findPreference("pref_key_help_color_link").isEnabled());

        click("pref_key_help_color_link");
        // The tap opens a dialog with red, green and blue seek bars. Values 0x12, 0x34 and 0x56
        // plus opaque alpha give 0xFF123456, which must be stored as an int and written as #123456
        // into the link rule of the stylesheet.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.color_red)).setProgress(0x12);
        ((SeekBar) picker.findViewById(R.id.color_green)).setProgress(0x34);
        ((SeekBar) picker.findViewById(R.id.color_blue)).setProgress(0x56);
        // The positive button commits the colour. Idling lets the stored value and the file write
        // finish before the checks.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0xFF123456, prefs().getInt("pref_key_help_color_link", 0));
        String css = new String(Files.readAllBytes(SettingsActivity.helpColorsFile(settings).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(css, css.contains("a { color: #123456; }"));
    }

    @Test
    public void defaultColoursDeleteStylesheetAndDisableColourEntries() throws Exception {
        // Written before the activity opens, so the screen starts with custom colours and its
        // colour entries enabled.
        PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext()).edit()
                .putBoolean("pref_key_help_default_colors", false).commit();
        open();
        assertTrue(settings.findPreference("pref_key_help_color_text").isEnabled());
        File css = SettingsActivity.helpColorsFile(settings);
        // A stylesheet is created by hand, making its parent directories first, so the test can
        // see the default-colours tap delete it.
        css.getParentFile().mkdirs();
        Files.write(css.toPath(), "body {}".getBytes(StandardCharsets.UTF_8));

        click("pref_key_help_default_colors");
        assertFalse(css.exists());
        // Every key in COLOR_KEYS must end up disabled. The key is the assertion message, so a
        // failure names the entry.
        for (String key : SettingsActivity.COLOR_KEYS) {
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
    }

    @Test
    public void readerOptionEnablesUsernameListOfAccounts() {
        // One account is registered with the shadow AccountManager before the screen opens. Its
        // name is expected to be the only entry in the username list once the option is enabled.
        shadowOf(AccountManager.get(ApplicationContext.getContext()))
                .addAccount(new Account("reader@example.com", "com.google"));
        open();
        ListPreference usernames = (ListPreference) settings.findPreference("pref_key_googlereader_username");
        assertFalse(usernames.isEnabled());
        click("pref_key_googlereader_enabled");
        assertTrue(usernames.isEnabled());
        assertArrayEquals(new CharSequence[] {"reader@example.com"}, usernames.getEntries());
        click("pref_key_googlereader_enabled");
        assertFalse(usernames.isEnabled());
    }

    @Test
    public void deleteAllDeletesArticlesOnlyAfterOk() {
        // One article row is inserted directly into the table, with placeholder text in the listed
        // text columns and 4 in the number columns.
        ContentValues row = new ContentValues();
        for (String column : new String[] {"title", "url", "desc", "published_date", "type", "path", "icon", "footer"}) {
            row.put(column, "x");
        }
        for (String column : new String[] {"feed_id", "offline", "unread", "status"}) {
            row.put(column, 4);
        }
        DatabaseUtil.getDatabase().insert("articles", null, row);
        open();

        click("pref_key_delete_articles");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button goes first: the dialog must close and the count read by
        // countArticles(1) must stay at 1.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertEquals(1, DatabaseUtil.countArticles(1));

        click("pref_key_delete_articles");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DatabaseUtil.countArticles(1));
    }

    @Test
    public void helpEntryOpensHelpPage() {
        open();
        click("pref_key_help");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // The help activity is built from the started intent. Its WebView is checked through the
        // shadow's record of the last loadData call, which must contain the help heading.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        WebView page = (WebView) help.findViewById(R.id.webviewHelp);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("<h2>MediaSync Help</h2>"));
    }
}
