/*
 * Robolectric tests that drive MainActivity, Start and the fragments that MainActivity puts in
 * R.id.container through clicks, drawer menu actions and back presses, then check the stored
 * subjects, view texts, toasts and started intents. main() builds and settles a main screen and
 * empties its queue of started intents. mainWithSubject() stores a subject first, so the test
 * stays on the main screen instead of being sent to Start. pick() opens the drawer, runs a menu
 * item and lets the drawer finish sliding shut. row() lays out the subjects list so that its rows
 * exist. Every test that builds activities relies on these helpers being called in that order.
 */
package com.Garlevio.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** First-run subjects, the subjects screen, the main screen, about, and navigation. */
@RunWith(RobolectricTestRunner.class)
public class NavigationAndSubjectsTest {
    /**
     * Captured when JUnit creates the instance for a test, before the test body runs, so
     * restoreLocale can put back a JVM default that an app language switch changed.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** A started main screen, the queue of started activities drained. */
    private ActivityController<MainActivity> main() {
        // setup() takes the activity through create, start and resume; the one-second idle then
        // runs what those steps posted to the main looper, delayed tasks included.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Without this, a start request made during launch would be the first one a test reads
        // back, instead of the one its own click made.
        drain(controller.get());
        return controller;
    }

    /** The first start stores the example semester; with a subject stored the next start shows NewMain. */
    private ActivityController<MainActivity> mainWithSubject() {
        // The throwaway activity serves only as the Context for Database; its launch runs the
        // first-start path before the subject is stored.
        new Database(Robolectric.buildActivity(MainActivity.class).setup().get()).addSubject(new Subject("Math"));
        return main();
    }

    private static void drain(Activity a) {
        // getNextStartedActivity removes the intent it returns, so the empty loop consumes the
        // whole queue and stops at null.
        while (Shadows.shadowOf(a).getNextStartedActivity() != null) { }
    }

    private static void addSubject(View screen, String name) {
        ((EditText) screen.findViewById(R.id.old)).setText(name);
        // The click on img adds whatever R.id.old holds; the first test shows it trims the name,
        // skips a blank one and clears the field.
        screen.findViewById(R.id.img).performClick();
    }

    private static View row(View screen, int position) {
        MarksRecycler recycler = screen.findViewById(R.id.recycler);
        // A RecyclerView creates its view holders only when it is measured and laid out, which
        // nothing does off-screen; the fixed 480x800 box is large enough for the two rows these
        // tests read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        // A position that has no laid-out holder returns null here, and reading itemView then
        // throws.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void pick(MainActivity a, int id) {
        DrawerLayout drawer = a.findViewById(R.id.drawer);
        // Passing false opens the drawer at once, with no animation left to run before the menu
        // action.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) a.findViewById(R.id.ui)).getMenu().performIdentifierAction(id, 0);
        // The menu action starts the drawer's closing slide; settle finishes it so isDrawerOpen
        // reads false afterwards.
        settle(drawer);
    }

    /** Lets the drawer's slide run out, as the frames drawn meanwhile would. */
    private static void settle(DrawerLayout drawer) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drawing the tree lets DrawerLayout step its slide as a frame would; the final idle then
        // runs the callbacks the finished slide posted.
        drawer.getRootView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startAddsSubjectsAndItsFabOpensTheMainScreenForGood() {
        // With no subject stored, the first launch sends the user to Start.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Start.class.getName(),
                Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        View screen = start.getWindow().getDecorView();
        // The three entries cover a plain name, a padded name that should be trimmed, and a blank
        // one that should be skipped.
        addSubject(screen, "Math");
        addSubject(screen, " Physics ");
        addSubject(screen, "   ");
        assertEquals("", ((EditText) start.findViewById(R.id.old)).getText().toString());
        assertEquals(Arrays.asList("Math", "Physics"), new Database(start).getSubjects());
        // The status line is first_status formatted with the number of stored subjects: here 2.
        assertEquals(String.format(start.getString(R.string.first_status), 2),
                ((TextView) start.findViewById(R.id.status)).getText().toString());
        assertEquals("Physics", ((TextView) row(screen, 1).findViewById(R.id.subber)).getText().toString());

        // The fab leaves Start for MainActivity and finishes Start.
        start.findViewById(R.id.fab).performClick();
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Now that subjects exist, a new main screen starts nothing else and keeps running; no
        // further launch goes back to Start.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(Shadows.shadowOf(next).getNextStartedActivity());
        assertFalse(next.isFinishing());
    }

    @Test
    public void subjectsScreenAddsEditsAndDeletesWithTheCount() {
        // Math is already stored, so the list starts with one row and adding Chemistry puts it
        // second, with the count at 2.
        MainActivity activity = mainWithSubject().get();
        pick(activity, R.id.subjects);
        View screen = shown(activity).getView();
        TextView status = screen.findViewById(R.id.status);
        assertEquals("Math", ((TextView) row(screen, 0).findViewById(R.id.subber)).getText().toString());
        addSubject(screen, "Chemistry");
        assertEquals(String.format(activity.getString(R.string.first_status), 2), status.getText().toString());
        assertEquals("Chemistry", ((TextView) row(screen, 1).findViewById(R.id.subber)).getText().toString());

        // A plain click on a row opens the edit dialog, and its positive button saves the trimmed
        // text in place: Math becomes Algebra and keeps position 0.
        row(screen, 0).findViewById(R.id.layout).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editor)).setText("Algebra ");
        edit.findViewById(R.id.positive).performClick();
        assertEquals(Arrays.asList("Algebra", "Chemistry"), new Database(activity).getSubjects());
        assertEquals("Algebra", ((TextView) row(screen, 0).findViewById(R.id.subber)).getText().toString());

        // A long click asks for confirmation before deleting; confirming removes Chemistry and the
        // status drops to 1.
        row(screen, 1).findViewById(R.id.layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(Arrays.asList("Algebra"), new Database(activity).getSubjects());
        assertEquals(String.format(activity.getString(R.string.first_status), 1), status.getText().toString());
    }

    private static String fabOpens(MainActivity a) {
        a.findViewById(R.id.fab).performClick();
        // Two seconds of idling lets the fab's start request run even if it is posted with a
        // delay; null means no activity was started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tabsFollowThePagerTheFabOpensTheTabsScreenAndTheLastTabReturns() {
        ActivityController<MainActivity> controller = mainWithSubject();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.pager);
        // In this language the fab follows the tab position: 0 opens addTest, 1 addHW and 2
        // addComing.
        assertEquals(addTest.class.getName(), fabOpens(activity));
        // Selecting a tab moves the pager, and moving the pager selects the tab, so the two stay
        // in step in either direction.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(addHW.class.getName(), fabOpens(activity));
        pager.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(addComing.class.getName(), fabOpens(activity));

        // The screen is destroyed while tab 2 is current, and the next main screen opens on tab 2,
        // so the last tab is remembered across launches.
        controller.pause().stop().destroy();
        MainActivity again = main().get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(2, ((TabLayout) again.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void inArabicTheTabsAreMirroredAndTheFabStillFollowsTheTab() {
        MainActivity first = mainWithSubject().get();
        // The "lang" preference is written with commit() so it is on disk before the next main
        // screen reads it; restoreLocale undoes any change to the default locale.
        PreferenceManager.getDefaultSharedPreferences(first).edit().putString("lang", "ar").commit();
        MainActivity activity = main().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // With Arabic the tab order is reversed: TEST labels position 0 and MARK position 2, and
        // the MARK tab at position 2 is the one selected.
        assertEquals(activity.getString(R.string.TEST), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.MARK), tabs.getTabAt(2).getText().toString());
        assertEquals(2, tabs.getSelectedTabPosition());
        // The fab follows the tab's content, not its index: MARK at position 2 still opens
        // addTest, and TEST at position 0 opens addComing.
        assertEquals(addTest.class.getName(), fabOpens(activity));
        tabs.getTabAt(0).select();
        assertEquals(addComing.class.getName(), fabOpens(activity));
    }

    @Test
    public void aboutShowsTheVersionAndStartsItsIntentsWithTheWebStoreAsFallback() {
        MainActivity activity = mainWithSubject().get();
        pick(activity, R.id.about);
        View screen = shown(activity).getView();
        // The version label is the version string formatted with BuildConfig.VERSION_NAME, and a
        // click shows the same text as a toast.
        String version = String.format(activity.getString(R.string.version), BuildConfig.VERSION_NAME);
        assertEquals(version, ((TextView) screen.findViewById(R.id.butto)).getText().toString());
        screen.findViewById(R.id.butto).performClick();
        assertEquals(version, ShadowToast.getTextOfLatestToast());
        // A long click on the icon starts an animation on it, so getAnimation is no longer null.
        screen.findViewById(R.id.ico).performLongClick();
        assertNotNull(screen.findViewById(R.id.ico).getAnimation());

        // The plus button starts an ACTION_VIEW intent, and the gmail button an ACTION_SEND intent
        // with a recipient list.
        screen.findViewById(R.id.plus).performClick();
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        screen.findViewById(R.id.gmail).performClick();
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertNotNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // no app at all: the rate button says so; then a browser but no store app answers
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
        // with no registered handler, so the rate button's failure toast is shown.
        screen.findViewById(R.id.rate).performClick();
        assertEquals(activity.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        // The handler is registered for this exact action and store-page URI, so only a web intent
        // that matches it can resolve, while a store-app intent still finds nothing.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.Garlevio.ischool"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        screen.findViewById(R.id.rate).performClick();
        // The second click gets past the unresolved store intent and starts the web page, whose
        // URI is checked here.
        assertEquals(web.getData(), Shadows.shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void drawerSwitchesScreensAndBackClosesItThenLeavesOnTheSecondPress() {
        MainActivity activity = mainWithSubject().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // items and screens are parallel arrays: each menu id must put the fragment class at the
        // same index into the container and leave the drawer closed.
        int[] items = {R.id.subjects, R.id.semesters, R.id.settings, R.id.about, R.id.new_main};
        Class<?>[] screens = {FirstRun.class, Semesters.class, settings.class, aboutMe.class, NewMain.class};
        for (int i = 0; i < items.length; i++) {
            pick(activity, items[i]);
            assertEquals(screens[i], shown(activity).getClass());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }

        // Back while the drawer is open only closes it; settle runs the slide, and no leave
        // warning toast appears.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getLatestToast());

        // With the drawer shut, the first back press only warns with get_out.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.get_out), ShadowToast.getTextOfLatestToast());
        // After 2.1 seconds the earlier press no longer counts: the next press only warns again,
        // and one straight after it finishes the activity.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
