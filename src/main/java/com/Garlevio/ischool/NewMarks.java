/*
 * Shows a status line and the marks list for the semester currently selected in SemesterDatabase;
 * the status comes from TestDatabase.getStatus in the form named by the "marks_status" preference.
 * showMarks rebuilds both on every pass and runs from onCreateView and again on each onResume, so
 * edits made in other screens show up on return. Each pass builds a new MarksAdapter and registers
 * an observer on it that recomputes the status line whenever the adapter reports a change. When
 * getStatus returns a reserved string, there is no status and the line is hidden.
 */
package com.Garlevio.ischool;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.ArrayList;

public class NewMarks extends Fragment {
    View root;
    /**
     * Kept as a field so the scroll listener reaches the adapter built by the latest pass.
     */
    MarksAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.new_marks,container,false);

        showMarks();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        showMarks();
    }

    public void showMarks(){
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_grow_fade_in_from_bottom);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(650);
        final TestDatabase database = new TestDatabase(getActivity().getApplicationContext());
        final SemesterDatabase semesterDatabase = new SemesterDatabase(getActivity());
        final TextView status = (TextView) root.findViewById(R.id.status);
        // "percentage" is used when the preference is unset. The value is read once per pass and
        // reused by the observer, so a changed preference applies from the next showMarks.
        final String pref = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("marks_status","percentage");
        String result = database.getStatus(semesterDatabase.getSelected().getName(),pref);
        // this value means there is no status to show
        if (result.equals("Rami is better than u")){
            status.setVisibility(View.GONE);}
        else {
            // Only this first display animates; the observer's updates below change the text
            // without animation.
            status.setVisibility(View.VISIBLE);
            status.setText(result);
            status.startAnimation(anim);
        }
        final MarksRecycler recycler = (MarksRecycler) root.findViewById(R.id.marks_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setItemAnimator(new DefaultItemAnimator());
        // Because the cast is raw, entries that are not Test objects can travel in the list, and
        // their positions are passed to the adapter as headers. For a list [A, t1, t2, B, t3],
        // where A and B are not tests, headers becomes [0, 3].
        ArrayList<Test> marks = (ArrayList) database.getTests(new SemesterDatabase(getActivity()).getSelected().getName());
        ArrayList<Integer> headers = new ArrayList<>();
        for (int f = 0;f<marks.size();f++){
            if (!(marks.get(f) instanceof Test)){
                headers.add(f);
            }
        }
        adapter = new MarksAdapter(getActivity(),marks,semesterDatabase.getSelected().getName(),database,headers);
        recycler.setAdapter(adapter);
        TextView empty = (TextView) root.findViewById(R.id.empty);
        Database subjectDatabase = new Database(getActivity());
        // With no subjects at all, the empty view explains that subjects are missing; otherwise it
        // keeps the text from its layout.
        if (subjectDatabase.getSubjects().isEmpty()){
            empty.setText(getString(R.string.empty_subjects));
        }
        recycler.setEmptyView(empty);
        // main() runs again on each resume, so the earlier listener goes first.
        recycler.clearOnScrollListeners();
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Sets the adapter's offset back to 0 on every scroll.
                adapter.offset = 0;
            }
        });
        // Each of the four callbacks reruns getStatus for the semester selected at that moment and
        // shows or hides the line by the same rule as above. Adding, removing or editing through
        // the adapter therefore keeps the status line current.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                String result = database.getStatus(semesterDatabase.getSelected().getName(),pref);
                if (result.equals("Rami is better than u")){
                    status.setVisibility(View.GONE);}
                else {
                    status.setVisibility(View.VISIBLE);
                    status.setText(result);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                String result = database.getStatus(semesterDatabase.getSelected().getName(),pref);
                if (result.equals("Rami is better than u")){
                    status.setVisibility(View.GONE);}
                else {
                    status.setVisibility(View.VISIBLE);
                    status.setText(result);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                String result = database.getStatus(semesterDatabase.getSelected().getName(),pref);
                if (result.equals("Rami is better than u")){
                    status.setVisibility(View.GONE);}
                else {
                    status.setVisibility(View.VISIBLE);
                    status.setText(result);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                String result = database.getStatus(semesterDatabase.getSelected().getName(),pref);
                if (result.equals("Rami is better than u")){
                    status.setVisibility(View.GONE);}
                else {
                    status.setVisibility(View.VISIBLE);
                    status.setText(result);
                }
            }
        });
    }
}
