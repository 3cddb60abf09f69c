/*
 * Shows the user's semesters in a list and in a drop-down, and lets the user add new ones when the
 * "bought" flag is set. The database helper is the single source for both views. The list adapter
 * is watched by an observer that rebuilds the drop-down after every change, so adding a semester
 * updates both. onCreateView must run first because it stores the root view that all later lookups
 * use, and the helper must exist before spinIt runs.
 */
package com.Garlevio.ischool;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Semesters extends Fragment {
    NewSemestersAdapter semestersAdapter;
    EditText input;
    String name;
    ImageButton button;
    MarksRecycler recycler;
    View rootView;
    SQLiteDatabase db;
    SemesterDatabase helper;

    /**
     * Rebuilds the drop-down from the database each time it is called: one entry per semester
     * name, in the order getSemesters returns them. It then moves to the entry whose id matches
     * the stored selected semester, and saves the user's later picks back to the database.
     */
    public void spinIt(){
        final Spinner spinner = (Spinner) rootView.findViewById(R.id.spun);
        List<Semester> items = helper.getSemesters();
        List<String> names = new ArrayList<>();

        for(Semester item : items){
            names.add(item.getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),android.R.layout.simple_spinner_dropdown_item,names);
        spinner.setAdapter(adapter);


        // Stays -1 when no semester id matches the selected one. For example, with ids 3, 7 and 9
        // and selected id 7, the loop ends with position 1.
        int selectedPosition = -1;
        List<Semester> semesterList = helper.getSemesters();
        for(int i =0;i < semesterList.size();i++){
            Semester selectedSemester = helper.getSelected();
            if(semesterList.get(i).getId() == selectedSemester.getId()){
                selectedPosition = i;
            }
        }

        spinner.setSelection(selectedPosition);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Converts the picked position back to a row id through the helper, which returns
                // it as a string, so the drop-down order must match the database order.
                helper.setSelected(Integer.parseInt(helper.getId(i)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because spinIt and onActivityCreated find all their views through it.
        rootView = inflater.inflate(R.layout.semesters, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before spinIt below, which reads semesters through it.
        helper = new SemesterDatabase(getActivity());

        TextView textView = (TextView) rootView.findViewById(R.id.status);
        String txt = getString(R.string.status_semester);
        textView.setText(txt);




        spinIt();

        db = helper.getReadableDatabase();

        recycler = (MarksRecycler) rootView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));


        View empty = rootView.findViewById(android.R.id.empty);
        recycler.setEmptyView(empty);
        List<Semester> list = helper.getSemesters();
        semestersAdapter = new NewSemestersAdapter(getActivity(), list);
        recycler.setAdapter(semestersAdapter);
        // Every kind of adapter change, including the insert made by addSemester, rebuilds the
        // drop-down so it keeps the same semesters as the list.
        semestersAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                spinIt();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                spinIt();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                spinIt();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                spinIt();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                spinIt();
            }
        });
        button = (ImageButton) rootView.findViewById(R.id.img);
        input = (EditText) rootView.findViewById(R.id.old);

        // Typing a new semester is allowed only when the "bought" flag in these preferences is
        // true; otherwise the field is disabled and shows a different hint.
        SharedPreferences preferences = getActivity().getSharedPreferences("fighter", Context.MODE_PRIVATE);
        boolean bought = preferences.getBoolean("bought", false);

        if (bought) {
            input.setEnabled(true);
            input.setHint(getString(R.string.hint_semester));
        } else {
            input.setEnabled(false);
            input.setHint(getString(R.string.hint_false_semester));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.requestFocus();
                // Input that is empty or only whitespace is cleared and not saved.
                name = input.getText().toString().trim();
                if (name.length() > 0) {
                    input.setText("");
                    addSemester(name);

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
                // Sets the adapter's offset back to zero on every scroll event, however small the
                // movement.
                semestersAdapter.offset = 0;

            }
        });

    }

    /**
     * Saves the semester as not selected and then appends it to the adapter list. The notify call
     * fires the observer, which runs spinIt.
     */
    public void addSemester(String name) {



        helper = new SemesterDatabase(getActivity());
        helper.AddSemester(name,false);
        db.close();
        // Asks for the id at the position equal to the old list size, which is the new row's
        // position when list and database share an order. For example, with 2 semesters it reads
        // the id at position 2.
        semestersAdapter.list.add(new Semester(Integer.parseInt(helper.getId(semestersAdapter.list.size())),name,false));
        semestersAdapter.notifyItemInserted(semestersAdapter.list.size() - 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the title of the host activity, so this fragment changes it whenever it is created.
        getActivity().setTitle(R.string.semesters);





    }


}
