/*
 * Tests for reminders that call the app's BroadcastReceivers directly with hand-made intents and
 * read the results from Robolectric's AlarmManager and NotificationManager shadows and from the
 * databases. setUp stores the Math subject that every item uses. due() stores an item a given
 * number of days from today. alarm() delivers the "item" extra ("hw" or "uc") as the daily alarm
 * would and reads the notification back by id (0 for homework and 9 for tests in these tests).
 * fire() hands a notification action's saved intent to the receiver it targets.
 */
package com.Garlevio.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Reminders, the alarm and boot broadcasts, and the notification's intents. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notes;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadows record what the app code schedules or posts on the real services, which is
        // what the tests read back.
        alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notes = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Every item that due() stores names Math as its subject.
        new Database(app).addSubject(new Subject("Math"));
    }

    /** Stores homework (or a test) due in the given number of days, as addHW/addComing do. */
    private void due(boolean hw, String name, int days) {
        Calendar c = Calendar.getInstance();
        // The date is split into unpadded strings with a 1-based month, since Calendar.MONTH
        // counts from 0: 5 January gives "5", "1" and the year.
        c.add(Calendar.DATE, days);
        String d = "" + c.get(Calendar.DAY_OF_MONTH), m = "" + (c.get(Calendar.MONTH) + 1), y = "" + c.get(Calendar.YEAR);
        // The sort key comes from NewMain's own order method, on an instance that is never
        // attached, so stored items match what the app writes.
        String order = new NewMain().order(d, m, y);
        if (hw) new HWDatabase(app).addHW(new Homework("Math", name, d, m, y, order, ""));
        else new UpcomingDatabase(app).addUpcoming(new Upcoming("Math", name, d, m, y, order, ""));
    }

    /** Sends the "item" alarm as the AlarmManager would and returns the posted notification. */
    private Notification alarm(String item, int id) {
        // The intent names Recieve explicitly, as the scheduled PendingIntent does in
        // assertDailyAt.
        new Recieve().onReceive(app, new Intent(app, Recieve.class).putExtra("item", item));
        // This returns null when nothing was posted under that id.
        return notes.getNotification(id);
    }

    /** Delivers an action's broadcast PendingIntent to its receiver, as Android does. */
    private void fire(Notification.Action action) {
        Intent sent = Shadows.shadowOf(action.actionIntent).getSavedIntent();
        // Any action aimed at another receiver fails the assertion in the else branch, instead of
        // being ignored.
        if (sent.getComponent().getClassName().equals(NotificationService.class.getName())) {
            new NotificationService().onReceive(app, sent);
        } else {
            assertEquals(NotificationServiceDelete.class.getName(), sent.getComponent().getClassName());
            new NotificationServiceDelete().onReceive(app, sent);
        }
    }

    private void assertDailyAt(String item, int hour, int minute, ShadowAlarmManager.ScheduledAlarm a) {
        Intent i = Shadows.shadowOf(a.operation).getSavedIntent();
        assertEquals(Recieve.class.getName(), i.getComponent().getClassName());
        assertEquals(item, i.getStringExtra("item"));
        assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
        // The first trigger must lie in the future and within one day: at 8:00, a 7:05 reminder is
        // due tomorrow, about 23 hours ahead.
        long ahead = a.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(a.getTriggerAtMs());
        // Hour and minute are read in local time, matching the "H:MM" strings stored in the
        // preferences.
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    @Test
    public void leavingTheAppSetsDailyAlarmsAtTheSetTimes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hw_notifications", true)
                .putString("hw_time", "7:05").putBoolean("t_notifications", true).putString("t_time", "21:30").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // No alarm is set while the main screen is in the foreground; only pause and stop set
        // them.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        main.pause().stop();
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        // The shadow's list order is not relied upon; whichever alarm carries "hw" is checked
        // against the homework time.
        boolean hwFirst = "hw".equals(Shadows.shadowOf(set.get(0).operation).getSavedIntent().getStringExtra("item"));
        assertDailyAt("hw", 7, 5, set.get(hwFirst ? 0 : 1));
        assertDailyAt("uc", 21, 30, set.get(hwFirst ? 1 : 0));
        // Each PendingIntent is sent twice and the looper drained; the test passes as long as
        // handling a repeat delivery does not throw.
        for (ShadowAlarmManager.ScheduledAlarm a : set) { // a daily alarm is delivered day after day
            a.operation.send();
            a.operation.send();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootSetsTheAlarmOnlyOnceTheAppHasStarted() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hw_notifications", true)
                .putString("hw_time", "6:45").commit();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // A boot before the app's main screen has ever started in this process schedules nothing.
        new Reciever().onReceive(app, boot);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Two boots still leave exactly one alarm, so scheduling again does not add a second one.
        new Reciever().onReceive(app, boot);
        new Reciever().onReceive(app, boot);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertDailyAt("hw", 6, 45, alarms.getScheduledAlarms().get(0));
    }

    @Test
    public void oneDueHomeworkGivesItsTitleWithDoneAndDelete() {
        // The ticked item and the one due in five days are both left out, which leaves Page 12 as
        // the only item: its title is assignment, then " - ", then subject.
        due(true, "Ticked", 1);
        HWDatabase db = new HWDatabase(app);
        db.UpdateState(db.getHWs().get(0), true);
        due(true, "Page 12", 1);
        due(true, "Essay", 5);
        Notification n = alarm("hw", 0);
        assertEquals("Page 12 - Math", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, n.actions.length);
        // A single item gets two actions: check first and Delete second. fire() relies on that
        // order.
        assertEquals(app.getString(R.string.check), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.Delete), n.actions[1].title.toString());
        assertEquals(1, notes.size());
    }

    @Test
    public void severalDueTestsGiveAnInboxWithTheirCount() {
        // With three days ahead allowed, tests due today and in three days are included and one
        // due in four days is not, giving two inbox lines in date order.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("t_days_before", 3).commit();
        due(false, "Algebra", 0);
        due(false, "Geometry", 3);
        due(false, "Final", 4);
        Notification n = alarm("uc", 9);
        assertEquals(app.getString(R.string.u_hv_ucs), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, n.number);
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("[Algebra - Math, Geometry - Math]", Arrays.toString(lines));
        assertEquals(2, n.actions.length);
        assertEquals(app.getString(R.string.Delete), n.actions[1].title.toString());
        // No homework is stored, so the homework alarm posts nothing under id 0.
        assertNull(alarm("hw", 0));
    }

    @Test
    public void tappingTheNotificationOpensItsTab() throws Exception {
        // The main screen has started once in this process before the notifications are tapped.
        Robolectric.buildActivity(MainActivity.class).setup();
        due(true, "Page 12", 1);
        due(false, "Algebra", 1);
        String[] items = {"hw", "uc"};
        int[] tabNames = {R.string.HOMEWORK, R.string.TEST};
        for (int k = 0; k < 2; k++) {
            // k*9 gives the ids 0 and 9; the content intent starts an activity, which the shadow
            // records on the application.
            alarm(items[k], k * 9).contentIntent.send();
            Intent open = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            // The main screen built from that intent must open on the tab labelled HOMEWORK or
            // TEST, and the pager must agree with the tab.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
            ShadowLooper.idleMainLooper();
            TabLayout tabs = main.findViewById(R.id.tabs);
            int at = tabs.getSelectedTabPosition();
            assertEquals(main.getString(tabNames[k]), tabs.getTabAt(at).getText().toString());
            assertEquals(at, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        }
    }

    @Test
    public void doneTicksEveryItemOfTheNotificationAndCancelsIt() {
        due(true, "Page 12", 1);
        due(true, "Essay", 0);
        due(false, "Algebra", 1);
        // Done on the homework notification ticks both due items, due today and tomorrow, and
        // cancels id 0; the test due tomorrow is handled only by its own notification.
        fire(alarm("hw", 0).actions[0]);
        assertTrue(new HWDatabase(app).getUnselected().isEmpty());
        assertEquals(2, new HWDatabase(app).getSelected().size());
        assertNull(notes.getNotification(0));
        fire(alarm("uc", 9).actions[0]);
        assertTrue(new UpcomingDatabase(app).getUnselected().isEmpty());
        assertNull(notes.getNotification(9));
    }

    @Test
    public void deleteWorksInAProcessWhereMainActivityNeverStarted() {
        // Clearing MainActivity's static "instance" field makes the receivers run as they would in
        // a process where the main screen never started.
        ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
        due(true, "Page 12", 1);
        due(true, "Essay", 9);
        due(false, "Algebra", 1);
        due(false, "Geometry", 0);
        // The homework notification is built first; its action is fired only after the test
        // notification has been handled.
        Notification hw = alarm("hw", 0);
        // Delete on the test notification removes both listed tests and cancels id 9, leaving the
        // homework notification in place.
        fire(alarm("uc", 9).actions[1]);
        assertTrue(new UpcomingDatabase(app).getComings().isEmpty());
        assertNull(notes.getNotification(9));
        assertNotNull(notes.getNotification(0));
        // Homework delete removes only Page 12, which was listed; Essay, due in nine days, was
        // never in the notification and stays.
        fire(hw.actions[1]);
        List<Homework> left = new HWDatabase(app).getHWs();
        assertEquals(1, left.size());
        assertEquals("Essay", left.get(0).getAssignment());
        assertNull(notes.getNotification(0));
    }
}
