/*
 * Builds the settings screen and adds three actions to it: backup and restore of the app's
 * database folder, and a language switch. Backup copies the databases folder into a new
 * timestamp-named folder under a fixed SD-card root. Restore lists that same root and copies the
 * chosen folder back through a staging folder. Every handled preference change, and each language
 * change, calls BackupManager.dataChanged so Android schedules a system backup. onCreate does all
 * the wiring. It inflates the preferences first, then attaches the click and change listeners.
 */
package com.Garlevio.ischool;

import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * Nearly every handler calls getActivity or getContext, so the fragment must be attached to an
 * activity when the handlers run.
 */
public class settings extends PreferenceFragment {

    /**
     * Holds the "total_marks" list preference; it is assigned in onCreate and null before that.
     */
    ListPreference totalMarks;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(getActivity());

        getActivity().setTitle(R.string.settings);

        // Preferences must be inflated before any findPreference call below, or those lookups
        // return null.
        addPreferencesFromResource(R.layout.settings);

        prepareBackup();

        prepareRestore();

        totalMarks = (ListPreference) findPreference("total_marks");
        CheckBoxPreference hw_notif = (CheckBoxPreference) findPreference("hw_notifications");
        CheckBoxPreference t_notif = (CheckBoxPreference) findPreference("t_notifications");

        // The "fun" flag in the "fighter" file defaults to true, and true disables both
        // notification checkboxes. Only a stored false lets the user toggle them.
        SharedPreferences sp = getActivity().getSharedPreferences("fighter",Context.MODE_PRIVATE);
        if (sp.getBoolean("fun",true)){
            hw_notif.setEnabled(false);
            t_notif.setEnabled(false);
        }
        else {
            hw_notif.setEnabled(true);
            t_notif.setEnabled(true);
        }

        ListPreference lang = (ListPreference) findPreference("lang");
        // Uses the stored "lang" value as the default, or "ar" when none is stored.
        lang.setDefaultValue(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("lang", "ar"));
        lang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new code is saved and applied to the resources before this activity
                // finishes. MainActivity then restarts and builds its screens in that language.
                // Returning true also lets the preference store the value itself.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("lang",newValue.toString()).apply();
                setLocale(newValue.toString());
                getActivity().finish();
                Intent i = new Intent(getActivity(),MainActivity.class);
                startActivity(i);
                new BackupManager(getActivity()).dataChanged();
                return true;
            }
        });

        // This uses the same key as totalMarks, so it is the same preference object, and it gets
        // the listener a second time below.
        ListPreference marksOfSubject = (ListPreference) findPreference("total_marks");
        NumberPickerPreference daysBeforeHW = (NumberPickerPreference) findPreference("hw_day");
        TimePreference timeHW = (TimePreference) findPreference("hw_time");
        CheckBoxPreference newMarkDialog = (CheckBoxPreference) findPreference("add_mark_dialog");
        NumberPicker2 daysBeforeTest = (NumberPicker2) findPreference("t_days_before");
        TimePicker2 timeTest = (TimePicker2) findPreference("t_time");
        ListPreference dateFormat = (ListPreference) findPreference("format");


        // These listeners only notify the backup service, and each returns true so every change is
        // kept.
        totalMarks.setOnPreferenceChangeListener(listener);
        marksOfSubject.setOnPreferenceChangeListener(listener);
        hw_notif.setOnPreferenceChangeListener(listener);
        daysBeforeHW.setOnPreferenceChangeListener(listener);
        timeHW.setOnPreferenceChangeListener(listener);
        newMarkDialog.setOnPreferenceChangeListener(listener);
        t_notif.setOnPreferenceChangeListener(listener);
        daysBeforeTest.setOnPreferenceChangeListener(listener);
        timeTest.setOnPreferenceChangeListener(listener);
        dateFormat.setOnPreferenceChangeListener(listener);
    }

    private void prepareRestore() {
        Preference restore = findPreference("restore");
        restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.material_dialog_items2);
                TextView title = (TextView) dialog.findViewById(R.id.title);
                title.setText(getString(R.string.restore));

                final TextView body = (TextView) dialog.findViewById(R.id.body);
                // Backups live one folder per backup under this root; backup writes to the same
                // root.
                final File file = new File("//sdcard//Studentic Study Agenda");

                String names[] = file.list();

                // File.list returns null when the root is missing or unreadable, and then the
                // dialog shows the no-backup message instead of a list.
                if (names != null) {
                    body.setVisibility(View.GONE);

                    ListView list = (ListView) dialog.findViewById(R.id.items);

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                            android.R.layout.simple_list_item_1
                            , android.R.id.text1, names);

                    list.setAdapter(adapter);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped backup is taken by its index from a fresh listFiles call
                            // on the same root.
                            File[] path = file.listFiles();

                            try {
                                // Resolves to the app's private databases folder under the system
                                // data directory.
                                File destination = new File(Environment.getDataDirectory(), "//data//com.Garlevio.ischool//databases");
                                // The backup is first copied beside the databases, so a failed
                                // copy leaves them as they were.
                                File restoring = new File(destination.getParentFile(), "restoring");
                                FileUtils.copyDirectory(path[position], restoring, true);
                                // All current database files are removed before the staged copy
                                // goes in, so files absent from the backup do not remain.
                                File[] files = destination.listFiles();

                                for (int i = 0; i < files.length; i++) {
                                    files[i].delete();
                                }

                                // The copy keeps file dates, and then the staging folder is
                                // removed. Any exception in the try block shows the failure toast,
                                // and the dialog closes either way.
                                FileUtils.copyDirectory(restoring, destination, true);
                                FileUtils.deleteDirectory(restoring);
                                Toast.makeText(getContext(), R.string.restore_completed, Toast.LENGTH_SHORT).show();
                            } catch (Exception c) {
                                Log.e("E", String.valueOf(c.getMessage()));
                                Toast.makeText(getContext(), R.string.restore_failed, Toast.LENGTH_SHORT).show();

                            }
                            dialog.dismiss();

                        }
                    });
                } else {
                    body.setVisibility(View.VISIBLE);
                    body.setText(getString(R.string.no_backup_found));
                }

                dialog.show();
                return true;
            }
        });
    }

    /**
     * Shared change listener for the preferences wired in onCreate. It tells BackupManager the
     * app's data changed and returns true so the new value is saved.
     */
    Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            new BackupManager(getActivity()).dataChanged();
            return true;
        }
    };

    /**
     * Maps "ar" to Arabic and any other code to English; for example, "fr" gives English. When the
     * JVM default locale already equals the target, nothing changes. Otherwise it sets the default
     * locale and pushes a Configuration holding that locale into the resources. It then forwards
     * that Configuration to onConfigurationChanged.
     */
    public void setLocale(String lang) {

        Locale myLocale;
        if (lang.equals("ar")) {
            myLocale = new Locale("ar");
        } else
            myLocale = new Locale("en");
        Locale current = Locale.getDefault();
        if (!current.equals(myLocale)) {
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            Resources resources = getResources();
            resources.updateConfiguration(config, getResources().getDisplayMetrics());
            onConfigurationChanged(config);
        }
    }

    public void prepareBackup(){
        // The click only opens the naming dialog; the copy runs when the user confirms.
        Preference backup = findPreference("backup");
        backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog();
                return true;
            }
        });
    }

    private void showDialog(){
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.material_dialog_edit);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(getString(R.string.path));

        final EditText edit = (EditText) dialog.findViewById(R.id.editor);

        Calendar c = Calendar.getInstance();

        // Builds the default folder name from the current time with unpadded fields. Calendar
        // months are zero-based, hence the + 1. Year Y, month index 2, day 9 at 14:05:07 gives
        // Y-3-9-14-5-7.
        final String txt = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-"
                + c.get(Calendar.HOUR_OF_DAY) + "-" + c.get(Calendar.MINUTE) + "-" + c.get(Calendar.SECOND);

        edit.setText(txt);
        // Selects the whole name so typing replaces it.
        edit.setSelection(0,txt.length());

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_IMPLICIT only requests the keyboard, and the system may not show it.
        imm.showSoftInput(edit,InputMethodManager.SHOW_IMPLICIT);



        Button neg = (Button) dialog.findViewById(R.id.negative);
        neg.setText(getString(R.string.cancel));
        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
            }
        });


        Button pos = (Button) dialog.findViewById(R.id.positive);
        pos.setText(getString(R.string.ok));
        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text is used as the folder name exactly as typed.
                backup(edit.getText().toString());
                dialog.dismiss();
            }
        });




        dialog.show();
    }

    private void backup(String name) {
        try {
            File file = new File("//sdcard//Studentic Study Agenda");
            // Creates the backup root at most once per saved flag. did_backup is set only when
            // mkdir succeeds, so a failed attempt is retried on the next backup.
            if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("did_backup", false))
                if (file.mkdir()) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("did_backup", true).apply();
                }
            File folder = new File("//sdcard//Studentic Study Agenda//" + name);

            // The mkdir result is not checked. A folder that already has this name is reused, and
            // copyDirectory writes into it, replacing files with the same names.
            folder.mkdir();

            File src = new File(Environment.getDataDirectory(), "//data//com.Garlevio.ischool//databases");

            // Copies every database file with its dates kept. Any exception, such as a missing
            // source folder or no storage access, shows the failure toast and is logged.
            FileUtils.copyDirectory(src, folder, true);
            Toast.makeText(getContext(), R.string.backup_success, Toast.LENGTH_SHORT).show();
        } catch (Exception c) {
            Toast.makeText(getContext(), R.string.backup_failed, Toast.LENGTH_SHORT).show();
            c.printStackTrace();
            Log.e("E", String.valueOf(c.getMessage()));
        }
    }
}
