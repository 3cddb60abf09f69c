/*
 * Runs the form that adds a new upcoming or edits an existing one, chosen by the "edit" extra.
 * buildForm reads the extras and picks the layout. It fills the name, lessons and subject spinner,
 * shows the date on its button in the "format" preference order, and wires a date picker dialog.
 * addComic saves the entry, as an insert or as an update of oldId, and finishes. saveNnew always
 * inserts and then rebuilds the form for another entry, and cancel finishes without saving. State
 * shared across these is the picked date in newD, newM and newY, the fallback date strings, and
 * subject, which only the spinner listener sets.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class addComing extends AppCompatActivity {

    /**
     * The Extra strings hold the intent's name, subject and date. dayStr, monthStr and yearStr
     * stay null until a save fills them as fallbacks, and are nulled again after a successful
     * save.
     */
    String nameExtra, subjectExtra, monthExtra, yearExtra, dayExtra, dayStr, monthStr, yearStr;
    /**
     * After buildForm, day, month and year hold the form's date with a one-based month. extraMonth
     * is zero-based, and selection is the spinner index found for subjectExtra.
     */
    int day, month, year, extraDay, extraMonth, extraYear, selection;
    Boolean edit, selected;
    String subject;
    /**
     * Row id passed to update in edit mode; it is 0 when the intent has no id extra.
     */
    int oldId;

    /**
     * Zero in newD means the picker was never confirmed. Once a date is set, newM is one-based,
     * the picker month plus one.
     */
    int newD = 0, newM = 0, newY = 0;
    String lessons;
    EditText optional;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        buildForm();



    }


    /**
     * Called from onCreate and again after saveNnew. Each call resets the content view, so all
     * views are found and all listeners attached anew from the same intent.
     */
    public void buildForm() {
        Intent intent = getIntent();



        nameExtra = intent.getStringExtra("name");
        subjectExtra = intent.getStringExtra("subject");
        dayExtra = intent.getStringExtra("day");
        monthExtra = intent.getStringExtra("month");
        yearExtra = intent.getStringExtra("year");
        oldId = intent.getIntExtra("id", 0);
        // Boolean.valueOf(String) yields false for a missing extra or any text other than "true"
        // (case ignored). edit is therefore never null, and the edit != null check below always passes.
        edit = Boolean.valueOf(intent.getStringExtra("edit"));
        selected = intent.getBooleanExtra("selected", false);
        lessons = intent.getStringExtra("lessons");



        if (!edit) {
            setContentView(R.layout.add_coming);
        } else {
            setContentView(R.layout.update_uc);
        }

        if (edit) {
            // In edit mode the day, month and year extras must parse as integers, or
            // NumberFormatException is thrown. extraMonth is zero-based: "3" becomes 2.
            extraYear = Integer.parseInt(yearExtra);
            extraMonth = Integer.parseInt(monthExtra) - 1;
            extraDay = Integer.parseInt(dayExtra);
        }


        final Button dateButton = (Button) findViewById(R.id.dorito);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String pref = prefs.getString("format", "d");
        // Only the date fields of this calendar are read below, so zeroing the time fields leaves
        // day, month and year unchanged.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        day = c.get(Calendar.DAY_OF_MONTH);
        month = c.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based here; the add branch adds one before display.
        year = c.get(Calendar.YEAR);

        if (edit != null) {
            if (edit == false) {
                // Example: day 5 and month index 2 become month 3. The button then shows 5/3/
                // followed by the year for "d", 3/5/ followed by the year for "m", and the year
                // followed by /3/5 for "y". Any other preference value leaves the layout's own
                // button text.
                month = month + 1;
                // Check if the preference is set as d/m/y

                if (pref.equals("d")) {
                    dateButton.setText(day + "/" + month + "/" + year);
                    Log.e("DAY", day + "");

                }
                if (pref.equals("m")) {
                    dateButton.setText(month + "/" + day + "/" + year);

                }
                if (pref.equals("y")) {
                    dateButton.setText(year + "/" + month + "/" + day);

                }
            } else {



                // Editing shows the stored date instead of today, and month returns to one-based
                // from extraMonth.
                day = extraDay;
                month = extraMonth + 1;
                year = extraYear;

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
            }
        }


        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The date picker is switched to English while the dialog is open. The two dialog
                // buttons and a cancel call setLocale to restore the chosen language.
                if (!(Locale.getDefault().getLanguage().equals("en"))) {
                    Locale locale = new Locale("en");
                    Locale.setDefault(locale);
                    Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
                    onConfigurationChanged(configuration);

                }
                final Dialog dialog = new Dialog(addComing.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.date_picker);

                final DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePick);

                // The picker opens on the form date until a date is confirmed, and on the last
                // confirmed date after that. Subtracting one converts back to the picker's
                // zero-based month.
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
                    public void onClick(View v) {
                        dialog.dismiss();
                        setLocale();
                    }
                });

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only the confirm button stores the picked date, so cancelling keeps the
                        // earlier choice. The button text follows the same order rules as the
                        // form.
                        newD = picker.getDayOfMonth();
                        newM = picker.getMonth() + 1;
                        newY = picker.getYear();


                        if (pref.equals("d")) {
                            dateButton.setText(newD + "/" + newM + "/" + newY);

                        }
                        if (pref.equals("m")) {
                            dateButton.setText((newM) + "/" + newD + "/" + newY);

                        }
                        if (pref.equals("y")) {
                            dateButton.setText(newY + "/" + newM + "/" + newD);

                        }

                        Log.e("MONTH", "" + newM);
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

        // Edit mode prefills the name and, when that extra is present, the lessons. Add mode
        // leaves both as the layout has them.
        EditText optional = (EditText) findViewById(R.id.lessons);
        if (edit) {

            EditText name = (EditText) findViewById(R.id.test_name);
            name.setText(nameExtra);
            if (lessons!= null){
                optional.setText(lessons);
            }
        }


        Spinner spinner = (Spinner) findViewById(R.id.spinner_co);

        // The spinner lists the Database subjects in the order getSubjects returns them.
        Database db = new Database(this);
        List<String> subjects = db.getSubjects();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,subjects);
        spinner.setAdapter(adapter);


        if (edit) {
            // Defaults to the first subject when subjectExtra matches none; with duplicate names
            // the last matching index wins.
            selection = 0;
            for (int i = 0; i < subjects.size(); i++) {
                if (subjects.get(i).equals(subjectExtra)) {
                    selection = i;
                }
            }
            spinner.setSelection(selection);
        }


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This listener is the only writer of subject, which every save passes to
                // Upcoming.
                subject = parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });




    }


    /**
     * Layout click handler that saves the entry and closes the form. The lessons text is trimmed,
     * so blank input is saved as an empty string.
     */
    public void addComic(View v) {
        EditText optional = (EditText) findViewById(R.id.lessons);
        lessons = optional.getText().toString().trim();
        UpcomingDatabase helper = new UpcomingDatabase(this);
        Calendar c = Calendar.getInstance();

        if (!edit) {
            // dayStr, monthStr and yearStr are null on entry, so they fall back to today when
            // adding and to the intent values when editing.
            if (dayStr == null) {
                dayStr = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            }
            if (monthStr == null) {
                monthStr = String.valueOf(c.get(Calendar.MONTH) + 1);
            }
            if (yearStr == null) {
                yearStr = String.valueOf(c.get(Calendar.YEAR));
            }

        } else {
            if (dayStr == null) {
                dayStr = dayExtra;
            }
            if (monthStr == null) {
                monthStr = monthExtra;
            }
            if (yearStr == null) {
                yearStr = yearExtra;
            }
        }

        EditText text = (EditText) findViewById(R.id.test_name);
        String test = text.getText().toString().trim();

        // A name is required. An empty or all-space name shows the no_test alert instead and keeps
        // the activity open.
        if (test.length() > 0) {
            String order;
            // order is a zero-padded yyyy-MM-dd string, whose text order matches date order. It is
            // built from the picked date when one exists, and from the fallback strings otherwise.
            // The Date constructor takes the year minus 1900 and a zero-based month, so month 3,
            // day 7 of year Y gives Y-03-07.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            if (newD == 0) {
                order = format.format(new Date(Integer.parseInt(yearStr) - 1900, Integer.parseInt(monthStr) - 1, Integer.parseInt(dayStr)));
            } else {
                order = format.format(new Date(newY - 1900, newM - 1, newD));
            }


            // A picked date wins over the fallback strings in both the insert and the update. The
            // update keeps the row's selected flag from the intent.
            if (!edit) {
                if (newD == 0) {

                    helper.addUpcoming(new Upcoming(subject, test, dayStr, monthStr, yearStr, order, lessons));
                } else {
                    helper.addUpcoming(new Upcoming(subject, test, String.valueOf(newD), String.valueOf(newM), String.valueOf(newY), order, lessons));
                }
            } else {
                if (newD == 0) {
                    helper.update(new Upcoming(subject, test, dayStr, monthStr, yearStr, order, lessons), oldId, selected);
                } else {
                    helper.update(new Upcoming(subject, test, String.valueOf(newD), String.valueOf(newM), String.valueOf(newY), order, lessons), oldId, selected);
                }
            }
            // Reset after a save only, so a refused save keeps the typed lessons.
            yearStr = null;
            monthStr = null;
            dayStr = null;
            lessons = null;
            optional.setText("");
            finish();
        } else {
            // On this path nothing is reset and the activity stays open; focus moves to the name
            // field.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.no_test)).setPositiveButton(getString(R.string.ok), null);
            AlertDialog build = alert.create();
            build.show();
            text.requestFocus();
        }

    }


    /**
     * Always adds a new row, even in edit mode, then reruns method() so another entry can be
     * typed. newD, newM and newY are reset, so the next entry has the date its button shows.
     */
    public void saveNnew(View v) {
        // Reads the same fields as addComic but, unlike it, never calls update and never finishes.
        EditText optional = (EditText) findViewById(R.id.lessons);
        lessons = optional.getText().toString().trim();
        UpcomingDatabase helper = new UpcomingDatabase(this);

        EditText text = (EditText) findViewById(R.id.test_name);
        String test = text.getText().toString().trim();

        Calendar c = Calendar.getInstance();


        // Edited entries fall back to the intent's date, as in addComic, new ones to today.
        if (dayStr == null) {
            dayStr = edit ? dayExtra : String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        }
        if (monthStr == null) {
            monthStr = edit ? monthExtra : String.valueOf(c.get(Calendar.MONTH) + 1);
        }

        if (yearStr == null) {
            yearStr = edit ? yearExtra : String.valueOf(c.get(Calendar.YEAR));
        }

        // With an empty name the alert is shown, and nothing is saved or reset.
        if (test.length() > 0) {

            String order;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            if (newD == 0) {
                order = format.format(new Date(Integer.parseInt(yearStr) - 1900, Integer.parseInt(monthStr) - 1, Integer.parseInt(dayStr)));
            } else {
                order = format.format(new Date(newY - 1900, newM - 1, newD));
            }


            if (newD == 0) {


                helper.addUpcoming(new Upcoming(subject, test, dayStr, monthStr, yearStr, order, lessons));
            } else {
                helper.addUpcoming(new Upcoming(subject, test, String.valueOf(newD), String.valueOf(newM), String.valueOf(newY), order, lessons));
            }


            yearStr = null;
            monthStr = null;
            dayStr = null;
            lessons = null;

            optional.setText("");
            // Resetting the picked date makes the next entry use the date buildForm shows: today
            // when adding, and the intent's date when editing. buildForm rereads the same intent,
            // so in edit mode it also refills the name and lessons.
            newD = 0;
            newM = 0;
            newY = 0;
            buildForm();

        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.no_test)).setPositiveButton(getString(R.string.ok), null);
            AlertDialog build = alert.create();
            build.show();
        }

        text.requestFocus();


    }



    /**
     * Restores the app language from the "lang" preference: "ar" selects Arabic, and any other
     * value or none selects English. The configuration is rewritten only when the default locale
     * differs, and onConfigurationChanged is called directly to apply it.
     */
    public void setLocale(){
        Locale locale;
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("lang", "en");

        if (lang.equals("ar")) {
            locale = new Locale("ar");
        } else {
            locale = new Locale("en");
        }

        if (!Locale.getDefault().equals(locale)){
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            onConfigurationChanged(configuration);
        }
    }



    /**
     * Layout click handler that closes the form without saving anything.
     */
    public void cancel(View v) {
        finish();

    }
}
