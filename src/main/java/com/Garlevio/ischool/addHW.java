/*
 * Shows a form for adding a homework entry, or editing one whose values arrive as intent extras,
 * and saves it through HWDatabase. buildForm reads the extras, picks the add or update layout,
 * fills the subject spinner from Database and writes the starting date on the date button in the
 * order chosen by the "format" preference. The date dialog stores a picked date in newD/newM/newY,
 * which then wins over the day/month/year strings when saving. addHomi inserts or updates and
 * closes the screen, while saveNnew always inserts and rebuilds the form for another entry. The
 * picker runs under an English locale, and setLocale restores the saved language when the dialog
 * closes.
 */
package com.Garlevio.ischool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class addHW extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Date shown on the button: today's date, or the intent's date when editing; after buildForm
     * the month is 1-based.
     */
    int day;
    int month;
    int year;
    Date date;
    long millis;
    /**
     * Date picked in the dialog, with a 1-based month; newD of 0 means nothing has been picked
     * yet, and every branch below tests that.
     */
    int newD = 0;
    int newM = 0;
    int newY = 0;
    int id;
    int extraDay;
    int extraMonth;
    int extraYear;
    String SubjectSpin;
    /**
     * Date strings used when no date was picked; they stay null until a save fills them from today
     * or from the intent extras.
     */
    String dayStr;
    String monthStr;
    String yearStr;
    /**
     * Raw intent extras for an edited entry, kept so a save without a picked date reuses the
     * stored date.
     */
    String dayExtra;
    String monthExtra;
    String yearExtra;
    String assignment;
    String nameExtra;
    String subjectExtra;
    String lessons;
    Boolean edit;
    Boolean selected;
    Homework homework;
    @Override
    public void onItemSelected(AdapterView<?> spin, View view, int i, long l) {
        // Keeps the chosen subject's text, which becomes the Homework subject on save.
        SubjectSpin = spin.getItemAtPosition(i).toString();
        Log.d("me", SubjectSpin);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Saves the form and closes the activity; an empty assignment after trimming shows an alert
     * instead and keeps the screen open.
     */
    public void addHomi(View view){
        EditText lessonsEt = (EditText) findViewById(R.id.lessons);
        lessons = lessonsEt.getText().toString().trim();
        EditText homework_Add = (EditText) findViewById(R.id.org_hw);
        assignment = homework_Add.getText().toString().trim();
        if (assignment.length() > 0) {
            if (!edit) {
                // The fallback applies only when all three strings are null, so a date filled
                // earlier is not overwritten.
                if (dayStr == null && monthStr == null && yearStr == null) {
                    Calendar cal = Calendar.getInstance();
                    this.dayStr = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                    this.monthStr = String.valueOf(cal.get(Calendar.MONTH) + 1);
                    this.yearStr = String.valueOf(cal.get(Calendar.YEAR));
                }
            } else {
                if (dayStr == null && monthStr == null && yearStr == null) {
                    dayStr = dayExtra;
                    monthStr = monthExtra;
                    yearStr = yearExtra;
                }
            }
            HWDatabase database = new HWDatabase(this);

            // The order string is the save date as zero-padded yyyy-MM-dd, so plain string
            // comparison follows calendar order. The deprecated Date constructor takes year minus
            // 1900 and a 0-based month: newM = 3 and newD = 5 give a string ending in "-03-05".
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            String order = "";
            if (newD == 0) {
                order = s.format(new Date(Integer.parseInt(yearStr) - 1900, Integer.parseInt(monthStr) - 1, Integer.parseInt(dayStr)));
            } else {
                order = s.format(new Date(newY - 1900, newM - 1, newD));
            }
            // Edit mode updates the row with the intent's id and selected flag; any other case
            // inserts a new row.
            if (edit != null && edit == true) {
                if (newD == 0) {
                    homework = new Homework(SubjectSpin, assignment, dayStr, monthStr, yearStr, order, lessons);
                } else {
                    homework = new Homework(SubjectSpin, assignment, String.valueOf(newD), String.valueOf(newM), String.valueOf(newY), order, lessons);
                }
                database.update(homework, id, selected);
            } else {
                if (newD == 0) {
                    homework = new Homework(SubjectSpin, assignment, dayStr, monthStr, yearStr, order, lessons);
                } else {
                    homework = new Homework(SubjectSpin, assignment, String.valueOf(newD), String.valueOf(newM), String.valueOf(newY), order, lessons);
                }
                database.addHW(homework);
            }
            // Clears the form state before finish so nothing carries over if this instance is used
            // again.
            SubjectSpin = null;
            assignment = null;
            dayStr = null;
            monthStr = null;
            yearStr = null;
            subjectExtra = null;
            nameExtra = null;
            edit = null;
            homework = null;
            lessons = null;
            finish();
        }
        else if (assignment.length() == 0) {
            // Empty assignment: an OK-only alert explains it, and focus returns to the assignment
            // field.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.no_hw)).setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
            homework_Add.requestFocus();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildForm();
    }
    /**
     * Runs from onCreate and again after saveNnew. It re-reads the intent each time, so in edit
     * mode the original values fill the new form again.
     */
    public void buildForm () {
        Intent intent = getIntent();
        nameExtra = intent.getStringExtra("name");
        subjectExtra = intent.getStringExtra("subject");
        dayExtra = intent.getStringExtra("day");
        monthExtra = intent.getStringExtra("month");
        yearExtra = intent.getStringExtra("year");
        id = intent.getIntExtra("id",0);
        // Boolean.valueOf(String) yields true only for "true" in any case; a missing extra gives
        // false, so edit is non-null from here on.
        edit = Boolean.valueOf(intent.getStringExtra("edit"));
        selected = intent.getBooleanExtra("selected",false);
        lessons = intent.getStringExtra("lessons");

        if (!edit) {
            setContentView(R.layout.add_hw);
        } else {
            setContentView(R.layout.update_hw);
        }
        // The month extra is 1-based; it is made 0-based here and raised back by one further down,
        // when the button text is built.
        if (dayExtra != null) {
            extraDay = Integer.parseInt(dayExtra);
            extraMonth = Integer.parseInt(monthExtra);
            extraMonth--;
            extraYear = Integer.parseInt(yearExtra);
        }

        EditText editText = (EditText) findViewById(R.id.org_hw);
        if (nameExtra != null) {
            editText.setText(nameExtra);
        }
        Spinner spin = (Spinner) findViewById(R.id.spinner_hw);
        Database helper = new Database(this);
        List<String> names = helper.getSubjects();
        ArrayList<String> list = new ArrayList<String>();

        for (String name : names) {
            list.add(name);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, list);
        spin.setAdapter(dataAdapter);

        // Selects the last list entry equal to the subject extra, or index 0 when none matches.
        if (subjectExtra != null) {
            int spinner = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(subjectExtra)) {
                    spinner = i;
                }
            }
            spin.setSelection(spinner);
        }

        spin.setOnItemSelectedListener(this);

        final Button dateButton = (Button) findViewById(R.id.dorito);



        // Today's date at the start of the day; day, month and year are taken from it for the add
        // case.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        date = cal.getTime();
        millis = cal.getTimeInMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "d" writes day/month/year, "m" month/day/year and "y" year/month/day; any other value
        // leaves the button's layout text in place.
        final String pref = preferences.getString("format", "d");

        // Edit mode shows the intent's date, e.g. day 7 and month extra "3" (stored as 2, raised
        // to 3) with "m" give "3/7/year".
        if (edit == null || edit) {
            day = extraDay;
            month = extraMonth;
            year = extraYear;
            month++;
            Log.e("DAY E", "" + day);
            if (pref.equals("d")) {
                dateButton.setText(day + "/" + month + "/" + year);
            }
            if (pref.equals("m")) {
                dateButton.setText(month + "/" + day + "/" + year);
            }
            if (pref.equals("y")) {
                dateButton.setText(year + "/" + month + "/" + day);
            }
        } else {
            // Calendar months are 0-based, so this makes the displayed month 1-based.
            month++;
            if (pref.equals("d")) {
                dateButton.setText(day + "/" + month + "/" + year);
            }
            if (pref.equals("m")) {
                dateButton.setText(month + "/" + day + "/" + year);
            }
            if (pref.equals("y")) {
                dateButton.setText(year + "/" + month + "/" + day);
            }
        }

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switches the app to an English locale before the picker dialog is built. Both
                // dialog buttons and a cancel call setLocale to switch back to the language saved
                // in preferences.
                String lang = Locale.getDefault().getLanguage();
                if (!lang.equals("en")) {
                    Locale locale = new Locale("en");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    addHW.this.getResources().updateConfiguration(config, addHW.this.getResources().getDisplayMetrics());
                    onConfigurationChanged(config);
                }

                final Dialog dialog = new Dialog(addHW.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.date_picker);

                final DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePick);
                // Reopening the picker starts at the last picked date, otherwise at the shown
                // date; DatePicker months are 0-based, hence the minus one.
                if (newD == 0) {
                    picker.init(year, month - 1, day, null);
                } else {
                    picker.init(newY, newM - 1, newD, null);
                }

                Button negative = (Button) dialog.findViewById(R.id.negative);
                negative.setText(getString(R.string.cancel));
                Button positive = (Button) dialog.findViewById(R.id.positive);
                positive.setText(getString(R.string.set));

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        setLocale();
                    }
                });
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        newD = picker.getDayOfMonth();
                        // Stores the picked month 1-based, matching the display and the Homework
                        // fields.
                        newM = picker.getMonth() + 1;
                        newY = picker.getYear();
                        if (pref.equals("d")) {
                            dateButton.setText(newD + "/" + newM + "/" + newY);
                        }
                        if (pref.equals("m")) {
                            dateButton.setText(newM + "/" + newD + "/" + newY);
                        }
                        if (pref.equals("y")) {
                            dateButton.setText(newY + "/" + newM + "/" + newD);
                        }
                        Log.e("MONTH", newM + "");
                        dialog.dismiss();
                        setLocale();
                    }
                });
                // Back or a tap outside cancels the dialog, which restores the language as well.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        setLocale();
                    }
                });
                dialog.show();

            }
        });

        // Only edit mode fills the lessons field from the intent; new entries start with it empty.
        EditText lessonsEt = (EditText) findViewById(R.id.lessons);
        if (edit) {
            lessonsEt.setText(lessons);
        }
    }
    /**
     * Saves and keeps the screen open for another entry. It always inserts, even in edit mode, and
     * an empty assignment gets the same alert as addHomi.
     */
    public void saveNnew(View view){
        EditText lessonsEt = (EditText) findViewById(R.id.lessons);
        lessons = lessonsEt.getText().toString().trim();
        EditText homework_Add = (EditText) findViewById(R.id.org_hw);
        assignment = homework_Add.getText().toString().trim();

        if (assignment.length() > 0) {
            // New entries fall back to today's date here, edited ones to the intent's date as in
            // addHomi.
            if (edit != true) {
                if (dayStr == null && monthStr == null && yearStr == null) {
                    Calendar cal = Calendar.getInstance();
                    this.dayStr = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                    this.monthStr = String.valueOf(cal.get(Calendar.MONTH) + 1);
                    this.yearStr = String.valueOf(cal.get(Calendar.YEAR));
                }
            } else if (dayStr == null && monthStr == null && yearStr == null) {
                dayStr = dayExtra;
                monthStr = monthExtra;
                yearStr = yearExtra;
            }

            HWDatabase database = new HWDatabase(this);

            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            String order = "";
            if (newD == 0) {
                order = s.format(new Date(Integer.parseInt(yearStr) - 1900, Integer.parseInt(monthStr) - 1, Integer.parseInt(dayStr)));
            } else {
                order = s.format(new Date(newY - 1900, newM - 1, newD));
            }
            // A picked date wins over the fallback strings, as in addHomi.
            if (newD == 0) {
                homework = new Homework(SubjectSpin, assignment, dayStr, monthStr, yearStr, order, lessons);
            } else {
                homework = new Homework(SubjectSpin, assignment, newD + "", newM + "", newY + "", order, lessons);
            }
                database.addHW(homework);

            SubjectSpin = null;
            assignment = null;
            dayStr = null;
            monthStr = null;
            yearStr = null;
            subjectExtra = null;
            nameExtra = null;
            homework = null;
            lessons = null;
            // Resetting newD/newM/newY to 0 makes the next entry use the fallback date unless a
            // new one is picked.
            lessonsEt.setText("");
            newD = 0;
            newM = 0;
            newY = 0;
            // buildForm sets the layout again, so the form's views are replaced by fresh ones, and
            // the button shows the starting date again.
            buildForm();
        }
        else if (assignment.length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.no_hw)).setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
        }
        homework_Add.requestFocus();
    }
    /**
     * Applies the "lang" preference: "ar" selects Arabic and any other value, or a missing one,
     * English. The configuration is only updated when the default locale differs, so an unchanged
     * language costs nothing.
     */
    public void setLocale() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = prefs.getString("lang", "en");
        Locale locale;

        if (lang.equals("ar")) {
            locale = new Locale("ar");
        } else {
            locale = new Locale("en");
        }

        if (!Locale.getDefault().equals(locale)) {
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            onConfigurationChanged(config);
        }
    }

    /**
     * Closes the form without saving.
     */
    public void cancel(View view) {
        finish();
    }
}
