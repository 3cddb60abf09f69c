/*
 * Tests that open the settings fragment from the drawer menu, tap preference rows, answer the
 * dialogs they open, and then check SharedPreferences, the main screen's tabs and lists, and
 * backup files. The backup tests work on real host paths: a backups folder under /sdcard and the
 * usual Android databases folder under /data/data. pointDataDirectory links that databases path to
 * the folder where Robolectric keeps this app's databases, so code using the fixed path reads and
 * writes the real files. noteFolders and removeBackupFolders record which folders already existed
 * and delete only the ones a test made. Each test calls mainScreen, then openSettings, then tap or
 * choose, then confirm.
 */
package com.Garlevio.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Settings, and backup and restore through the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndBackupTest {

    /**
     * Both are absolute paths on the machine running the tests, not inside Robolectric's sandbox.
     */
    private static final File BACKUPS = new File("/sdcard/Studentic Study Agenda");
    private static final File DATABASES = new File("/data/data/com.Garlevio.ischool/databases");
    /** The folders the backup tests create where none were, deleted again after each test. */
    private static final File[] MADE = {new File("/sdcard"), BACKUPS, new File("/data"),
            new File("/data/data"), DATABASES.getParentFile()};
    /**
     * existed[i] records whether MADE[i] was there before the test, so only folders the test made
     * are deleted.
     */
    private final boolean[] existed = new boolean[MADE.length];

    @Before
    public void noteFolders() {
        for (int i = 0; i < MADE.length; i++) {
            existed[i] = MADE[i].exists();
        }
        // Index 1 is BACKUPS; a leftover folder would put old backups in the restore list and
        // would survive cleanup, so the test stops here instead.
        assertFalse("a backup folder is already there", existed[1]);
    }

    @After
    public void removeBackupFolders() throws Exception {
        // Files.delete on a symbolic link removes the link, not its target; removing it first
        // leaves only plain folders for the loop below.
        if (Files.isSymbolicLink(DATABASES.toPath())) {
            Files.delete(DATABASES.toPath());
        }
        // MADE lists parents before children, so walking backwards visits the deepest folder
        // first.
        for (int i = MADE.length - 1; i >= 0; i--) {
            if (!existed[i]) {
                FileUtils.deleteQuietly(MADE[i]);
            }
        }
    }

    private MainActivity mainScreen() {
        // The first launch goes to Start; storing a subject lets the second launch stay on the
        // main screen.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        new Database(first).addSubject(new Subject("Math"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Where a phone keeps the databases points at where Robolectric keeps them. */
    private void pointDataDirectory(MainActivity activity) throws Exception {
        // mkdirs creates /data/data and the app folder, where the link is placed.
        DATABASES.getParentFile().mkdirs();
        // The link target is the folder holding Database.name in Robolectric's storage.
        Files.createSymbolicLink(DATABASES.toPath(), activity.getDatabasePath(Database.name).getParentFile().toPath());
    }

    private settings openSettings(MainActivity activity) {
        // The settings screen is opened through the activity's navigation menu, and the container
        // is then expected to hold a settings fragment.
        activity.nav.getMenu().performIdentifierAction(R.id.settings, 0);
        ShadowLooper.idleMainLooper();
        return (settings) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the row of the preference, as PreferenceScreen handles a tap in its list. */
    private void tap(settings s, String key) {
        ListView list = s.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Preferences are matched by identity, and performItemClick at that index runs the
            // list's item click as a touch would; if no row holds the key, nothing is tapped.
            if (list.getAdapter().getItem(i) == s.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void choose(settings s, String key, int index) {
        tap(s, key);
        // clickOnItem picks an entry of the list dialog that tapping the preference opened.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    private MainActivity pickLanguage(MainActivity activity, int index) {
        choose(openSettings(activity), "lang", index);
        // Choosing a language finishes this activity and starts a new MainActivity, which is built
        // from the recorded intent so it gets the same extras.
        assertTrue(activity.isFinishing());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return restarted;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth first and includes the root, returning the first view of the type or
        // null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T inDialog(Class<T> type) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return find(dialog.getWindow().getDecorView(), type);
    }

    private static void confirm() {
        // Pressing the positive button saves the dialog's value, and the idle runs what the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsSwitchLanguageAndStoreDaysAndTimes() {
        MainActivity activity = mainScreen();
        // The root screen holds 13 preferences.
        assertEquals(13, openSettings(activity).getPreferenceScreen().getPreferenceCount());
        // Index 1 stores "ar" and the restarted screen shows an Arabic label on tab 0; index 0
        // brings back "Marks".
        MainActivity arabic = pickLanguage(activity, 1);
        TabLayout tabs = arabic.findViewById(R.id.tabs);
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(arabic).getString("lang", ""));
        assertEquals("الاختبارات", tabs.getTabAt(0).getText().toString());
        MainActivity english = pickLanguage(arabic, 0);
        tabs = english.findViewById(R.id.tabs);
        assertEquals("Marks", tabs.getTabAt(0).getText().toString());

        settings s = openSettings(english);
        // Each tap on a checkbox preference flips it, here from off to on.
        tap(s, "hw_notifications");
        tap(s, "t_notifications");
        // The first two keys use a NumberPicker set to 5 and 6. The last two use a TimePicker at
        // hours 9 and 10 with minute 5, stored as "9:05" and "10:05": the hour unpadded and the
        // minute two digits.
        String[] keys = {"hw_day", "t_days_before", "hw_time", "t_time"};
        for (int i = 0; i < keys.length; i++) {
            tap(s, keys[i]);
            if (i < 2) {
                inDialog(NumberPicker.class).setValue(5 + i);
            } else {
                inDialog(TimePicker.class).setHour(7 + i);
                inDialog(TimePicker.class).setMinute(5);
            }
            confirm();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(english);
        assertTrue(prefs.getBoolean("hw_notifications", false) && prefs.getBoolean("t_notifications", false));
        assertEquals(5, prefs.getInt("hw_day", 0));
        assertEquals(6, prefs.getInt("t_days_before", 0));
        assertEquals("9:05", prefs.getString("hw_time", ""));
        assertEquals("10:05", prefs.getString("t_time", ""));
        // Reopening the time dialog starts from the stored value, hour 10.
        tap(s, "t_time");
        assertEquals(10, (int) inDialog(TimePicker.class).getHour());
    }

    @Test
    public void choicesChangeTheMarksTabAndTheLists() {
        MainActivity activity = mainScreen();
        String sem = new SemesterDatabase(activity).getSelected().getName();
        // The class is named in full because org.junit.Test is imported under the same short name.
        new TestDatabase(activity).addTest(new com.Garlevio.ischool.Test("Quiz", "Math", "15", "20", sem));
        new HWDatabase(activity).addHW(new Homework("Math", "Read", "12", "5", "2030", "2030-05-12", ""));
        new UpcomingDatabase(activity).addUpcoming(new Upcoming("Math", "Exam", "12", "5", "2030", "2030-05-12", ""));
        settings s = openSettings(activity);
        // Choice indexes follow each list's entries; after them the marks tab shows "15/20", and
        // the average shows 75%, since 15 / 20 = 0.75.
        choose(s, "total_marks", 1);
        choose(s, "marks_status", 1);
        choose(s, "format", 2);
        tap(s, "add_mark_dialog");
        activity.nav.getMenu().performIdentifierAction(R.id.new_main, 0);
        ShadowLooper.idleMainLooper();
        NewMain main = (NewMain) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The child fragments are the marks list at 0, then the two dated lists at 1 and 2, which
        // both show the date as "2030/5/12" after the subject.
        View marks = main.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("15/20", ((TextView) marks.findViewById(R.id.status)).getText().toString());
        assertEquals("75%", ((TextView) marks.findViewById(R.id.group_mark)).getText().toString());
        for (Fragment list : main.getChildFragmentManager().getFragments().subList(1, 3)) {
            assertEquals("Math, 2030/5/12", ((TextView) list.getView().findViewById(R.id.dat)).getText().toString());
        }
        Dialog before = ShadowDialog.getLatestDialog();
        // Ticking the item in the third list raises no new dialog, and marks one upcoming item as
        // selected.
        find(main.getChildFragmentManager().getFragments().get(2).getView(), CheckBox.class).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(1, new UpcomingDatabase(activity).getSelected().size());
    }

    @Test
    public void backupCopiesTheDatabasesAndRestoreBringsThemBack() throws Exception {
        MainActivity activity = mainScreen();
        pointDataDirectory(activity);
        settings s = openSettings(activity);
        tap(s, "backup");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The backup dialog arrives with a folder name filled in; that name becomes a folder under
        // BACKUPS that holds a copy of Database.name.
        String name = ((EditText) dialog.findViewById(R.id.editor)).getText().toString();
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(activity.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(BACKUPS, name + "/" + Database.name).isFile());

        // The subject added after the backup must disappear on restore, so the subjects screen's
        // count goes back to 1.
        new Database(activity).addSubject(new Subject("Art"));
        tap(s, "restore");
        dialog = ShadowDialog.getLatestDialog();
        ListView folders = dialog.findViewById(R.id.items);
        // The restore dialog lists the backup folders by name, and picking one restores it.
        assertEquals(name, folders.getAdapter().getItem(0));
        folders.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.restore_completed), ShadowToast.getTextOfLatestToast());
        activity.nav.getMenu().performIdentifierAction(R.id.subjects, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(String.format(activity.getString(R.string.first_status), 1),
                ((TextView) activity.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void restoringAPlainFileFailsAndKeepsTheDatabases() throws Exception {
        MainActivity activity = mainScreen();
        pointDataDirectory(activity);
        BACKUPS.mkdirs();
        // A plain file in the backups folder appears in the list too; picking it fails and the
        // stored subjects are left as they were.
        new File(BACKUPS, "notes.txt").createNewFile();
        tap(openSettings(activity), "restore");
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items)).performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Math"), new Database(activity).getSubjects());
    }

    @Test
    public void restoreWithoutBackupsSaysSo() {
        MainActivity activity = mainScreen();
        tap(openSettings(activity), "restore");
        // With no backups folder at all, the restore dialog body says so.
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.body);
        assertEquals(activity.getString(R.string.no_backup_found), body.getText().toString());
    }
}
