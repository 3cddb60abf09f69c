/*
 * Shows a form for recording a test mark: a name, a subject picked from a spinner, the mark got
 * and the mark over. The "mode" extra chooses the flow: null opens the add layout, "uc" opens the
 * update layout with the name and subject prefilled from "Name" and "Subject", and "edit" prefills
 * every field from the other extras and keeps "oldId". addTESTER checks the fields, adds or
 * updates through TestDatabase under the currently selected semester's name, and closes. saveNnew
 * always adds, then clears the form for the next entry.
 */
package com.Garlevio.ischool;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class addTest extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Spinner choice stored as the test's subject.
     */
    String SubjectSpinned;
    String nameDef;
    String SubjectDef;
    String nameExtra;
    String markGot;
    String subjectExtra;
    String markOver;
    EditText nameField;
    String mode;
    int id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.nameDef = intent.getStringExtra("Name");
        this.SubjectDef = intent.getStringExtra("Subject");
        this.nameExtra = intent.getStringExtra("t_name");
        this.subjectExtra = intent.getStringExtra("subject");
        this.markGot = intent.getStringExtra("mark_got");
        this.markOver = intent.getStringExtra("mark_over");
        this.mode = intent.getStringExtra("mode");
        this.id = intent.getIntExtra("oldId", 0);

        // Both "uc" and "edit" use the update layout; only a null mode uses the add layout.
        if (this.mode != null && this.mode.equals("uc")) {
            setContentView(R.layout.update_test);
        }
        if (this.mode != null && this.mode.equals("edit")) {
            setContentView(R.layout.update_test);
        }
        if (this.mode == null) {
            setContentView(R.layout.add_test);
        }

        buildForm();


    }
    /**
     * Fills the spinner from Database and prefills fields by mode. It sets no layout, so calling
     * it again reuses the views already on screen.
     */
    public void buildForm(){
        if (this.mode != null && this.mode.equals("edit")) {
            EditText editText_got = (EditText) findViewById(R.id.mark_got);
            EditText editText_over = (EditText) findViewById(R.id.mark_over);

            editText_got.setText(markGot);
            editText_over.setText(markOver);
        }

        Spinner spinner = (Spinner) findViewById(R.id.spinner_test);
        Database helper = new Database(this);
        List<String> names = helper.getSubjects();
        ArrayList<String> subjects = new ArrayList<String>();
        for (String name : names) {
            subjects.add(name);
        }
        ArrayAdapter<String> spin = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, subjects);
        spinner.setAdapter(spin);

        // Selects the last subject equal to the mode's default subject, or index 0 when none
        // matches.
        if (this.mode != null && this.mode.equals("uc")) {
            int spinnerInt = 0;
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(SubjectDef)) {
                    spinnerInt = i;
                }
            }
            spinner.setSelection(spinnerInt);
        }
        if (this.mode != null && this.mode.equals("edit")) {
            int spinnerInt = 0;
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(subjectExtra)) {
                    spinnerInt = i;
                }
            }
            spinner.setSelection(spinnerInt);
        }

        spinner.setOnItemSelectedListener(this);

        this.nameField = (EditText) findViewById(R.id.namer);
        if (this.mode != null && this.mode.equals("uc")) {
            this.nameField.setText(nameDef);
        }
        if (this.mode != null && this.mode.equals("edit")) {
            nameField.setText(nameExtra);
        }
    }
    /**
     * The name is trimmed but the two marks are taken as typed; all three must be non-empty,
     * otherwise an alert appears and the screen stays open.
     */
    public void addTESTER(View view) {
        String name = nameField.getText().toString().trim();
        SemesterDatabase semesterDatabase = new SemesterDatabase(this);
        // Tests are saved under the name of the semester that SemesterDatabase currently marks as
        // selected.
        Semester semester = semesterDatabase.getSelected();
        EditText editText_got = (EditText) findViewById(R.id.mark_got);
        EditText editText_over = (EditText) findViewById(R.id.mark_over);
        String got = editText_got.getText().toString();
        String over = editText_over.getText().toString();

        if (name.length() > 0
                && got.length() > 0
                && over.length() > 0) {

            TestDatabase helpers = new TestDatabase(this);

            if (this.mode == null) {
                helpers.addTest(new Test(name, SubjectSpinned, got, over, semester.getName()));
            }
            if (this.mode != null && this.mode.equals("uc")) {
                helpers.addTest(new Test(name, SubjectSpinned, got, over, semester.getName()));
            }
            if (this.mode != null && this.mode.equals("edit")) {
                // The update receives the id together with the original name, subject, marks and
                // semester name from the intent, alongside the new Test.
                helpers.update(new Test(name, SubjectSpinned, got, over, semester.getName()), this.id, this.subjectExtra, this.nameExtra, this.markGot, this.markOver, semester.getName());
            }
            nameField = null;
            SubjectSpinned = null;
            SubjectDef = null;
            nameDef = null;
            mode = null;
            finish();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.no_mark).setPositiveButton(R.string.ok, null);
            builder.create().show();
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> spin, View view, int i, long l) {
        SubjectSpinned = spin.getItemAtPosition(i).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Adds a test whatever the mode, then clears the inputs. With mode set to null, buildForm
     * prefills nothing, so the next entry starts blank.
     */
    public void saveNnew(View v) {
        String name = nameField.getText().toString().trim();
        SemesterDatabase semesterDatabase = new SemesterDatabase(this);
        Semester semester = semesterDatabase.getSelected();
        EditText editText_got = (EditText) findViewById(R.id.mark_got);
        EditText editText_over = (EditText) findViewById(R.id.mark_over);
        String got = editText_got.getText().toString();
        String over = editText_over.getText().toString();

        if (name.length() > 0
                && got.length() > 0
                && over.length() > 0) {

            TestDatabase helpers = new TestDatabase(this);
            helpers.addTest(new Test(name, SubjectSpinned, got, over, semester.getName()));
            nameField.setText("");
            editText_got.setText("");
            editText_over.setText("");
            SubjectSpinned = null;
            SubjectDef = null;
            nameDef = null;
            mode = null;
            buildForm();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.no_mark)).setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
        }
        // Focus returns to the name field whether the save succeeded or the alert was shown.
        nameField.requestFocus();
    }
    /**
     * Closes the form without saving.
     */
    public void cancel(View view){
        finish();
    }
}
