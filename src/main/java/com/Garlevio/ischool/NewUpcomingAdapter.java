/*
 * Lists upcoming items in a RecyclerView as one mixed list: Upcoming objects plus a single
 * "selected" string that works as a header between unticked and ticked items. onBindViewHolder
 * picks the row form by element type and passes Upcoming rows to bindUpcoming, which shows the
 * days-left badge, the formatted date and a checkbox. Ticking or unticking saves the state through
 * UpcomingDatabase and may offer to add a test. It then rebuilds the wanted order from the
 * database and moves rows into it with swapper, so the list and the RecyclerView's move animations
 * stay in step. A tap on a row opens the edit screen with that item's fields.
 */
package com.Garlevio.ischool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NewUpcomingAdapter extends RecyclerView.Adapter<NewUpcomingAdapter.MyViewHolder > {


    Context ctx;
    /**
     * This is a raw list mixing Upcoming objects with the "selected" marker string, so each
     * element is checked with instanceof before it is cast.
     */
    List list;
    /**
     * This is the highest position animated so far. -1 lets position 0 animate first; lower
     * positions do not animate again.
     */
    int lastPosition = -1;
    /**
     * These are scratch calendars shared by every bind; they hold the last bound row's due date
     * and the time of that bind.
     */
    Calendar date,today;
    /**
     * This is the stagger delay in milliseconds. It grows by 100 for each animated row and is
     * never reset here.
     */
    int offset = 0;

    public NewUpcomingAdapter(Context ctx,List hws){
            this.ctx = ctx;
        list = hws;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.multi_line_uc,parent,false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    /**
     * Binds one Upcoming row. holder.position must already be set, which onBindViewHolder does
     * before calling this.
     */
    public void bindUpcoming(final MyViewHolder holder){
        final Upcoming hw = (Upcoming) list.get(holder.position);

        date = Calendar.getInstance();
        // date starts as now, then its day, month and year are replaced, so it keeps the current
        // time of day. The stored month is 1-based and Calendar's is 0-based, hence the -1. Each
        // stored part must parse as an int.
        date.set(Calendar.DAY_OF_MONTH,Integer.parseInt(hw.getDay()));date.set(Calendar.MONTH,Integer.parseInt(hw.getMonth())-1);date.set(Calendar.YEAR,Integer.parseInt(hw.getYear()));
        today = Calendar.getInstance();
        // Whole days between now and the due date, with the sign dropped and rounded to the
        // nearest. 86400000 ms is one day, so 30 hours in either direction gives 1.
        long days = Math.round((Math.abs(today.getTimeInMillis() - date.getTimeInMillis()))/(86400000.0));
        int difference = (int) days;
        // The badge is set in three steps and the last matching one wins. For a due date of today,
        // date was created a few milliseconds before today, so compareTo is positive and the badge
        // turns red. difference then rounds to 0, and the second check puts back the normal badge.
        // A date two days back shows 2 in red, and a future date shows its count on the normal
        // badge.
        if(today.compareTo(date)>0){
            holder.count.setBackgroundResource(R.drawable.count_red);
        }
        if (difference == 0){
            holder.count.setBackgroundResource(R.drawable.count);
        }
        if (today.compareTo(date)<0){
            holder.count.setBackgroundResource(R.drawable.count);
        }
        holder.count.setText(String.valueOf(difference));
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(ctx);
        // "d", "m" and "y" put the day, month or year first, and "d" is the default. Any other
        // value leaves dateText null.
        String pref = sh.getString("format","d");
        holder.assign.setText(hw.getWhats());
        String dateText = null;
        if(pref.equals("d")){ dateText = hw.getDay() + "/" + hw.getMonth() + "/" + hw.getYear();}
        if(pref.equals("m")){dateText = hw.getMonth() + "/" + hw.getDay() + "/" + hw.getYear();}
        if(pref.equals("y")){ dateText = hw.getYear()+"/"+hw.getMonth()+"/"+hw.getDay();}

        // The s_d string resource is filled with the subject and the date text built above.
        holder.dat.setText(String.format(ctx.getString(R.string.s_d),hw.getSubject(),dateText));

        if(hw.isSelected()){
            // The listener is removed before setChecked, so restoring the saved state on a
            // recycled row does not fire the previous row's listener and write to the database.
            holder.assign.setOnCheckedChangeListener(null);
            holder.assign.setChecked(true);
            holder.assign.setPaintFlags(holder.assign.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }
        else {
            holder.assign.setOnCheckedChangeListener(null);
            holder.assign.setChecked(false);
            holder.assign.setPaintFlags(holder.assign.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }



        holder.assign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {


                final UpcomingDatabase db = new UpcomingDatabase(ctx);
                // A tick marks the item selected, saves it and strikes through its text.
                if(buttonView.isChecked()){
                   hw.setSelected(true);
                    db.updateState(hw,true);
                    buttonView.setPaintFlags(buttonView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // Once any item is selected, the header row is rebound so that it becomes
                    // visible.
                    if(!db.getSelected().isEmpty()){
                        notifyItemChanged(list.indexOf("selected"));}

                    SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(ctx);

                    // The prompt to add a test is shown unless the "add_mark_dialog" preference is
                    // false; it defaults to true.
                    if(sh.getBoolean("add_mark_dialog",true)) {

                           final Dialog dialog = new Dialog(ctx);
                           dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                           dialog.setContentView(R.layout.material_dialog);
                           final TextView title = (TextView) dialog.findViewById(R.id.title);
                           TextView body = (TextView) dialog.findViewById(R.id.body);
                           Button negative = (Button) dialog.findViewById(R.id.negative);
                           negative.setText(ctx.getString(R.string.cancel));
                           Button positive = (Button) dialog.findViewById(R.id.positive);
                           positive.setText(ctx.getString(R.string.add));
                           title.setText(ctx.getString(R.string.di_add_test));
                           body.setText(String.format(ctx.getString(R.string.wanna_add), hw.getWhats()));

                           negative.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   dialog.dismiss();
                               }
                          });

                        positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens addTest with the item's name and subject and with mode set
                                // to "uc".
                                Intent i = new Intent(ctx, addTest.class);
                                i.putExtra("Name", hw.getWhats());
                                i.putExtra("Subject", hw.getSubject());
                                i.putExtra("mode", "uc");
                                ctx.startActivity(i);
                                dialog.dismiss();
                            }
                        });

                        dialog.show();


                    }

                }
                if(!buttonView.isChecked()){
                   // Unticking clears the selection in memory and in the database and removes the
                   // strike-through.
                   hw.setSelected(false);
                    db.updateState(hw,false);
                    buttonView.setPaintFlags(buttonView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                    // When no selected item is left, the header is rebound so that it turns
                    // invisible.
                    if(db.getSelected().isEmpty()){
                        notifyItemChanged(list.indexOf("selected"));
                    }

                }
                // Reorder: unselected items, then the "selected" header, then selected items
                List nOrder = new ArrayList();
                // A second database handle reads the two groups after the state change has been
                // saved above.
                final UpcomingDatabase db2 = new UpcomingDatabase(ctx);
                nOrder.addAll(db2.getUnselected());
                nOrder.add("selected");
                nOrder.addAll(db2.getSelected());
                // The positions are filled in nOrder's order, the header included: each Upcoming
                // in list is moved there, matched by id, and swapper only moves rows not yet placed.
                // Within each group the order follows the database.
                for (int i2 = 0; i2 < nOrder.size(); i2++) {
                    if(nOrder.get(i2) instanceof Upcoming) {
                        int id = ((Upcoming) nOrder.get(i2)).getId();
                        for(int i = 0;i < list.size();i++) {
                            if(list.get(i) instanceof Upcoming) {
                                int id2 = ((Upcoming) list.get(i)).getId();
                                if(id == id2){
                                    swapper(i,i2);
                                }
                            }
                        }
                    } else {
                        // The header is found by value; with a single "selected" string in the
                        // list, this is its current index.
                        int i = list.indexOf("selected");
                        swapper(i,i2);
                    }
                }
            }


        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item is read again at click time from the holder's current adapter position,
                // which follows the moves that swapper makes after a tick.
                Upcoming j = (Upcoming) list.get(holder.getAdapterPosition());

                Intent i = new Intent(ctx,addComing.class);
                i.putExtra("edit","true");
                i.putExtra("name",j.getWhats());
                i.putExtra("subject",j.getSubject());
                i.putExtra("day",j.getDay());
                i.putExtra("month",j.getMonth());
                i.putExtra("year",j.getYear());
                // The edit screen gets every field plus the id and the selection state, with
                // "edit" passed as the string "true".
                i.putExtra("id",j.getId());
                i.putExtra("selected",j.isSelected());
                i.putExtra("lessons",j.getLessons());

                ctx.startActivity(i);


            }
        });
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The bound index is stored so bindUpcoming can fetch its element. The tap handler reads
        // getAdapterPosition at click time instead.
        holder.position =position;
        if(list.get(position) instanceof Upcoming){
            holder.done.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            bindUpcoming(holder);
        }else {
            holder.done.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
            // A header row shows its done bar only while the database holds at least one selected
            // item. INVISIBLE keeps the row's space in the layout.
            final UpcomingDatabase db = new UpcomingDatabase(ctx);
            List<Upcoming> checked = db.getSelected();

            if(checked.isEmpty()){
                holder.done.setVisibility(View.INVISIBLE);
            }

        }
        // Only rows past the highest animated position animate. Content rows slide in from the top
        // and a visible header fades in. An invisible header animates nothing but still moves
        // lastPosition forward.
        if (lastPosition < position) {

            if(holder.content.getVisibility() == View.VISIBLE) {

                Animation animation = AnimationUtils.loadAnimation(ctx,R.anim.abc_slide_in_top);
                AccelerateInterpolator accel = new AccelerateInterpolator();
                animation.setInterpolator(accel);
                animation.setDuration(700);
                offset += 100;
                animation.setStartOffset(offset);
                holder.content.startAnimation(animation);
            }
            else if(holder.done.getVisibility() == View.VISIBLE) {

                Animation animation = AnimationUtils.loadAnimation(ctx,R.anim.abc_fade_in);
                AccelerateInterpolator accel = new AccelerateInterpolator();
                animation.setInterpolator(accel);
                animation.setDuration(700);
                offset += 100;
                animation.setStartOffset(offset);
                holder.done.startAnimation(animation);
            }
            lastPosition = position;
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A single holder type serves both row forms; onBindViewHolder shows either the content layout
     * or the done header and hides the other.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        /**
         * Index this holder was last bound to, set in onBindViewHolder.
         */
        int position;
        TextView dat;
        TextView count;
        RelativeLayout content;
        LinearLayout done;
        View hwDivider;
        CheckBox assign;
        public MyViewHolder(View itemView) {
            super(itemView);

            assign = (CheckBox) itemView.findViewById(R.id.assigned);
            dat = (TextView) itemView.findViewById(R.id.dat);
            count = (TextView) itemView.findViewById(R.id.count);
            content = (RelativeLayout) itemView.findViewById(R.id.ui);
            done = (LinearLayout) itemView.findViewById(R.id.done);
            hwDivider = (View) itemView.findViewById(R.id.hw_divider);
        }
    }
    /**
     * Moves the element at fromPos to toPos by a chain of adjacent swaps, notifying each step so
     * the RecyclerView animates the move. The elements in between shift by one toward fromPos. For
     * example, fromPos 3 and toPos 1 swap 3 with 2, then 2 with 1, so the item lands at 1 and the
     * old items 1 and 2 move to 2 and 3. Equal positions do nothing.
     */
    public void swapper(int fromPos,int toPos){

        if(fromPos>toPos){

            for(int i = fromPos;i > toPos;i--){
                Collections.swap(list,i,i-1);
                notifyItemMoved(i,i-1);
            }
        }
        if(toPos>fromPos){
            for(int i = fromPos;i<toPos;i++){
                Collections.swap(list,i,i+1);
                notifyItemMoved(i,i+1);
            }
        }
    }
}
