/*
 * Builds the agenda screen: a three-page pager for marks, homework and tests, with matching tabs
 * and a floating button that opens the add screen for the visible page. onCreate reads the
 * requested drawer item. onCreateView inflates the layout and calls main(), which seeds a first
 * semester once, orders the tabs by the "lang" preference and chooses the starting page. onStop
 * saves the page index as "lastTab" for the next main(), and the button's click maps that same
 * index to an add screen.
 */
package com.Garlevio.ischool;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewMain extends Fragment {
    View root;
    Context c;
    ViewPager pager;
    String[] titles;
    /**
     * Holds the "selected_dr_item" extra from the host activity's intent, and is null when the
     * extra is absent.
     */
    String selected;
    /**
     * Holds the page index picked by a "hw" or "uc" request, and stays -1 otherwise.
     */
    int gor = -1;

    /**
     * Uses the deprecated Date constructor, which takes the year minus 1900 and a zero-based
     * month: "5", "3", "2016" becomes new Date(116, 2, 5), which formats as "2016-03-05".
     * Out-of-range days roll over, so day 32 of month 1 gives 2016-02-01. Non-numeric input throws
     * NumberFormatException.
     */
    public String order(String d,String m,String y){
        SimpleDateFormat layout = new SimpleDateFormat("yyyy-MM-dd");
        return layout.format(new Date(Integer.parseInt(y) - 1900,Integer.parseInt(m) - 1,Integer.parseInt(d)));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.new_main,container,false);

        // main() must run after inflation, because every view lookup goes through root.
        main();
        return root;
    }

    public void main(){
        final RelativeLayout window = (RelativeLayout) root.findViewById(R.id.container);
        c = getActivity();
        // Seeds one semester, named from R.string.ex and added with true, on the first visit only;
        // the "added" flag in the "semesters" preferences stops later visits from adding it again.
        if (!c.getSharedPreferences("semesters",Context.MODE_PRIVATE).getBoolean("added",false)){
            SemesterDatabase semesterDatabase = new SemesterDatabase(c);
            semesterDatabase.AddSemester(getString(R.string.ex),true);
            SharedPreferences.Editor ed = c.getSharedPreferences("semesters",Context.MODE_PRIVATE).edit();
            ed.putBoolean("added",true);
            ed.apply();
        }
        // Runs on every call, setting "fun" to false and "bought" to true in the "fighter"
        // preferences.
        SharedPreferences.Editor ed = c.getSharedPreferences("fighter",0).edit();
        ed.putBoolean("fun",false);
        ed.putBoolean("bought",true);
        ed.apply();
        int lastTab;
        TabLayout tabs = (TabLayout) root.findViewById(R.id.tabs);
        pager = (ViewPager) root.findViewById(R.id.pager);
        final TabLayout.Tab m = tabs.newTab().setText(getString(R.string.MARK));
        final TabLayout.Tab h = tabs.newTab().setText(getString(R.string.HOMEWORK));
        final TabLayout.Tab t = tabs.newTab().setText(getString(R.string.TEST));
        final FloatingActionButton fab = (FloatingActionButton) root.findViewById(R.id.fab);
        // The button appears 700 ms after setup and scales in over 500 ms with an overshoot.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                android.view.animation.Animation animation = android.view.animation.AnimationUtils.loadAnimation(MainActivity.getC(),R.anim.fab);
                animation.setInterpolator(new OvershootInterpolator());
                animation.setDuration(500);
                fab.setVisibility(View.VISIBLE);
                fab.startAnimation(animation);
            }
        },700);

        // Arabic, the default when "lang" is unset, reverses the tab order so tests come first.
        // Both defaults for lastTab (2 here, 0 below) point at the marks page. Each addTab call
        // selects its tab only when its index equals lastTab.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("lang","ar").equals("ar")) {
            lastTab = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("lastTab", 2);
            titles = new String[]{getString(R.string.TEST),getString(R.string.HOMEWORK), getString(R.string.MARK)};
            tabs.addTab(t,lastTab==0);
            tabs.addTab(h,lastTab==1);
            tabs.addTab(m,lastTab==2);
            pager.setAdapter(new MyViewPager(getChildFragmentManager(), titles,true));
        }else {
            lastTab = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("lastTab", 0);
            titles = new String[]{getString(R.string.MARK),getString(R.string.HOMEWORK), getString(R.string.TEST)};
            tabs.addTab(m, lastTab == 0);
            tabs.addTab(h, lastTab == 1);
            tabs.addTab(t, lastTab == 2);
            pager.setAdapter(new MyViewPager(getChildFragmentManager(), titles,false));
        }
        pager.setPageMargin(10);
        // A limit of 2 keeps both neighbours of any page alive, so all three pages stay created.
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(lastTab);
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        // A drawer request overrides the restored page. "hw" maps to index 1 in both orders, while
        // "uc" selects the tests tab, which sits at 0 in Arabic and at 2 otherwise.
        if (selected != null) {
            if (selected.equals("hw")) {
                pager.setCurrentItem(1, true);
                h.select();
                gor = 1;
            }
            if (selected.equals("uc")) {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("lang","ar").equals("ar")) {
                    pager.setCurrentItem(0, true);
                    t.select();
                    gor = 0;
                }else{
                    pager.setCurrentItem(2, true);
                    t.select();
                    gor = 2;
                }
            }
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cx = (fab.getRight() + fab.getLeft())/2;
                int cy = (fab.getBottom() + fab.getTop()) /2;
                final Intent i;
                // The mapping follows the tab order, so in both languages the tests tab opens
                // addComing, homework opens addHW and marks opens addTest; any other index falls
                // back to addTest.
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("lang","ar").equals("ar")) {
                    switch (pager.getCurrentItem()) {
                        case 0:
                            i = new Intent(getActivity(), addComing.class);
                            break;
                        case 1:
                            i = new Intent(getActivity(), addHW.class);
                            break;
                        case 2:
                            i = new Intent(getActivity(), addTest.class);
                            break;
                        default:
                            i = new Intent(getActivity(), addTest.class);
                            break;
                    }
                }else {
                    switch (pager.getCurrentItem()) {
                        case 0:
                            i = new Intent(getActivity(), addTest.class);
                            break;
                        case 1:
                            i = new Intent(getActivity(), addHW.class);
                            break;
                        case 2:
                            i = new Intent(getActivity(), addComing.class);
                            break;
                        default:
                            i = new Intent(getActivity(), addTest.class);
                            break;
                    }
                }

                // Width plus height is at least the container's diagonal, so the circle covers it
                // from any origin; a 1080 by 1920 container gives 3000 against a diagonal near
                // 2203.
                int finalRadius = window.getWidth() + window.getHeight();

                Animator anim;
                // From Lollipop on, the activity's reveal overlay grows from the button's centre,
                // and the add screen starts only when the circle ends, with zero enter and exit
                // animations. Older versions start the screen at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final FrameLayout reveal = (FrameLayout) MainActivity.getC().findViewById(R.id.reveal);
                    anim = ViewAnimationUtils.createCircularReveal(reveal, cx, cy, 0, finalRadius);
                    anim.setInterpolator(new AccelerateInterpolator());

                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        @TargetApi(16)
                        public void onAnimationEnd(Animator animation) {
                            getActivity().startActivity(i, ActivityOptionsCompat.makeCustomAnimation(getActivity(),0,0).toBundle());
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    reveal.setVisibility(View.VISIBLE);
                    anim.start();
                    // Hides the overlay 600 ms after the reveal's duration has run out.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                reveal.setVisibility(View.GONE);
                        }
                    }, anim.getDuration() + 600);
                } else startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onCreate runs before onCreateView, so main() already finds it set.
        selected = getActivity().getIntent().getStringExtra("selected_dr_item");

        getActivity().setTitle(R.string.agenda);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The index is stored without the language, so a 0 saved under Arabic (tests) reopens on
        // marks under the other order.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("lastTab",pager.getCurrentItem()).apply();
    }
}
