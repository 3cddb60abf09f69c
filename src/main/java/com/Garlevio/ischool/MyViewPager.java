/*
 * Supplies three fragment pages: marks, homework and upcoming. When isAr is true the order is
 * reversed, with upcoming first and marks last. Titles come from the array passed in, indexed by
 * page position.
 */
package com.Garlevio.ischool;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyViewPager extends FragmentPagerAdapter {
    String[] titles;
    NewMarks marks;
    HomeworksFragment hw;
    UpcomingFragment uc;
    Boolean isAr;
    public MyViewPager(FragmentManager fm, String[] titles, Boolean ar) {
        super(fm);
        this.titles = titles;
        isAr = ar;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call creates all three fragments and stores them in the fields, so the fields hold
        // the instances from the latest call, not necessarily the ones on screen.
        marks = new NewMarks();
        hw = new HomeworksFragment();
        uc = new UpcomingFragment();
        Fragment page;
        // isAr is unboxed here, so it must not be null.
        if (isAr) {
            switch (position) {
                case 0:
                    page = uc;
                    break;
                case 1:
                    page = hw;
                    break;
                case 2:
                    page = marks;
                    break;
                // Any position other than 0 to 2 falls back to marks.
                default:
                    page = marks;
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    page = marks;
                    break;
                case 1:
                    page = hw;
                    break;
                case 2:
                    page = uc;
                    break;
                default:
                    page = marks;
                    break;
            }
        }
        return page;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must have at least three entries, already in display order for the
        // current direction.
        return titles[position];
    }
}
