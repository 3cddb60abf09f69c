/*
 * Runs on the first start: lists subjects and shows their count, and lets the user add subjects.
 * The floating button records that setup is done and opens the main activity. Each added subject
 * is written to the database before it goes into the adapter. The adapter's observer then counts
 * the subjects in the database again, so the status line shows the new total.
 */
package com.Garlevio.ischool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class Start extends AppCompatActivity {
    EditText input;
    String subject;
    ImageButton button;
    MarksRecycler recycler;
    SQLiteDatabase db;
    Database helper;
    Context ctx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        setUpViews();


    }

    /**
     * Sets ctx before anything else so the field refers to this activity from the start.
     */
    public void setUpViews() {
        ctx = this;
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes "did" = true to the "started" preferences and then finishes this
                // activity, so Back does not return here.
                SharedPreferences preferences = getSharedPreferences("started", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("did", true);
                editor.apply();

                Intent intent = new Intent(Start.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        helper = new Database(this);
        final TextView textView = (TextView) findViewById(R.id.status);
        int count = helper.getSubjects().size();
        // The status string takes the subject count as its format argument, for example 3 saved
        // subjects gives it the value 3.
        String txt = String.format(getString(R.string.first_status), count);
        textView.setText(txt);

        db = helper.getReadableDatabase();

        recycler = (MarksRecycler) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setItemAnimator(new DefaultItemAnimator());


        View empty = findViewById(android.R.id.empty);
        recycler.setEmptyView(empty);
        List<String> list = helper.getSubjects();
        final NewSubjectsAdapter adapter = new NewSubjectsAdapter(this, list);
        recycler.setAdapter(adapter);

        button = (ImageButton) findViewById(R.id.img);
        input = (EditText) findViewById(R.id.old);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.requestFocus();
                subject = input.getText().toString().trim();
                // The database insert comes before the adapter insert. The notify call then
                // triggers the observer, which recounts from the database, so the new subject is
                // already included in the count.
                if (subject.length() > 0) {
                    input.setText("");
                    addSubject(subject);
                    adapter.list.add(subject);
                    adapter.notifyItemInserted(adapter.list.size() - 1);
                } else {
                    input.setText("");


                }
            }
        });


        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Sets the adapter's offset back to zero on every scroll callback.
                adapter.offset = 0;

            }
        });
        // Changes, inserts and removals recount subjects from the database instead of using the
        // adapter size. Moves are not overridden, so they leave the text unchanged.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                int count = helper.getSubjects().size();
                String txt = String.format(getString(R.string.first_status), count);
                textView.setText(txt);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                int count = helper.getSubjects().size();
                String txt = String.format(getString(R.string.first_status), count);
                textView.setText(txt);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int count = helper.getSubjects().size();
                String txt = String.format(getString(R.string.first_status), count);
                textView.setText(txt);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                int count = helper.getSubjects().size();
                String txt = String.format(getString(R.string.first_status), count);
                textView.setText(txt);
            }

        });
    }

    /**
     * Builds its helper from the context that MainActivity.getC() returns and replaces the helper
     * field with it. It closes the writable database it opened once the subject has been added.
     */
    public void addSubject(String subject) {
        helper = new Database(MainActivity.getC());
        db = helper.getWritableDatabase();
        helper.addSubject(new Subject(subject));
        db.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences settings = getSharedPreferences("boot_pref", MODE_PRIVATE);
        // commit writes synchronously, so the "firstRun" flag is saved before destruction goes on.
        settings.edit().putBoolean("firstRun", true).commit();
    }


}
