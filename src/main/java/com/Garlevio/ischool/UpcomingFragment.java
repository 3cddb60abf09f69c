/*
 * Shows saved upcomings in a list and handles the options menu's share and delete items.
 * onCreateView inflates the layout and calls readUpcoming, which reads the format preference,
 * picks the empty-view text and installs a fresh NewUpcomingAdapter over a list drawn from
 * UpcomingDatabase. The delete dialog removes the selected rows and calls readUpcoming again.
 * shareIt reads tomorrow's entries and sends a subject-grouped plain-text summary. readUpcoming
 * depends on rootView, so it can only run after onCreateView has returned.
 */
package com.Garlevio.ischool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists upcomings: unselected ones first, then the marker string "selected", then selected ones.
 * The list is rebuilt from the database by readUpcoming on view creation, on resume and after deletion.
 */
public class UpcomingFragment extends Fragment {

    List list;
    Context ctx;
    /**
     * db, ctx, recycler and prefered are reassigned on every readUpcoming call; prefered holds the
     * "format" preference, or "d" when it is unset.
     */
    UpcomingDatabase db;
    HWUC recycler;
    /**
     * Kept as a field so that readUpcoming can run again from onResume and from the delete dialog,
     * long after onCreateView returned.
     */
    View rootView;
    String prefered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_homeworks, container, false);
        // readUpcoming looks up views inside rootView, so it has to run after the inflate above.
        readUpcoming();


        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes any items already in the menu, so only the homeworks menu entries
        // show while this fragment is active.
        menu.clear();
        inflater.inflate(R.menu.homeworks, menu);
    }



    /**
     * Builds the share text from tomorrow's entries only, grouped by subject in the order each
     * subject first appears. For Math, Physics, Math the text is the Math heading with the first
     * and third entries, then the Physics heading with the second. Headings use R.string.dots and
     * entries use R.string.hyphen as format patterns.
     */
    public void shareIt() {

        StringBuilder builder = new StringBuilder();

        String intro = getString(R.string.intro_uc) + "\n";
        builder.append(intro);



        List<Upcoming> hws = new UpcomingDatabase(getActivity()).getComingsForTommorow();
        List<String> subs = new ArrayList<>();

        for (int i = 0; i < hws.size(); i++) {
            // subs lets each subject be written once. Its first occurrence adds the heading and
            // every one of tomorrow's entries with that subject. Example: Math, Math, Physics gives
            // two headings.
            if (!subs.contains(hws.get(i).getSubject())) {
                subs.add(hws.get(i).getSubject());
                builder.append(String.format(getString(R.string.dots), hws.get(i).getSubject())).append("\n");



                for (int j = 0; j < hws.size(); j++) {
                    if (hws.get(j).getSubject().equals(hws.get(i).getSubject())) {
                        builder.append(String.format(getString(R.string.hyphen), hws.get(j).getWhats())).append("\n");
                    }
                }

            }
        }

        // With entries, the send intent is started directly. With none, a fixed no-upcomings
        // message and the credit line go through a chooser titled share_it.
        if (!hws.isEmpty()) {
            builder.append(getString(R.string.credit)).append("\n");
            builder.append("https://goo.gl/7klwno");

            // Sharing Intent...
            Intent i = new Intent(Intent.ACTION_SEND);


            i.putExtra(Intent.EXTRA_TEXT, builder.toString());
            i.setType("text/plain");
            startActivity(i);
        } else {


            StringBuilder b = new StringBuilder();
            b.append(getString(R.string.no_ucs_enjoy)).append("\n").append("\n");
            b.append(getString(R.string.credit)).append("\n");
            b.append("https://goo.gl/7klwno");

            Intent i = new Intent(Intent.ACTION_SEND);


            i.putExtra(Intent.EXTRA_TEXT, b.toString());
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, getString(R.string.share_it)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items fall through to the superclass call, so the method always returns
        // whatever Fragment returns.
        switch (item.getItemId()) {
            case R.id.delete:
                showDeleteDialog();

                break;
            case R.id.share:
                shareIt();
                break;
        }


        return super.onOptionsItemSelected(item);
    }





    /**
     * Builds a custom-layout dialog. Cancel only dismisses it, while delete removes the selected
     * rows, rebuilds the list and then dismisses.
     */
    public void showDeleteDialog() {
        // Confirmation dialog for deleting the selected upcomings

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.material_dialog);


        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView body = (TextView) dialog.findViewById(R.id.body);

        Button negative = (Button) dialog.findViewById(R.id.negative);
        negative.setText(getString(R.string.cancel));

        Button positive = (Button) dialog.findViewById(R.id.positive);
        positive.setText(getString(R.string.Delete));

        title.setText(getString(R.string.d));
        body.setText(getString(R.string.d_all_u));

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UpcomingDatabase db = new UpcomingDatabase(getActivity());
                db.deleteSelected();
                // The list is reloaded before the dismiss, so it no longer shows the deleted rows
                // once the dialog closes.
                readUpcoming();
                dialog.dismiss();
            }
        });


        dialog.show();
    }




    @Override
    public void onResume() {
        super.onResume();
        // Picks up database changes made while the fragment was not in front. On first display
        // readUpcoming runs twice: once from onCreateView and once here.
        readUpcoming();
    }
    /**
     * Replaces the adapter wholesale instead of updating it. Each call creates new database
     * helpers, a new layout manager, a new item animator and a new NewUpcomingAdapter.
     */
    public void readUpcoming() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefered = prefs.getString("format", "d");
        db = new UpcomingDatabase(getActivity());
        ctx = getActivity();
        recycler = (HWUC) rootView.findViewById(R.id.normal);
        recycler.setLayoutManager(new LinearLayoutManager(ctx));
        recycler.setItemAnimator(new DefaultItemAnimator());




        TextView empty = (TextView) rootView.findViewById(R.id.empty_view);
        empty.setText(getString(R.string.no_ucs));

        // When Database has no subjects at all, the empty_subjects text replaces no_ucs.
        if (new Database(getActivity()).getSubjects().isEmpty()){
            empty.setText(getString(R.string.empty_subjects));
        }

        recycler.setEmptyView(empty);

        // The marker is always added. With 2 unselected and 1 selected entries the list holds 4
        // items and the marker sits at index 2; with no entries it still holds the marker alone.
        List list = new ArrayList();


        List unselected = db.getUnselected();
        List selected = db.getSelected();

        list.addAll(unselected);
        list.add("selected");
        list.addAll(selected);


        Log.e("list", list.size() + "");
        Log.e("selected", selected.size() + "");
        Log.e("unselected", unselected.size() + "");

        final NewUpcomingAdapter adapter = new NewUpcomingAdapter(getActivity(), list);
        recycler.setAdapter(adapter);
        // The listener of the previous adapter goes, so only this one runs on a scroll.
        recycler.clearOnScrollListeners();
        // onScrollStateChanged only forwards to super, and onScrolled zeroes the adapter's offset
        // field on each scroll callback.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                adapter.offset = 0;
            }
        });

    }
}
