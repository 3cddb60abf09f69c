/*
 * Hosts the app's screens in one container and switches them from a NavigationView, using a
 * DrawerLayout only when the layout provides one. onCreate seeds first-run data, wires the drawer
 * toggle and menu listener, shows NewMain on a fresh start, and on first launch picks a language
 * and may hand off to Start. setLocale applies the "lang" preference and, when that changes the
 * locale, calls onConfigurationChanged, which re-inflates the drawer menu. onStop schedules daily
 * homework and test reminder broadcasts to Recieve according to the notification preferences.
 */
package com.Garlevio.ischool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * True when the inflated layout has no R.id.drawer view; drawer and toggle stay null then, so
     * each drawer or toggle access is guarded by !big.
     */
    Boolean big;
    DrawerLayout drawer;
    FrameLayout container;
    NavigationView nav;
    ActionBarDrawerToggle toggle;
    /**
     * Set in onCreate to the latest created activity and returned by getC.
     */
    private static MainActivity instance;
    RelativeLayout layout;
    String[] titles;
    MainActivity ctx;
    int selectedIndex = 0;
    /**
     * Index of the screen last put in the container; onCreate sets 0 when it adds NewMain, and
     * showScreen sets the chosen index.
     */
    int currentPosition = -1;


    /**
     * Maps a "lang" value of "ar" to Arabic and any other value to English, and does nothing when
     * the default locale already matches, so the call from onResume changes nothing once applied.
     */
    public void setLocale() {
        //Changing the language of activity
        Locale  newLocale;
        if(PreferenceManager.getDefaultSharedPreferences(this).getString("lang","en").equals("ar")){
            newLocale = new Locale("ar");
        }else{
            newLocale = new Locale("en");
        }
        Locale current = Locale.getDefault();
        if(!current.equals(newLocale)){
            Locale.setDefault(newLocale);
            // Create a new configuration object
            Configuration config = new Configuration();
            // Set the locale of the new configuration
            config.locale = newLocale;
            // Update the configuration of the Accplication context
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            // Routed through onConfigurationChanged so the drawer menu is re-inflated with strings
            // in the new language.
            onConfigurationChanged(config);
        }
    }
    public static MainActivity getC(){
        return instance;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // To be sure that locale applies in every situation
        setLocale();
    }

    /**
     * Set by the first back press and cleared 2000 ms later; a second press within that window
     * exits.
     */
    Boolean pressed = false;


    public String order(String day,String month, String year){
        //Format the given day, month and year as yyyy-MM-dd
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Date takes the year as an offset from 1900 and a zero-based month, hence the
        // subtractions: month "3" becomes index 2, which the pattern prints as 03.
        return formatter.format(new Date(Integer.parseInt(year) - 1900, Integer.parseInt(month) - 1, Integer.parseInt(day)));
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        //Initializing values and tasks on app start
        super.onCreate(savedInstanceState);
        // Adds the example semester once; the "added" flag in the "semesters" file stops later
        // launches from repeating it.
        SharedPreferences added = getSharedPreferences("semesters",Context.MODE_PRIVATE);
        if(!added.getBoolean("added",false)){
            SemesterDatabase database = new SemesterDatabase(this);
            database.AddSemester(getString(R.string.ex),true);
            SharedPreferences pref = getSharedPreferences("semesters",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("added",true);
            editor.apply();
        }
        // The "fun" flag in "fighter" is reset to false on every creation.
        SharedPreferences f = getSharedPreferences("fighter",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = f.edit();
        editor.putBoolean("fun",false);
        editor.apply();
        //Used to remember that the drawer has been opened
        SharedPreferences pref = getSharedPreferences("opennable",Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        //Listing the menu options
        titles = new String[]{getString(R.string.MARK,getString(R.string.HOMEWORK),getString(R.string.TEST)),getString(R.string.how),getString(R.string.TEST),getString(R.string.sub),getString(R.string.semesters),getString(R.string.settings),getString(R.string.about)};
        // Differentiate the screen sizes and choose between the two layouts
        setContentView(R.layout.nav_drawer);
        nav = (NavigationView)findViewById(R.id.ui);
        drawer =(DrawerLayout) findViewById(R.id.drawer);
        ArrayList<String> listItems = new ArrayList<>();
        for(int i=0;i<titles.length;i++){
            listItems.add(titles[i]);
        }
        // A layout without a drawer view gives big = true, and the toggle is then never created.
        if(drawer!=null)
            big = false;
        if(drawer==null)
            big = true;
        instance = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null)
            setSupportActionBar(toolbar);
        container = (FrameLayout)findViewById(R.id.container);
        ctx = this;
        // Prepare drawer for touch events
        if(!big)
        {
            toggle =
                    new ActionBarDrawerToggle(this,drawer,toolbar,R.string.app_name,R.string.app_name){
                        @Override
                        public void onDrawerOpened(View drawerView) {
                            super.onDrawerOpened(drawerView);
                            // invalidateOptionsMenu makes onPrepareOptionsMenu run again, which
                            // hides delete and share while the drawer is open; the "opened" flag
                            // records that the drawer has been opened.
                            invalidateOptionsMenu();
                            edit.putBoolean("opened",true);
                            edit.apply();
                        }
                        // The toggle's own close handling runs only once a screen has been shown.
                        // currentPosition stays -1 after recreation until showScreen runs.
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            invalidateOptionsMenu();
                            if(currentPosition != -1){
                                super.onDrawerClosed(drawerView);
                            }
                        }
                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {
                            // Passing 0 instead of slideOffset gives the toggle no slide progress
                            // while the drawer moves.
                            super.onDrawerSlide(drawerView, 0);
                        }
                    };
            drawer.setDrawerListener(toggle);
        }
        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //Change fragments onMenuItem selected
                switch (menuItem.getItemId()){
                    case R.id.settings:
                        showScreen(3);
                        break;
                    case R.id.new_main:
                        showScreen(0);
                        break;
                    case R.id.subjects:
                        showScreen(1);
                        break;
                    case R.id.semesters:
                        showScreen(2);
                        break;
                    case R.id.about:
                        showScreen(4);
                        break;
                }
                // Positions match showScreen: settings 3, new_main 0, subjects 1, semesters 2,
                // about 4; an unmatched id is only checked.
                menuItem.setChecked(true);
                if(!big)
                    drawer.closeDrawers();
                return true;
            }
        });
        // Only on a fresh start; after recreation the fragment manager restores the previous
        // fragment, and replacing it here would discard it.
        if(savedInstanceState == null){
            Log.e("SAVED EQULA NO ","TRUEEEEEEE");
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container,new NewMain()).commit();
            currentPosition = 0;
        }
        // First run: pick the default language and check for subjects
        if(!getSharedPreferences("started",MODE_PRIVATE).getBoolean("did",false)){
            String lang = "en";
            if(Locale.getDefault().getLanguage().equals("ar")){
                lang = "ar";
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("lang",lang).apply();
            if(!big){
                Database database = new Database(this);
                if(database.getSubjects().size() > 0){
                    SharedPreferences started = getSharedPreferences("started",MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = started.edit();
                    editor1.putBoolean("did",true);
                    editor1.apply();
                }else{
                    Intent i = new Intent(this,Start.class);
                    startActivity(i);
                    finish();
                }

            }else{
                // Without the drawer layout the first run is done at once, so the language stays.
                getSharedPreferences("started",MODE_PRIVATE).edit().putBoolean("did",true).apply();
            }
        }
        // Runs after the first-run block so a newly written "lang" takes effect at once.
        setLocale();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise exiting takes two presses within 2000 ms, the
        // first of which shows a toast.
        if(!big && drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawers();
        } else
            if(pressed){
            super.onBackPressed();
        }
        else{
            pressed = true;
            Toast.makeText(this,getString(R.string.get_out),Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pressed = false;
                }
            },2000);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(!big)
        {
           // Lets the toggle consume the home button to open or close the drawer.
           if(toggle.onOptionsItemSelected(item))
               return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator with the drawer state restored after creation.
        if(!big)
            toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(!big)
            toggle.onConfigurationChanged(newConfig);
        // Removing the group before inflating stops items from being added twice and reloads the
        // titles under the current locale.
        nav.getMenu().removeGroup(R.id.group_nav);
        nav.inflateMenu(R.menu.drawer);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(!big){
            Boolean opened = drawer.isDrawerOpen(nav);
            try {
                // findItem returns null when the current menu lacks these items, as on screens
                // without the homeworks menu; the resulting exception is ignored.
                menu.findItem(R.id.delete).setVisible(!opened);
                menu.findItem(R.id.share).setVisible(!opened);
            } catch (Exception e) {
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    public void showScreen(int position) {
        // Stores the position as a string under "selected" in the "drawer" file. currentPosition
        // is updated even for positions outside 0..4, while selectedIndex and the container change
        // only when a fragment matched.
        SharedPreferences pref = getSharedPreferences("drawer",MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("selected", String.valueOf(position));
        editor.apply();
        currentPosition = position;
        Fragment f = null ;

        switch (position){
            case 0: f= new NewMain();
                break;
            case 1: f = new FirstRun();
                break;
            case 2: f = new Semesters();
                break;
            case 3: f = new settings();
                break;
            case 4: f = new aboutMe();
                break;
        }
        if(f!=null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container,f);
            transaction.commit();
            selectedIndex = position;
        }
    }

    @Override
    protected void onStop() {
        //Sets two repeating alarms per user logic to notify him/her of upcoming tests or homeworks
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hw_notifications",false)){
            Intent i = new Intent(getApplicationContext(),Recieve.class);
            i.putExtra("item","hw");
            PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),0,i, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
            String time = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("hw_time","16:00");
            Intent cancelI = new Intent(this,Recieve.class);
            cancelI.putExtra("item","hw");
            // Cancels whatever alarm is held under request code 10 for this intent before
            // scheduling.
            PendingIntent cancel = PendingIntent.getBroadcast(this,10,i,PendingIntent.FLAG_UPDATE_CURRENT);
            manager.cancel(cancel);
            // A time of "16:00" gives hour 16 and minute 0; if that moment has already passed
            // today, the first trigger moves to tomorrow and then repeats each INTERVAL_DAY.
            String[] parts = time.split(":");
            int minute = Integer.parseInt(parts[1]);
            int hour = Integer.parseInt(parts[0]);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY,hour);
            calendar.set(Calendar.MINUTE,minute);
            calendar.set(Calendar.SECOND,0);
            if(System.currentTimeMillis() > calendar.getTimeInMillis())
                calendar.add(Calendar.DATE,1);
            // RTC does not wake the device; a due alarm is delivered the next time the device
            // wakes.
            manager.setRepeating(AlarmManager.RTC,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pi);
        }
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("t_notifications",false)){
            Intent i = new Intent(this,Recieve.class);
            i.putExtra("item","uc");
            PendingIntent pi = PendingIntent.getBroadcast(this,9,i, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The same step for the test reminder, using request code 15.
            PendingIntent cancel = PendingIntent.getBroadcast(this,15,i,PendingIntent.FLAG_UPDATE_CURRENT);
            manager.cancel(cancel);
            String time = PreferenceManager.getDefaultSharedPreferences(this).getString("t_time","16:00");
            String[] parts = time.split(":");
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY,hour);
            calendar.set(Calendar.MINUTE,minute);
            calendar.set(Calendar.SECOND,0);
            if(System.currentTimeMillis() > calendar.getTimeInMillis()){
                calendar.add(Calendar.DATE,1);
            }
            manager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
            Log.e("MANAGER SET","TRUE");
        }
        super.onStop();
    }
}
