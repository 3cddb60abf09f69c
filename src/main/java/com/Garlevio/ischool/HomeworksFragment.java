/*
 * Shows the homework list in a custom RecyclerView and offers share and delete-all actions from
 * the options menu. readHW rebuilds everything from the database on each call: it lists unselected
 * homeworks, then a "selected" marker string, then selected ones, and hands that mixed list to a
 * new NewHWAdapter. It runs from onCreateView, again from onResume and after a delete is
 * confirmed, so rootView must already be inflated when it is called. shareIt separately reads
 * tomorrow's homeworks and sends them as plain text through an ACTION_SEND intent.
 */
package com.Garlevio.ischool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class HomeworksFragment extends Fragment {
    //Inflate and display homework list
    List<Homework> list ;
    /**
     * Custom RecyclerView found in rootView; readHW gives it a fresh layout manager, animator,
     * empty view and adapter on every call.
     */
    HWUC recycler;
    Context ctx;
    HWDatabase db;
    String prefered;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_homeworks, container, false);
        readHW();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host calls onCreateOptionsMenu and onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items already in the menu, so only the homeworks menu, with delete
        // and share, shows.
        menu.clear();
        inflater.inflate(R.menu.homeworks, menu);
    }
    public void shareIt(){
        //Share tommorow's homework
        StringBuilder builder = new StringBuilder();
        String intro = getString(R.string.intro);
        intro += "\n";
        builder.append(intro);
        HWDatabase hwDatabase = new HWDatabase(getActivity());
        List<Homework> hws = hwDatabase.getHwsForTommorow();
        List<String> subs = new ArrayList<>();
        subs.clear();
        Log.e("HWS FOR TMRW SIZE",""+hws.size());
        // Consecutive entries with the same subject share one header: subjects Math, Math, Art
        // give a Math header with two hyphen lines, then an Art header with one. Grouping compares
        // only neighbours, so it depends on the order getHwsForTommorow returns.
        for(int i = 0; i < hws.size(); i++){
            if( i == 0){
                builder.append(String.format(getString(R.string.dots),hws.get(i).getSubject())).append("\n");
                builder.append(String.format(getString(R.string.hyphen),hws.get(i).getAssignment())).append("\n");
            }else{
                if(hws.get(i).getSubject().equals(hws.get(i-1).getSubject())){
                   builder.append(String.format(getString(R.string.hyphen),hws.get(i).getAssignment())).append("\n");
                }else{
                    builder.append(String.format(getString(R.string.dots),hws.get(i).getSubject())).append("\n");
                    builder.append(String.format(getString(R.string.hyphen),hws.get(i).getAssignment())).append("\n");
                }
            }
        }
        // With nothing due, a separate message with the credit line goes through a chooser;
        // otherwise the intro, grouped items and credit built above are sent directly.
        if(hws.isEmpty()){
            StringBuilder b = new StringBuilder();
            b.append(getString(R.string.no_hws_enjoy)).append("\n").append("\n");
            b.append(getString(R.string.credit)).append("\n");
            b.append("https://app.example/get");
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, b.toString());
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, getString(R.string.share_it)));
        }else{
            builder.append(getString(R.string.credit)).append("\n");
            builder.append("https://app.example/get");
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, builder.toString());
            i.setType("text/plain");
            startActivity(i);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.share:
                shareIt();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDeleteDialog(){
        //Show delete all dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.material_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView body = (TextView)dialog.findViewById(R.id.body);
        Button negative = (Button)dialog.findViewById(R.id.negative);
        negative.setText(getString(R.string.cancel));
        Button positive = (Button)dialog.findViewById(R.id.positive);
        positive.setText(getString(R.string.Delete));
        title.setText(getString(R.string.d));
        body.setText(getString(R.string.d_all));
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HWDatabase hwDatabase = new HWDatabase(getActivity());
                // Runs deleteSelected, then readHW so the list and adapter are rebuilt from what
                // the database now holds before the dialog closes.
                hwDatabase.deleteSelected();
                readHW();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume so changes made on other screens show when returning.
        readHW();
    }
    public void readHW(){
        //Inflate HW
        prefered = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("format","d");
        db = new HWDatabase(getActivity());
        ctx = getActivity();
        recycler =(HWUC) rootView.findViewById(R.id.normal);
        recycler.setLayoutManager(new LinearLayoutManager(ctx));
        recycler.setItemAnimator(new DefaultItemAnimator());
        TextView empty = (TextView) rootView.findViewById(R.id.empty_view);
        // The empty view's text changes only when no subjects exist at all; otherwise it keeps the
        // text from the layout.
        if(new Database(getActivity()).getSubjects().isEmpty()){
            empty.setText(getString(R.string.empty_subjects));
        }
        recycler.setEmptyView(empty);
        List<Object> list = new ArrayList<>();
        List<Homework> unselected = db.getUnselected();
        List<Homework> selected = db.getSelected();
        list.addAll(unselected);
        // String marker between the two groups; the adapter receives it as an ordinary item in the
        // List<Object>. Example: 2 unselected and 1 selected homework give 4 entries, with the
        // marker at index 2.
        list.add("selected");
        list.addAll(selected);
        //Pass the full list to adapter
        Log.e("list",""+(list.size()));
        Log.e("selected",""+selected.size());
        Log.e("unselected",""+unselected.size());
        final NewHWAdapter adapter = new NewHWAdapter(getActivity(),list);
        recycler.setAdapter(adapter);
        // The listener of the previous adapter goes, so only this one runs on a scroll.
        recycler.clearOnScrollListeners();
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll resets the adapter's offset to 0.
                adapter.offset = 0;
            }
        });
    }
}
