/*
 * Shows a mixed list in which each Test becomes a tappable mark card and any other element becomes
 * a subject header. A header's subject name is the element's string form, and its total comes from
 * TestDatabase. Tapping a card opens addTest in edit mode with that test's fields. A long press
 * asks for confirmation, then deletes the test, removes it from the list, drops headers whose
 * subject has no values left in the semester, and rebinds every row. The fields lastPosition and
 * offset are shared across binds, so each position animates in once, with a delay that keeps
 * growing.
 */
package com.Garlevio.ischool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MarksAdapter extends RecyclerView.Adapter<MarksAdapter.MyHolder> {
    /**
     * Raw list of Test objects mixed with header values. Any element whose class is not exactly
     * Test is treated as a header.
     */
    final ArrayList marks;
    Context ctx;
    /**
     * Semester used for header totals and for the empty-subject check. The delete path takes its
     * semester name from SemesterDatabase instead.
     */
    String selectedSem;
    TestDatabase db;
    /**
     * Highest position animated so far. Rows at or below it bind without animation, so scrolling
     * back up does not replay the slide-in.
     */
    int lastPosition = -1;
    /**
     * Start delay that keeps growing: +100 ms per card and +50 ms per header. For a header
     * followed by two cards, the delays are 50, 150 and 250 ms. Nothing here resets it.
     */
    int offset = 0;

    /**
     * One layout holds both a card and a group header, and each bind shows one and hides the
     * other, so a recycled holder can switch types.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        RelativeLayout card;
        TextView title;
        TextView total;
        View divider;
        /**
         * Position from this holder's latest bind. The click and delete listeners read it when
         * they fire, not when they were attached.
         */
        int posito;
        RelativeLayout group;
        TextView groupTitle;
        TextView groupMark;

        public MyHolder(View itemView) {
            super(itemView);
            group = (RelativeLayout) itemView.findViewById(R.id.group);
            card = (RelativeLayout) itemView.findViewById(R.id.card);
            title = (TextView) itemView.findViewById(R.id.title);
            total = (TextView) itemView.findViewById(R.id.mark);
            divider = itemView.findViewById(R.id.item_divider);
            groupTitle = (TextView) itemView.findViewById(R.id.group_title);
            groupMark = (TextView) itemView.findViewById(R.id.group_mark);
        }

    }

    public MarksAdapter(Context c, ArrayList marks, String sem, TestDatabase db, ArrayList<Integer> sections) {
        this.marks = marks;
        ctx = c;
        selectedSem = sem;
        this.db = db;

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same mark_child layout, and viewType is ignored.
        return new MyHolder(LayoutInflater.from(ctx).inflate(R.layout.mark_child, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.posito = position;
        // Compares the exact class, so a subclass of Test would be bound as a header.
        if (marks.get(holder.posito).getClass() == Test.class) {
            holder.group.setVisibility(View.GONE);
            holder.card.setVisibility(View.VISIBLE);
            // Captured for the dialog text. The click handler reloads the test through
            // holder.posito instead.
            final Test test = (Test) marks.get(position);

            holder.title.setText(test.getName());
            String got = test.getMarkGot();
            String over = test.getMarkOver();
            holder.total.setText(String.format(ctx.getString(R.string.new_m_sum), got, over));
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ctx, addTest.class);
                    // Looked up again at click time, so it reflects whatever this holder was bound
                    // to most recently.
                    Test mark = (Test) marks.get(holder.posito);
                    i.putExtra("t_name", mark.getName());
                    i.putExtra("subject", mark.getSubject());
                    i.putExtra("mark_got", mark.getMarkGot());
                    i.putExtra("mark_over", mark.getMarkOver());
                    i.putExtra("mode", "edit");
                    i.putExtra("oldId", mark.getId());
                    ctx.startActivity(i);
                }
            });
            // Returning true from the long-press listener consumes the event, so the normal click
            // does not also fire.
            holder.card.setLongClickable(true);
            holder.card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Dialog dialog = new Dialog(ctx);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.material_dialog);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    TextView body = (TextView) dialog.findViewById(R.id.body);
                    Button negative = (Button) dialog.findViewById(R.id.negative);
                    negative.setText(ctx.getString(R.string.cancel));
                    Button positive = (Button) dialog.findViewById(R.id.positive);
                    positive.setText(ctx.getString(R.string.Delete));
                    title.setText(ctx.getString(R.string.d));
                    body.setText(ctx.getString(R.string.q_delete) + " " + test.getName() + " " + ctx.getString(R.string.de_comp));
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fresh database objects are made here. The test is deleted under the
                            // semester that SemesterDatabase reports as selected.
                            TestDatabase tb = new TestDatabase(ctx);
                            SemesterDatabase semesterDatabase = new SemesterDatabase(ctx);
                            tb.deleteTest(holder.posito, semesterDatabase.getSelected().getName());
                            notifyItemRemoved(holder.posito);
                            // Removing an item shifts every later item down by one index, which is
                            // why the whole range is rebound afterwards.
                            marks.remove(holder.posito);
                            // Drop subject headers that no longer have any tests
                            for (int i = 0; i < marks.size(); i++) {
                                if (!(marks.get(i) instanceof Test)) {
                                    String sub = String.valueOf(marks.get(i));
                                    // A header is dropped when TestDatabase reports no values for
                                    // that subject in selectedSem.
                                    if (db.isNoValue(sub, selectedSem)) {
                                        marks.remove(i);
                                        notifyItemRemoved(i);
                                    }
                                }
                            }
                            // Rebinding every row refreshes the positions the listeners read and
                            // the subject totals.
                            notifyItemRangeChanged(0, marks.size());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return true;
                }
            });
        } else {
            holder.group.setVisibility(View.VISIBLE);
            holder.card.setVisibility(View.GONE);
            // The first header gets no top margin and every other header gets 40 pixels. The cast
            // requires the group's parent in mark_child to be a LinearLayout.
            if (holder.posito == 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.group.getLayoutParams();
                params.setMargins(0, 0, 0, 0); //substitute parameters for left, top, right, bottom
                holder.group.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.group.getLayoutParams();
                params.setMargins(0, 40, 0, 0); //substitute parameters for left, top, right, bottom
                holder.group.setLayoutParams(params);
            }
            final String sub = String.valueOf(marks.get(holder.posito));
            holder.groupTitle.setText(sub);
            // The total text is read from TestDatabase on every bind, so it reflects deletes after
            // the full-range rebind.
            holder.groupMark.setText(db.getTotalSubjectMarks(sub, selectedSem));
        }
        if (lastPosition < holder.posito) {
            // Visibility was set earlier in this same bind, so it tells a card apart from a
            // header.
            if (holder.card.getVisibility() == View.VISIBLE) {
                Animation slide = AnimationUtils.loadAnimation(ctx, R.anim.marks);
                slide.setInterpolator(new AccelerateInterpolator());
                slide.setDuration(700);
                offset += 100;
                slide.setStartOffset(offset);
                holder.card.startAnimation(slide);
            } else {
                Animation slide = AnimationUtils.loadAnimation(ctx, R.anim.mark_groups);
                slide.setInterpolator(new AccelerateInterpolator());
                slide.setDuration(700);
                offset += 50;
                slide.setStartOffset(offset);
                holder.group.startAnimation(slide);
            }
            lastPosition = holder.posito;
        }
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }
}
