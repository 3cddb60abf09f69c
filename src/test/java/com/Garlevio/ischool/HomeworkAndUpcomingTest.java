/*
 * Robolectric checks of the homework list (tab 1) and the upcoming-tests list (tab 2) on
 * MainActivity. They cover the add forms the fab opens, save and save-and-new, editing a tapped
 * row, ticking rows done and deleting them, day counters and date order under the "format"
 * setting, a daylight-saving jump, the locale around the date dialog, and the share text. main
 * fills the ctl controller that fab, list and every pause/resume act on, so each test calls main
 * first. fill and click drive a form. hw and uc flatten stored rows into one comparable string.
 */
package com.Garlevio.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Homework and upcoming tests, their add screens and their tabs (1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class HomeworkAndUpcomingTest {

    /**
     * Holds the second MainActivity that main builds. It is replaced on each main call and is null
     * until then.
     */
    private ActivityController<MainActivity> ctl;

    /** Main screen with subjects Math and Art; the tabs run MARK, HOMEWORK, TEST. */
    private MainActivity main(String format) {
        // The format is committed before any activity exists so the date texts follow it. With "d"
        // the tests expect day/month/year, with "m" month first and with "y" year first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("format", format).commit();
        // The first build creates the stores for the subjects. Only the second build shows them,
        // and that build is the one kept.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        new Database(first).addSubject(new Subject("Math"));
        new Database(first).addSubject(new Subject("Art"));
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the main looper run for one second of delayed work so the tabs and both list pages
        // exist.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drains every intent queued during start-up, so later getNextStartedActivity calls return
        // only what a test triggers.
        while (Shadows.shadowOf(ctl.get()).getNextStartedActivity() != null) { }
        return ctl.get();
    }

    /** Presses the fab on a tab and builds the add screen it starts (addHW on 1, addComing on 2). */
    private Activity fab(int tab) {
        ((TabLayout) ctl.get().findViewById(R.id.tabs)).getTabAt(tab).select();
        // The fab acts on the tab just selected. The two-second idle lets its delayed start reach
        // the shadow's started-activity queue.
        ctl.get().findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return open(Shadows.shadowOf(ctl.get()).getNextStartedActivity());
    }

    /**
     * The same intent is passed to the built form, so any extras it carries (such as the row being
     * edited) reach it.
     */
    private static Activity open(Intent i) {
        String c = i.getComponent().getClassName();
        if (c.equals(addHW.class.getName())) return Robolectric.buildActivity(addHW.class, i).setup().get();
        // Anything that is not addHW must be addComing, or the assertion fails here rather than
        // later inside a form call.
        assertEquals(addComing.class.getName(), c);
        return Robolectric.buildActivity(addComing.class, i).setup().get();
    }

    /** The first view, depth first, that passes the check. */
    private static View find(View v, Predicate<View> check) {
        // The view itself is checked before its children, and children go in index order. A tree
        // with no match returns null, so click and list fail with a NullPointerException.
        if (check.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), check);
            if (found != null) return found;
        }
        return null;
    }

    /** Fills a form: subject, name (org_hw or test_name), lessons, and a date picked in the dialog. */
    private static void fill(Activity f, int subject, String name, String lessons, Calendar date) {
        // The form type picks the ids: addHW uses spinner_hw and org_hw, addComing uses spinner_co
        // and test_name. lessons and dorito exist on both.
        boolean hw = f instanceof addHW;
        ((Spinner) f.findViewById(hw ? R.id.spinner_hw : R.id.spinner_co)).setSelection(subject);
        // The spinner's selection is delivered through the looper, so it settles before the text
        // fields are typed.
        ShadowLooper.idleMainLooper();
        ((EditText) f.findViewById(hw ? R.id.org_hw : R.id.test_name)).setText(name);
        ((EditText) f.findViewById(R.id.lessons)).setText(lessons);
        // A null date leaves the form's own date, which the tests expect to be today.
        if (date == null) return;
        // Clicking dorito opens the date dialog. updateDate takes the zero-based month exactly as
        // Calendar reports it, and positive confirms.
        f.findViewById(R.id.dorito).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.datePick)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        d.findViewById(R.id.positive).performClick();
    }

    private static void click(Activity a, int text) {
        // Only Buttons are matched, so the TextView cast in text() always succeeds. The label is
        // compared with the resource string, so it follows the current language.
        find(a.getWindow().getDecorView(), v -> v instanceof Button && text(v).equals(a.getString(text))).performClick();
    }

    /**
     * Lessons are left empty, and ids are handed out in the order of these calls.
     */
    private void add(int tab, int subject, String name, Calendar date) {
        Activity f = fab(tab);
        fill(f, subject, name, "", date);
        click(f, R.string.save);
    }

    /**
     * Today plus offset days at the current time of day in the default zone. A negative offset
     * gives a past day.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return c;
    }

    /**
     * Month is made one-based and no field is padded. The tests compare the stored day, month and
     * year fields with this text, so those are expected one-based as well.
     */
    private static String dmy(Calendar c) {
        return c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    /** The list of a tab, laid out; the pager keeps both list tabs, told apart by adapter type. */
    private RecyclerView list(Class<?> adapter) {
        // The pager keeps both list pages alive, so the HWUC is chosen by its adapter's class.
        ShadowLooper.idleMainLooper();
        View v = find(ctl.get().getWindow().getDecorView(), r -> r instanceof HWUC && adapter.isInstance(((HWUC) r).getAdapter()));
        // A fixed 480 by 800 measure and layout binds the rows that fit, which gives row() holders
        // to read.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        return (RecyclerView) v;
    }

    private static View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so asking for
        // one throws here.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Puts id, subject, text, day/month/year, the done flag and lessons in one string so one
     * assertion checks them all. Empty lessons leave a trailing space, as in "... false ".
     */
    private static String hw(Homework h) {
        return h.getId() + " " + h.getSubject() + " " + h.getAssignment() + " " + h.getDay() + "/" + h.getMonth() + "/" + h.getYear() + " " + h.isSelected() + " " + h.getLessons();
    }

    private static String uc(Upcoming u) {
        return u.getId() + " " + u.getSubject() + " " + u.getWhats() + " " + u.getDay() + "/" + u.getMonth() + "/" + u.getYear() + " " + u.isSelected() + " " + u.getLessons();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Covers the homework form: the empty-save alert, save, save-and-new, and editing a ticked
     * row.
     */
    @Test
    public void addHomeworkWithPickedDateSaveAndNewAndEditKeepingDoneState() {
        MainActivity a = main("d");
        Activity f = fab(1);
        // Saving the untouched form is expected to show the no_hw alert and store nothing.
        click(f, R.string.save);
        assertEquals(a.getString(R.string.no_hw), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(new HWDatabase(a).getHWs().isEmpty());
        fill(f, 0, "Ex 1", "L3", day(3));
        // After the dialog is confirmed, the dorito view is expected to show the picked day in
        // d/m/y.
        assertEquals(dmy(day(3)), text(f.findViewById(R.id.dorito)));
        click(f, R.string.save);
        assertTrue(f.isFinishing());
        f = fab(1);
        fill(f, 1, "Draw", "", null);
        // Save-and-new stores the item but keeps the form open with its name cleared.
        click(f, R.string.save_new);
        assertEquals("", text(f.findViewById(R.id.org_hw)));
        List<Homework> hws = new HWDatabase(a).getHWs();
        // Rows are expected in date order, not id order: Draw has id 2 but is dated today because
        // no date was picked, so it comes before Ex 1, which is three days out.
        assertEquals("2 Art Draw " + dmy(day(0)) + " false ", hw(hws.get(0)));
        assertEquals("1 Math Ex 1 " + dmy(day(3)) + " false L3", hw(hws.get(1)));

        // tick Ex 1 (it moves below the marker), then tap the moved row and change it
        ctl.pause().resume();
        // Ticking Ex 1 at position 1 moves it below the marker row, so the same item is then at
        // position 2. Tapping its ui view starts the edit form.
        row(list(NewHWAdapter.class), 1, R.id.assigned).performClick();
        row(list(NewHWAdapter.class), 2, R.id.ui).performClick();
        f = open(Shadows.shadowOf(a).getNextStartedActivity());
        assertEquals("Ex 1", text(f.findViewById(R.id.org_hw)));
        // In edit mode, save-and-new is expected to store a new, not-done copy (id 3) while the
        // form stays on row 1.
        click(f, R.string.save_new);
        ShadowLooper.idleMainLooper();
        ((EditText) f.findViewById(R.id.org_hw)).setText("Ex 2");
        // The plain save then updates row 1, which keeps its done flag true and its lessons L3.
        click(f, R.string.save);
        hws = new HWDatabase(a).getHWs();
        assertEquals(3, hws.size());
        assertEquals("1 Math Ex 2 " + dmy(day(3)) + " true L3", hw(hws.get(1)));
        assertEquals("3 Math Ex 1 " + dmy(day(3)) + " false L3", hw(hws.get(2)));
    }

    /**
     * The same flow for upcoming tests. One difference: save-and-new is expected to reset the date
     * to today.
     */
    @Test
    public void addTestWithPickedDateSaveAndNewAndEditKeepingDoneState() {
        MainActivity a = main("d");
        Activity f = fab(2);
        // The empty-save alert for tests uses no_test.
        click(f, R.string.save);
        assertEquals(a.getString(R.string.no_test), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(new UpcomingDatabase(a).getComings().isEmpty());
        fill(f, 0, "Quiz", "L1", day(4));
        click(f, R.string.save);
        assertTrue(f.isFinishing());
        f = fab(2);
        fill(f, 1, "Sketch", "", day(5));
        click(f, R.string.save_new);
        assertEquals("", text(f.findViewById(R.id.test_name)));
        // After save-and-new the picked date (five days ahead) is expected to go back to today.
        assertEquals(dmy(day(0)), text(f.findViewById(R.id.dorito)));
        fill(f, 1, "Oral", "", null);
        click(f, R.string.save);
        List<Upcoming> ucs = new UpcomingDatabase(a).getComings();
        // Oral has the highest id but the earliest date, so it is first: today, then four days,
        // then five.
        assertEquals("3 Art Oral " + dmy(day(0)) + " false ", uc(ucs.get(0)));
        assertEquals("1 Math Quiz " + dmy(day(4)) + " false L1", uc(ucs.get(1)));
        assertEquals("2 Art Sketch " + dmy(day(5)) + " false ", uc(ucs.get(2)));

        ctl.pause().resume();
        // Ticking a test opens a dialog. Its negative button closes it, and the row stays ticked
        // and moves below the marker, so Quiz is then at position 3.
        row(list(NewUpcomingAdapter.class), 1, R.id.assigned).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        row(list(NewUpcomingAdapter.class), 3, R.id.ui).performClick();
        f = open(Shadows.shadowOf(a).getNextStartedActivity());
        assertEquals("Quiz", text(f.findViewById(R.id.test_name)));
        // As with homework, the copy gets id 4 and is not done, while the edited row 1 keeps true.
        click(f, R.string.save_new);
        ShadowLooper.idleMainLooper();
        ((EditText) f.findViewById(R.id.test_name)).setText("Exam");
        click(f, R.string.save);
        ucs = new UpcomingDatabase(a).getComings();
        assertEquals(4, ucs.size());
        assertEquals("1 Math Exam " + dmy(day(4)) + " true L1", uc(ucs.get(1)));
        assertEquals("4 Math Quiz " + dmy(day(4)) + " false L1", uc(ucs.get(2)));
    }

    /**
     * With format "m", checks the homework rows' badge colours, the done marker, ticking and
     * unticking, and deleting done rows.
     */
    @Test
    public void homeworkTabShowsBadgeAndDateMovesTickedRowsAndDeletesDoneOnes() {
        MainActivity a = main("m");
        // An item five days late and one due today.
        add(1, 0, "Old", day(-5));
        add(1, 0, "Now", day(0));
        ctl.pause().resume();
        RecyclerView list = list(NewHWAdapter.class);
        Calendar c = day(-5);
        assertEquals("Old", text(row(list, 0, R.id.assigned)));
        // Under "m" the second line is "Subject, month/day/year".
        assertEquals("Math, " + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE) + "/" + c.get(Calendar.YEAR), text(row(list, 0, R.id.dat)));
        // A past-due row's count uses the count_red background. getCreatedFromResId reports the
        // drawable the background came from.
        assertEquals(R.drawable.count_red, Shadows.shadowOf(row(list, 0, R.id.count).getBackground()).getCreatedFromResId());
        // An item due today counts 0 and keeps the plain count background.
        assertEquals("0", text(row(list, 1, R.id.count)));
        assertEquals(R.drawable.count, Shadows.shadowOf(row(list, 1, R.id.count).getBackground()).getCreatedFromResId());
        // Position 2 is the row after the two items. Its done view is hidden while nothing is
        // ticked and is expected to show once something is.
        assertEquals(View.INVISIBLE, row(list, 2, R.id.done).getVisibility());

        // Ticking the first row moves Old below the marker. getSelected is expected to return
        // exactly the ticked rows.
        row(list, 0, R.id.assigned).performClick();
        assertEquals("Now", text(row(list(NewHWAdapter.class), 0, R.id.assigned)));
        assertEquals(View.VISIBLE, row(list, 1, R.id.done).getVisibility());
        assertEquals("Old", text(row(list, 2, R.id.assigned)));
        assertEquals("Old", new HWDatabase(a).getSelected().get(0).getAssignment());
        add(1, 0, "Next", day(2));
        ctl.pause().resume();
        // Rows now run Now, Next, marker, Old. Unticking Old at position 3 puts it back on top as
        // the oldest, and nothing stays selected.
        row(list(NewHWAdapter.class), 3, R.id.assigned).performClick();
        assertEquals("Old", text(row(list(NewHWAdapter.class), 0, R.id.assigned)));
        assertEquals("Now", text(row(list, 1, R.id.assigned)));
        assertTrue(new HWDatabase(a).getSelected().isEmpty());

        // Ticking Now and confirming the delete menu's d_all dialog is expected to remove only
        // ticked rows, leaving Old and Next.
        row(list, 1, R.id.assigned).performClick();
        Shadows.shadowOf(a).clickMenuItem(R.id.delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.d_all), text(confirm.findViewById(R.id.body)));
        confirm.findViewById(R.id.positive).performClick();
        assertEquals("Old", new HWDatabase(a).getHWs().get(0).getAssignment());
        assertEquals(2, new HWDatabase(a).getHWs().size());
        // Three rows remain: the two items plus the marker row.
        assertEquals(3, list(NewHWAdapter.class).getAdapter().getItemCount());
    }

    /**
     * With format "y", ticking a test is expected to offer to record its mark unless the
     * add_mark_dialog setting is false.
     */
    @Test
    public void tickingATestOffersItsMarkUnlessTurnedOffAndDeleteRemovesDoneTests() {
        MainActivity a = main("y");
        add(2, 1, "Quiz", day(2));
        add(2, 0, "Exam", day(3));
        add(2, 0, "Oral", day(4));
        ctl.pause().resume();
        RecyclerView list = list(NewUpcomingAdapter.class);
        Calendar c = day(2);
        // Under "y" the date reads "Subject, year/month/day".
        assertEquals("Art, " + c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE), text(row(list, 0, R.id.dat)));
        row(list, 0, R.id.assigned).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer names the ticked test through the wanna_add string.
        assertEquals(a.getString(R.string.wanna_add, "Quiz"), text(offer.findViewById(R.id.body)));
        offer.findViewById(R.id.positive).performClick();
        // Accepting starts addTest with mode "uc". The built form is expected to hold the test's
        // name and subject, and the test stays ticked.
        Intent mark = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals("uc", mark.getStringExtra("mode"));
        addTest form = Robolectric.buildActivity(addTest.class, mark).setup().get();
        assertEquals("Quiz", text(form.findViewById(R.id.namer)));
        assertEquals("Art", ((Spinner) form.findViewById(R.id.spinner_test)).getSelectedItem());
        assertTrue(new UpcomingDatabase(a).getComings().get(0).isSelected());

        // with add_mark_dialog off, ticking Exam (now first) offers nothing
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("add_mark_dialog", false).commit();
        row(list(NewUpcomingAdapter.class), 0, R.id.assigned).performClick();
        assertEquals(offer, ShadowDialog.getLatestDialog());
        // Unticking the row at position 3 is expected to bring Quiz back to the top.
        row(list(NewUpcomingAdapter.class), 3, R.id.assigned).performClick();
        assertEquals("Quiz", text(row(list(NewUpcomingAdapter.class), 0, R.id.assigned)));

        // The tests' delete uses its own d_all_u text. Only ticked Exam goes, leaving Quiz then
        // Oral.
        Shadows.shadowOf(a).clickMenuItem(R.id.delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.d_all_u), text(confirm.findViewById(R.id.body)));
        confirm.findViewById(R.id.positive).performClick();
        assertEquals(2, new UpcomingDatabase(a).getComings().size());
        assertEquals("Oral", new UpcomingDatabase(a).getComings().get(1).getWhats());
    }

    /** In a zone where it is noon now and clocks go forward an hour at midnight, tomorrow is 23 hours away. */
    @Test
    public void bothTabsCountDaysLeftAcrossAClockChangeAndSortTheLastOfAMonthFirst() {
        TimeZone zone = TimeZone.getDefault();
        // The offset puts the current instant at noon: 12 h minus the UTC time of day. At 15:00
        // UTC it is 43200000 - 54000000 = -10800000, or -3 h, so local time is 12:00.
        int noon = (int) (43200000 - System.currentTimeMillis() % 86400000);
        // Setting that zone first makes day(1) read tomorrow's date in it.
        TimeZone.setDefault(new SimpleTimeZone(noon, "Eve"));
        int m = day(1).get(Calendar.MONTH);
        // Same raw offset with daylight time starting at 0:00 on tomorrow's day of month
        // (day-of-week 0 means an exact date) and ending on day 1 of the month six months later.
        // (m + 6) % 12 wraps past December.
        TimeZone.setDefault(new SimpleTimeZone(noon, "Eve", m, day(1).get(Calendar.DATE), 0, 0, (m + 6) % 12, 1, 0, 0));
        try {
            main("d");
            // Next year's January 31 and February 1 are always in the future, and they sit in
            // different months.
            int y = day(0).get(Calendar.YEAR) + 1;
            // Both tabs get the items out of date order, so only sorting by date can place them.
            for (int tab = 1; tab < 3; tab++) {
                add(tab, 0, "Feb 1", new GregorianCalendar(y, 1, 1));
                add(tab, 0, "Jan 31", new GregorianCalendar(y, 0, 31));
                add(tab, 0, "In 3", day(3));
                add(tab, 0, "Next", day(1));
            }
            ctl.pause().resume();
            for (Class<?> adapter : new Class<?>[] {NewHWAdapter.class, NewUpcomingAdapter.class}) {
                RecyclerView list = list(adapter);
                // Next is fewer than 24 hours away but is expected to count 1. In 3 counts 3. Jan
                // 31 is expected just before Feb 1.
                assertEquals("1", text(row(list, 0, R.id.count)));
                assertEquals("3", text(row(list, 1, R.id.count)));
                assertEquals("Jan 31", text(row(list, 2, R.id.assigned)));
            }
            // The third-smallest ordering key in homeworksTable is expected to be the zero-padded
            // year-month-day form.
            assertEquals(y + "-01-31", DatabaseUtils.stringForQuery(new HWDatabase(ctl.get()).getReadableDatabase(),
                    "SELECT ordering FROM homeworksTable ORDER BY ordering LIMIT 1 OFFSET 2", null));
            assertEquals(y + "-01-31", new UpcomingDatabase(ctl.get()).getComings().get(2).getOrder());
            // order takes day, one-based month and year as strings. Both classes are expected to
            // give the same key as the stores.
            assertEquals(y + "-01-31", new NewMain().order("31", "1", "" + y));
            assertEquals(y + "-01-31", new MainActivity().order("31", "1", "" + y));
        } finally {
            // Restores the zone so later tests run in the zone they started with.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void closingTheDatePickerWithBackKeepsTheChosenLanguage() {
        // Kept so the finally block puts the default locale back.
        Locale locale = Locale.getDefault();
        try {
            main("d");
            PreferenceManager.getDefaultSharedPreferences(ctl.get()).edit().putString("lang", "ar").commit();
            // in Arabic the fab reads the tabs mirrored: 0 opens addComing, 1 addHW
            for (int tab = 0; tab < 2; tab++) {
                // While the date dialog is open, the default language is expected to be English.
                fab(tab).findViewById(R.id.dorito).performClick();
                assertEquals("en", Locale.getDefault().getLanguage());
                // Cancelling the dialog, as the back key does, is expected to restore the "ar"
                // language set in the preferences once the looper runs.
                ShadowDialog.getLatestDialog().cancel();
                ShadowLooper.idleMainLooper();
                assertEquals("ar", Locale.getDefault().getLanguage());
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Menu share: the text of the ACTION_SEND started, or wrapped in a chooser, minus the link. */
    private String share(MainActivity a) {
        Shadows.shadowOf(a).clickMenuItem(R.id.share);
        Intent sent = Shadows.shadowOf(a).getNextStartedActivity();
        // A chooser is unwrapped to the ACTION_SEND it carries in EXTRA_INTENT.
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Only a link at the very end is cut, so the expected texts end on the line before it.
        return sent.getStringExtra(Intent.EXTRA_TEXT).replaceAll("http\\S*$", "");
    }

    @Test
    public void sharingHomeworkSendsTomorrowsGroupedBySubjectOrTheNothingDueText() {
        MainActivity a = main("d");
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        // With no homework stored, the share text starts with no_hws_enjoy.
        assertTrue(share(a).startsWith(a.getString(R.string.no_hws_enjoy)));
        add(1, 0, "Ex A", day(1));
        add(1, 1, "Draw", day(1));
        add(1, 0, "Ex B", day(1));
        add(1, 0, "Later", day(2));
        // Only tomorrow's items are sent. Art comes before Math although Math's were added first,
        // and Ex A stays ahead of Ex B.
        assertEquals("Homework for tomorrow:\nArt:\n- Draw\nMath:\n- Ex A\n- Ex B\nSent from iSchool\n", share(a));
    }

    @Test
    public void sharingTestsFindsTomorrowsTestsOrSendsTheNothingDueText() {
        MainActivity a = main("d");
        // add leaves tab 2 selected, so share reads the tests. An item two days out still gives
        // the no_ucs_enjoy text.
        add(2, 0, "Later", day(2));
        assertTrue(share(a).startsWith(a.getString(R.string.no_ucs_enjoy)));
        add(2, 1, "Sketch", day(1));
        add(2, 0, "Oral", day(1));
        // Tomorrow's tests are grouped per subject the same way, with Art before Math.
        assertEquals("Tests for tomorrow:\nArt:\n- Sketch\nMath:\n- Oral\nSent from iSchool\n", share(a));
    }
}
