/*
 * Shows the subjects stored in Database as a list, lets the user add new ones from a text field,
 * and keeps a status line showing how many subjects are stored. onActivityCreated builds the list
 * from the database and wires the add button. It also registers an adapter observer that
 * re-queries the count whenever the adapter reports a change, so the status follows both adds and
 * removals made through the adapter. Adding writes to the database first and then appends to the
 * adapter's list. When the fragment is destroyed it records firstRun as true in the boot_pref
 * preferences.
 */
package com.Garlevio.ischool;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class FirstRun extends Fragment {
    EditText input;
    ImageButton button;
    String subject;
    Database helper;
    SQLiteDatabase db;
    int position2;
    String posito;
    MarksRecycler recycler;
    NewSubjectsAdapter adapter;
    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.first, container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        helper = new Database(getActivity());

        final TextView textView= (TextView) rootView.findViewById(R.id.status);
        // The count comes from the database, not from the adapter, and is formatted into the
        // first_status string resource.
        int count=helper.getSubjects().size();
        String txt=String.format(getString(R.string.first_status),count);
        textView.setText(txt);

        db = helper.getReadableDatabase();
        recycler = (MarksRecycler) rootView.findViewById(R.id.recycler);
        View empty = rootView.findViewById(android.R.id.empty);
        recycler.setEmptyView(empty);
        List<String> list = helper.getSubjects();
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new NewSubjectsAdapter(getActivity(), list);
        recycler.setAdapter(adapter);
        button = (ImageButton) rootView.findViewById(R.id.img);
        input = (EditText) rootView.findViewById(R.id.old);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.requestFocus();
                // The text is trimmed, so input of only spaces counts as empty and is cleared
                // without adding anything.
                subject = input.getText().toString().trim();
                if (subject.length() > 0) {
                    input.setText("");
                    // The database insert must come before notifyItemInserted, because the
                    // observer's onItemRangeInserted re-counts rows from the database and would
                    // otherwise show the old total.
                    addSubject(subject);
                    adapter.list.add(subject);
                    // The new name goes at the end of the list, so its position is the new size
                    // minus one; with 4 names already listed, the new one is reported at position
                    // 4.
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
                // Any scroll movement resets the adapter's offset field to 0.
                adapter.offset = 0;

            }
        });
        // Each notification kind handled below runs the same recount; moves are not overridden, so
        // they leave the status unchanged.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                int count=helper.getSubjects().size();
                String txt=String.format(getString(R.string.first_status),count);
                textView.setText(txt);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                int count=helper.getSubjects().size();
                String txt=String.format(getString(R.string.first_status),count);
                textView.setText(txt);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int count=helper.getSubjects().size();
                String txt=String.format(getString(R.string.first_status),count);
                textView.setText(txt);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                int count=helper.getSubjects().size();
                String txt=String.format(getString(R.string.first_status),count);
                textView.setText(txt);
            }
        });
    }
    public void addSubject(String subject) {
        // Builds a fresh helper from the context returned by MainActivity.getC(), replacing the
        // one set in onActivityCreated; the observer reads this field, so later recounts use the
        // new helper.
        helper = new Database(MainActivity.getC());
        db = helper.getWritableDatabase();

        helper.addSubject(new Subject(subject));
        db.close();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.sub);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Written with commit, which saves synchronously before onDestroy returns.
        SharedPreferences prefs = getActivity().getSharedPreferences("boot_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("firstRun", true).commit();
    }
}
