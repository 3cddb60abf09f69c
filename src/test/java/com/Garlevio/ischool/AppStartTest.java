/*
 * Robolectric checks of how MainActivity starts. With empty stores, the first build is expected to
 * create one example semester (named by the ex string) as the selected one, start Start and
 * finish. Once a subject is stored, a fresh build is expected to show the drawer and the three
 * tabs and stay open. Each test builds its own activities.
 */
package com.Garlevio.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Opening the app. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartStoresTheExampleSemesterAndOpensStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The semester and its count are read through new SemesterDatabase instances, so these
        // assertions check what was written to storage, not what the activity holds.
        Semester selected = new SemesterDatabase(activity).getSelected();
        assertEquals(activity.getString(R.string.ex), selected.getName());
        assertEquals(1, new SemesterDatabase(activity).getSemesters().size());
        // With no subject stored, the only activity expected to be started is Start.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Start.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withASubjectTheDrawerAndTheThreeTabsShow() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first build only supplies a context whose stores take the subject. The second build
        // is the one that sees the subject and is expected not to go to Start.
        new Database(first).addSubject(new Subject("Math"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Queued main-thread work runs here so the tab layout is filled before its tabs are
        // counted.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.drawer));
        assertTrue(activity.findViewById(R.id.drawer) instanceof DrawerLayout);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.MARK), tabs.getTabAt(0).getText().toString());
        assertTrue(!activity.isFinishing());
    }
}
