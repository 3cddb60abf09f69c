/*
 * Lists semesters by name. Tapping a row opens a rename dialog, and long-pressing it opens a
 * delete dialog. A rename updates TestDatabase and SemesterDatabase and then replaces the list
 * entry at the same index. A delete removes the row only when SemesterDatabase.Delete returns
 * true. Rows bound at a position beyond any bound before scale in, with a start delay that grows
 * row by row, tracked by offset and lastPosition.
 */
package com.Garlevio.ischool;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class NewSemestersAdapter extends RecyclerView.Adapter<NewSemestersAdapter.MyHolder> {
    Context ctx;
    List<Semester> list;
    /**
     * Holds the cumulative start delay in ms. Each row animating for the first time adds 100, so
     * rows 0, 1 and 2 start after 100, 200 and 300 ms. Nothing in this class lowers it.
     */
    int offset = 0;

    public NewSemestersAdapter(Context c,List<Semester> lista){
        ctx = c;
        list = lista;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView text;
        LinearLayout layout;
        View divider;
        int position;
        public MyHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.subber);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.singl_sub,parent,false);
        return new MyHolder(v);
    }
    /**
     * Holds the highest position animated so far. Rows at or below it, such as rows scrolled back
     * into view or rebound by notify calls, appear without animation.
     */
    int lastPosition = -1;
    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        holder.position = position;
        // Only the last row hides its divider; with three semesters, position 2 has none. The else
        // branch is needed because a recycled holder may still carry the hidden divider of an
        // earlier last row.
        if (position == list.size() - 1){
            holder.divider.setVisibility(View.GONE);
        }else holder.divider.setVisibility(View.VISIBLE);

        if (lastPosition < position) {
            android.view.animation.Animation anim = android.view.animation.AnimationUtils.loadAnimation(ctx,R.anim.scale);
            anim.setDuration(400);
            offset += 100;
            anim.setStartOffset(offset);

            anim.setInterpolator(new AccelerateInterpolator());
            holder.layout.startAnimation(anim);

            lastPosition = position;
        }
        holder.text.setText(list.get(position).getName());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SemesterDatabase db = new SemesterDatabase(ctx);
                final Dialog dialog = new Dialog(ctx);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.material_dialog_edit);
                TextView title = (TextView) dialog.findViewById(R.id.title);
                final EditText editor = (EditText) dialog.findViewById(R.id.editor);
                editor.setText(list.get(position).getName());
                Button negative = (Button) dialog.findViewById(R.id.negative);
                negative.setText(ctx.getString(R.string.cancel));
                Button positive = (Button) dialog.findViewById(R.id.positive);
                positive.setText(ctx.getString(R.string.edit));
                title.setText(ctx.getString(R.string.edit));
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed text is stored as-is, so an empty name is not rejected here.
                        // The stored selection is kept, and the semester's marks take the new name.
                        boolean wasSelected = list.get(position).getId() == db.getSelected().getId();
                        // The old name and the id are read from the list entry before it is
                        // replaced below, so both database calls must come first.
                        new TestDatabase(ctx).renameSemester(list.get(position).getName(), editor.getText().toString().trim());
                        db.Update(list.get(position).getId(), editor.getText().toString().trim(), wasSelected);
                        int index = list.indexOf(list.get(position));
                        int oldId = list.remove(index).getId();
                        // The entry is replaced at the same index and keeps its id and selected
                        // flag, so the row stays in place.
                        list.add(index, new Semester(oldId, editor.getText().toString().trim(), wasSelected));
                        // Rebinding shows the new name, and because lastPosition is already at or
                        // past this row, the row does not animate again.
                        notifyItemChanged(position);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        holder.layout.setLongClickable(true);
        // Returning true consumes the long press, so the row's click listener does not also fire.
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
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
                body.setText(ctx.getString(R.string.q_delete) + " " + list.get(position).getName() + " " + ctx.getString(R.string.de_comp));
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SemesterDatabase db = new SemesterDatabase(ctx);
                        // Reads the semester from the database at the row's position, which
                        // requires the database order to match the list order.
                        Semester sem = db.getSemesters().get(position);
                        // A refused delete (the last semester) keeps its row.
                        if (db.Delete(sem.getId(), position)) {
                            list.remove(position);
                            notifyItemRemoved(position);
                            // The listeners of later rows still hold their old positions.
                            // Rebinding every remaining row gives them the shifted positions and
                            // moves the divider to the new last row.
                            notifyItemRangeChanged(0, list.size());
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
