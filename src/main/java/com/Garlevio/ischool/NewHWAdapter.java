/*
 * Shows homework rows split by a plain "selected" string marker, with unfinished homework above it
 * and finished homework below. Each row shows a day-count badge, a date in the order chosen by the
 * "format" preference, and a checkbox. Ticking or unticking saves the state through HWDatabase.
 * The list is then reordered in place to match the database order (unselected items, the marker,
 * then selected items) using adjacent swaps that each notify a move. The marker row is hidden when
 * nothing is selected. Tapping a row opens addHW in edit mode. lastPosition and offset make each
 * new position animate in once with a growing delay.
 */
package com.Garlevio.ischool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NewHWAdapter extends RecyclerView.Adapter<NewHWAdapter.MyViewHolder> {
    /**
     * Raw list of Homework objects plus the marker. Lookups use indexOf("selected"), so the marker
     * must equal that string.
     */
    List list;
    Context ctx;
    /**
     * Both Calendar fields are overwritten on every homework bind and used only inside
     * bindHomework.
     */
    Calendar date;
    Calendar today;
    int lastPosition = -1;
    int offset = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox assign;
        TextView dat;
        TextView count;
        RelativeLayout content;
        LinearLayout done;
        /**
         * Set in onBindViewHolder and read by bindHomework. The row click handler uses
         * getAdapterPosition instead.
         */
        int position;
        View hwDivider;

        public MyViewHolder(View itemView) {
            super(itemView);
            assign = (CheckBox) itemView.findViewById(R.id.assigned);
            dat = (TextView) itemView.findViewById(R.id.dat);
            count = (TextView) itemView.findViewById(R.id.count);
            content = (RelativeLayout) itemView.findViewById(R.id.ui);
            done = (LinearLayout) itemView.findViewById(R.id.done);
            hwDivider = itemView.findViewById(R.id.hw_divider);
        }
    }

    public NewHWAdapter(Context ctx, List hws) {
        this.ctx = ctx;
        list = hws;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.multi_line, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    /**
     * The holder must already have its position set to a Homework element. Day, month and year
     * must parse as integers, or Integer.parseInt throws.
     */
    public void bindHomework(final MyViewHolder holder) {
        final Homework hw = (Homework) list.get(holder.position);
        // Starting from the current instant keeps today's time of day, so homework due today gives
        // a difference near zero and a count of 0.
        date = Calendar.getInstance();
        date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(hw.getDay()));
        // Calendar months are zero-based, so a stored month of 3 becomes index 2.
        date.set(Calendar.MONTH, Integer.parseInt(hw.getMonth()) - 1);
        date.set(Calendar.YEAR, Integer.parseInt(hw.getYear()));

        today = Calendar.getInstance();

        // Whole days between now and the due date, rounded to the nearest and always non-negative.
        // Due 30 hours away or 30 hours ago both show 1.
        long diff = Math.abs(today.getTimeInMillis() - date.getTimeInMillis());
        long dayCount = Math.round(diff / (24 * 60 * 60 * 1000.0));
        int days = (int) dayCount;


        // The checks run in order: past dates go red, but anything under half a day away is reset
        // to the normal badge, so red needs a count of at least one day overdue.
        if (today.compareTo(date) > 0) {
            holder.count.setBackgroundResource(R.drawable.count_red);
        }
        if (days == 0) {
            holder.count.setBackgroundResource(R.drawable.count);
        }
        if (today.compareTo(date) < 0) {
            holder.count.setBackgroundResource(R.drawable.count);
        }
        holder.count.setText(String.valueOf(days));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Default "d" gives day/month/year. Values other than d, m or y leave dateText null.
        String pref = preferences.getString("format", "d");
        holder.assign.setText(hw.getAssignment());
        String dateText = null;
        if (pref.equals("d")) {
            dateText = hw.getDay() + "/" + hw.getMonth() + "/" + hw.getYear();
        }
        if (pref.equals("m")) {
            dateText = hw.getMonth() + "/" + hw.getDay() + "/" + hw.getYear();
        }
        if (pref.equals("y")) {
            dateText = hw.getYear() + "/" + hw.getMonth() + "/" + hw.getDay();
        }

        holder.dat.setText(String.format(ctx.getString(R.string.s_d), hw.getSubject(), dateText));
        // The old listener is cleared before setChecked so that a recycled holder's previous
        // listener does not fire and write to the database for another homework.
        if (hw.isSelected()) {
            holder.assign.setOnCheckedChangeListener(null);
            holder.assign.setChecked(true);
            holder.assign.setPaintFlags(holder.assign.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.assign.setOnCheckedChangeListener(null);
            holder.assign.setChecked(false);
            holder.assign.setPaintFlags(holder.assign.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        holder.assign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id;
                HWDatabase db = new HWDatabase(ctx);
                // buttonView.isChecked() matches the isChecked argument, so exactly one of the two
                // branches runs.
                if (buttonView.isChecked()) {
                    hw.setSelected(true);
                    db.UpdateState(hw, true);
                    buttonView.setPaintFlags(buttonView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // Refreshes the marker row so its done header appears or hides as the selected
                    // set changes.
                    if (!db.getSelected().isEmpty())
                        notifyItemChanged(list.indexOf("selected"));
                }
                if (!buttonView.isChecked()) {
                    hw.setSelected(false);
                    db.UpdateState(hw, false);
                    buttonView.setPaintFlags(buttonView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    if (db.getSelected().isEmpty())
                        notifyItemChanged(list.indexOf("selected"));
                }
                // The target order is built from the database after the update above: unselected
                // items, the marker, then selected items.
                List nOrder = new ArrayList();
                HWDatabase db2 = new HWDatabase(ctx);
                nOrder.addAll(db2.getUnselected());
                nOrder.add("selected");
                nOrder.addAll(db2.getSelected());
                // The positions are filled in nOrder's order, the marker included, so swapper only
                // moves rows not yet placed. Each Homework is matched by id rather than by object,
                // because nOrder holds new instances.
                for (int j = 0; j < nOrder.size(); j++) {
                    if (nOrder.get(j) instanceof Homework) {
                        id = ((Homework) nOrder.get(j)).getId();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) instanceof Homework) {
                                int id2 = ((Homework) list.get(i)).getId();
                                if (id == id2) {
                                    swapper(i, j);
                                }
                            }
                        }
                    } else {
                        // Only the marker is not a Homework, so this branch moves the marker to
                        // slot j.
                        int marker = list.indexOf("selected");
                        swapper(marker, j);
                    }
                }
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the live adapter position because the swaps may have moved this row since
                // it was bound.
                Homework j = (Homework) list.get(holder.getAdapterPosition());
                Intent i = new Intent(ctx, addHW.class);
                i.putExtra("edit", "true");
                i.putExtra("name", j.getAssignment());
                i.putExtra("subject", j.getSubject());
                i.putExtra("day", j.getDay());
                i.putExtra("month", j.getMonth());
                i.putExtra("year", j.getYear());
                i.putExtra("id", j.getId());
                i.putExtra("selected", j.isSelected());
                i.putExtra("lessons", j.getLessons());
                ctx.startActivity(i);
            }
        });


    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.position = position;
        if (list.get(holder.position) instanceof Homework) {
            holder.done.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            bindHomework(holder);
        } else {
            holder.done.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
            HWDatabase db = new HWDatabase(ctx);
            // INVISIBLE hides the marker's content but keeps its space in the layout.
            if (db.getSelected().isEmpty()) {
                holder.done.setVisibility(View.INVISIBLE);
            }
        }
        // Animates only positions beyond any reached before. Each animated row adds 100 ms to the
        // shared start delay.
        if (lastPosition < position) {
            if (holder.content.getVisibility() == View.VISIBLE) {
                Animation animation;
                animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_down);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(700);
                offset += 100;
                animation.setStartOffset(offset);
                holder.content.startAnimation(animation);
            } else {
                // A marker left invisible is not animated.
                if (holder.done.getVisibility() == View.VISIBLE) {
                    Animation animation;
                    animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_down);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setDuration(700);
                    offset += 100;
                    animation.setStartOffset(offset);
                    holder.done.startAnimation(animation);
                }
            }
            lastPosition = position;
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // Moves the item at first to second through adjacent swaps
    public void swapper(int first, int second) {
        if (first > second) {
            for (int i = first; i > second; i--) {
                Collections.swap(list, i, i - 1);
                notifyItemMoved(i, i - 1);
            }
        }
        if (second > first) {
            for (int i = first; i < second; i++) {
                Collections.swap(list, i, i + 1);
                notifyItemMoved(i, i + 1);
            }
        }
    }
}
