/*
 * Robolectric checks of the marks tab and of semesters. They cover upgrading a marks store written
 * before semesters, adding and editing through addTest, blank-field alerts, subject groups with
 * totals and a status line under the settings, and long-press delete. They also cover adding,
 * renaming, picking and deleting semesters from the drawer. openMain stores subjects and fills the
 * shared main controller that pressFab, marks and drawer use, so it runs first in each test. marks
 * reloads the tab by pausing and resuming.
 */
package com.Garlevio.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowToast;

/** Semesters, adding and editing a mark, and the marks tab. */
@RunWith(RobolectricTestRunner.class)
public class MarksAndSemestersTest {

    /**
     * Replaced by openMain, and again by a test that restarts the app.
     */
    private ActivityController<MainActivity> main;

    /** Stores the subjects, then opens the main screen on the marks tab. */
    private MainActivity openMain(String... subjects) {
        Context app = RuntimeEnvironment.getApplication();
        // Subjects are stored through the application context before the single build, so this
        // screen sees them from the start.
        for (String s : subjects) new Database(app).addSubject(new Subject(s));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main.get();
    }

    /** Presses the fab of the marks tab and opens the addTest it starts. */
    private addTest pressFab() {
        // No tab is selected first, so the fab acts on the tab the screen opens on, which is
        // expected to start addTest.
        main.get().findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertEquals(addTest.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private addTest open(Intent intent) {
        addTest add = Robolectric.buildActivity(addTest.class, intent).setup().get();
        // Idles so the form's spinners finish their setup before the test types into it.
        ShadowLooper.idleMainLooper();
        return add;
    }

    private void type(addTest add, String name, String got, String over) {
        ((EditText) add.findViewById(R.id.namer)).setText(name);
        ((EditText) add.findViewById(R.id.mark_got)).setText(got);
        ((EditText) add.findViewById(R.id.mark_over)).setText(over);
    }

    /** Comes back to the main screen, as after addTest finishes. */
    private RecyclerView marks() {
        // The tests rely on a pause and resume to rebuild the list from storage.
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        return main.get().findViewById(R.id.marks_recycler);
    }

    private View row(RecyclerView list, int position) {
        // Throws when the position is not bound, as the holder lookup then returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void drawer(int item) {
        ((NavigationView) main.get().findViewById(R.id.ui)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void marksStoredBeforeSemestersComeUnderTheFirstSemesterOnUpgrade() {
        Context app = RuntimeEnvironment.getApplication();
        // Makes the databases folder, which may not exist yet in a fresh app, before the file is
        // opened directly.
        app.getDatabasePath(TestDatabase.name).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(TestDatabase.name), null);
        // The hand-made table has no semester column. Setting the version one below
        // TestDatabase.version makes the app's first open run its upgrade.
        old.execSQL("CREATE TABLE table_test (id INTEGER PRIMARY KEY AUTOINCREMENT, test_name TEXT NOT NULL,"
                + " subject TEXT NOT NULL, mark_got TEXT NOT NULL, mark_over TEXT NOT NULL)");
        old.execSQL("INSERT INTO table_test (test_name, subject, mark_got, mark_over) VALUES ('Quiz', 'Math', '8', '10')");
        old.setVersion(TestDatabase.version - 1);
        old.close();
        openMain("Math");
        RecyclerView list = marks();
        // After the upgrade, Quiz is expected at row 1, under its Math header at row 0, in the
        // selected semester.
        assertEquals("Quiz", text(row(list, 1), R.id.title));
    }

    @Test
    public void marksAddedFromTheFabAndATappedMarkEditedInPlace() {
        openMain("Math", "Art");
        addTest add = pressFab();
        type(add, "Quiz", "8", "10");
        // The click handlers are called directly. The test expects them not to need the clicked
        // view, so null is passed.
        add.saveNnew(null);
        ((Spinner) add.findViewById(R.id.spinner_test)).setSelection(1);
        ShadowLooper.idleMainLooper();
        type(add, "Drawing", "5", "20");
        // Drawing is filed under Art (spinner index 1). The plain save closes the form.
        add.addTESTER(null);
        assertTrue(add.isFinishing());

        RecyclerView list = marks();
        // Tapping a mark's card starts addTest for that mark. Saving there is expected to change
        // it in place.
        row(list, 1).findViewById(R.id.card).performClick();
        addTest edit = open(Shadows.shadowOf(main.get()).getNextStartedActivity());
        assertEquals("Quiz", ((EditText) edit.findViewById(R.id.namer)).getText().toString());
        ((EditText) edit.findViewById(R.id.mark_got)).setText("9");
        edit.addTESTER(null);

        list = marks();
        // Four rows and no copy of Quiz: Math header, Quiz at 9/10, Art header, Drawing. The
        // groups follow the order the subjects were stored in.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Quiz", text(row(list, 1), R.id.title));
        assertEquals("9/10", text(row(list, 1), R.id.mark));
        assertEquals("Art", text(row(list, 2), R.id.group_title));
        assertEquals("Drawing", text(row(list, 3), R.id.title));
    }

    @Test
    public void blankNameOrMarkShowsNoMarkAndSavesNothing() {
        MainActivity activity = openMain("Math");
        addTest add = pressFab();
        // A name of spaces only counts as blank and brings the no_mark alert.
        type(add, "   ", "8", "10");
        add.addTESTER(null);
        assertEquals(activity.getString(R.string.no_mark),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(add, "Quiz", "8", "");
        // The old alert is cleared so the next assertion sees only one raised by the empty
        // mark_over.
        ShadowAlertDialog.reset();
        add.saveNnew(null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(!add.isFinishing());
        // Nothing is stored under the example semester, which has the ex string as its name.
        assertEquals(0, new TestDatabase(activity).getTests(activity.getString(R.string.ex)).size());
    }

    @Test
    public void marksGroupedWithTotalsAndStatusAndALongPressDeletes() {
        MainActivity activity = openMain("Art", "Math");
        // Marks are filed under a semester by its name, so these three use the example semester's
        // name. Other goes to a semester that is not shown.
        String sem = activity.getString(R.string.ex);
        TestDatabase tests = new TestDatabase(activity);
        tests.addTest(new com.Garlevio.ischool.Test("Quiz", "Math", "8", "10", sem));
        tests.addTest(new com.Garlevio.ischool.Test("Drawing", "Art", "10", "30", sem));
        tests.addTest(new com.Garlevio.ischool.Test("Exam", "Math", "12", "20", sem));
        tests.addTest(new com.Garlevio.ischool.Test("Other", "Math", "1", "1", "Another semester"));

        RecyclerView list = marks();
        TextView status = activity.findViewById(R.id.status);
        // Five rows: Art header, Drawing, Math header, Quiz, Exam. Math's total adds both marks,
        // 8+12 over 10+20, giving 20/30.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Art", text(row(list, 0), R.id.group_title));
        assertEquals("10/30", text(row(list, 0), R.id.group_mark));
        assertEquals("Drawing", text(row(list, 1), R.id.title));
        assertEquals("Math", text(row(list, 2), R.id.group_title));
        assertEquals("20/30", text(row(list, 2), R.id.group_mark));
        // The status covers the whole semester: 30 got over 60 gives 50%.
        assertEquals("50%", status.getText().toString());

        // A long press asks for confirmation. With Art's only mark deleted, the Art header goes
        // too.
        row(list, 1).findViewById(R.id.card).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Math", text(row(list, 0), R.id.group_title));
        assertEquals("Quiz", text(row(list, 1), R.id.title));
        // getTests is expected to count the way the tab's rows do, one subject header plus its
        // marks: 3 for Math with Quiz and Exam.
        assertEquals(3, tests.getTests(sem).size());
        // 20 over 30 is shown to one decimal as 66.7%.
        assertEquals("66.7%", status.getText().toString());

        row(list, 1).findViewById(R.id.card).performLongClick(); // the rows left are rebound
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("12/20", text(row(list, 0), R.id.group_mark));
        row(list, 1).findViewById(R.id.card).performClick();
        // The tap passes the mark's name in the "t_name" extra.
        assertEquals("Exam", Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("t_name"));
        row(list, 1).findViewById(R.id.card).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting the last mark leaves no rows at all, not even the header.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, tests.getTests(sem).size());
    }

    @Test
    public void totalsAndStatusFollowTheSettingsAndHiddenHidesTheStatus() {
        MainActivity activity = openMain("Math");
        // The mark is stored with no semester name, and the test still expects it in the tab of
        // the semester opened at start.
        new TestDatabase(activity).addTest(new com.Garlevio.ischool.Test("Quiz", "Math", "7.5", "10", null));
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("total_marks", "percentage").putString("marks_status", "sum_of_marks").commit();
        RecyclerView list = marks();
        TextView status = activity.findViewById(R.id.status);
        assertEquals("75%", text(row(list, 0), R.id.group_mark));
        assertEquals("7.5/10", status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());

        // "none" is expected to take the status out of the layout (GONE), not just empty it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("marks_status", "none").commit();
        marks();
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void semesterAddedRenamedAndPickedAndMarksFollowIt() {
        MainActivity activity = openMain("Math");
        new TestDatabase(activity).addTest(new com.Garlevio.ischool.Test("Old", "Math", "1", "2", null));
        // The semesters screen opens with its name field enabled. img adds the typed name, giving
        // two rows.
        drawer(R.id.semesters);
        EditText name = activity.findViewById(R.id.old);
        assertTrue(name.isEnabled());
        name.setText("Term 2");
        activity.findViewById(R.id.img).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());

        for (String rename : new String[] {"Term Tw", "Term Two"}) { // a slip, then its fix
            // Tapping a row opens a dialog whose editor text replaces the name on positive.
            row(list, 1).findViewById(R.id.layout).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editor)).setText(rename);
            dialog.findViewById(R.id.positive).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("Term Two", text(row(list, 1), R.id.subber));
        row(list, 0).findViewById(R.id.layout).performClick(); // the marks follow a rename
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editor)).setText("Term 1");
        // Renaming the first semester to Term 1 is expected to move its marks with it, so Old is
        // then found under the new name.
        dialog.findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Old", ((com.Garlevio.ischool.Test) new TestDatabase(activity).getTests("Term 1").get(1)).getName());
        // The spun spinner lists the semesters in row order. Picking index 1 is expected to store
        // Term Two as the selected semester.
        Spinner spun = activity.findViewById(R.id.spun);
        assertEquals("Term Two", spun.getItemAtPosition(1));
        spun.setSelection(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Term Two", new SemesterDatabase(activity).getSelected().getName());

        drawer(R.id.new_main);
        // Term Two has no marks yet, so the marks tab is empty.
        assertEquals(0, marks().getAdapter().getItemCount());
        addTest add = pressFab();
        type(add, "New", "3", "4");
        add.addTESTER(null);
        RecyclerView marks = marks();
        // The new mark is filed under the selected semester: one header and one mark, and getTests
        // counts the same two.
        assertEquals(2, marks.getAdapter().getItemCount());
        assertEquals("New", text(row(marks, 1), R.id.title));
        assertEquals(2, new TestDatabase(activity).getTests("Term Two").size());
    }

    @Test
    public void semesterDeletedAfterConfirmingButTheLastOneIsRefused() {
        MainActivity activity = openMain("Math");
        // Term 2 is added unselected and holds the only mark.
        new SemesterDatabase(activity).AddSemester("Term 2", false);
        new TestDatabase(activity).addTest(new com.Garlevio.ischool.Test("Quiz", "Math", "8", "10", "Term 2"));
        drawer(R.id.semesters);
        RecyclerView list = activity.findViewById(R.id.recycler);
        row(list, 0).findViewById(R.id.layout).performLongClick(); // the selected one
        // Deleting the selected semester after confirming makes the remaining one selected, and
        // the spinner is expected to show it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, new SemesterDatabase(activity).getSemesters().size());
        assertEquals("Term 2", new SemesterDatabase(activity).getSelected().getName());
        assertEquals("Term 2", ((Spinner) activity.findViewById(R.id.spun)).getSelectedItem());

        // Deleting the last semester is refused with the at_least_one toast, and its row stays.
        row(list, 0).findViewById(R.id.layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, new SemesterDatabase(activity).getSemesters().size());
        assertEquals(activity.getString(R.string.at_least_one), ShadowToast.getTextOfLatestToast());
        assertEquals("Term 2", text(row(list, 0), R.id.subber));

        row(list, 0).findViewById(R.id.layout).performClick(); // renamed, it stays selected
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editor)).setText("Term Two");
        dialog.findViewById(R.id.positive).performClick();
        // A fresh build stands in for a restart. The renamed semester is expected to stay
        // selected, with its mark Quiz under the Math header.
        main = Robolectric.buildActivity(MainActivity.class).setup(); // the app starts again
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Quiz", text(row(marks(), 1), R.id.title));
    }
}
