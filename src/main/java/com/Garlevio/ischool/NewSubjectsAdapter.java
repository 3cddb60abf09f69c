/*
 * Shows a list of subject names in a RecyclerView and lets the user rename a subject with a tap or
 * delete it with a long press. Both actions open a dialog. Its confirm button writes to Database,
 * then edits the shared list in place and notifies the adapter. The list and the database's
 * subjects must therefore stay in the same order, index for index. Each row plays a staggered
 * scale animation the first time its position is bound.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class NewSubjectsAdapter extends RecyclerView.Adapter<NewSubjectsAdapter.MyHolder> {

    Context ctx;
    /**
     * The caller's list is stored by reference, so renames and deletions made here change the
     * caller's list too.
     */
    List<String> list;
    /**
     * This is the highest position animated so far. The value -1 lets position 0 animate on the
     * first bind. Rows at or below it skip the animation, so scrolling back up does not replay it.
     */
    int lastPosition = -1;
    /**
     * This is the start delay in milliseconds. It grows by 100 for each animated row and is never
     * reset here, so the first animated row waits 100 ms, the second 200 ms, and so on.
     */
    int offset = 0;



    public NewSubjectsAdapter(Context c,List<String> lista){

        ctx = c;
        list = lista;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(ctx).inflate(R.layout.singl_sub,parent,false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        // The last row has no divider below it
        if(position == list.size() - 1){
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        if (lastPosition < position) {
           Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.scale);
            anim.setDuration(400);
            offset += 100;
            anim.setStartOffset(offset);
            anim.setInterpolator(new AccelerateInterpolator());
            holder.layout.startAnimation(anim);
            lastPosition = position;
        }

        holder.text.setText(list.get(position));
        // A tap opens the rename dialog. position is captured when the row is bound, so it matches
        // the row only while rows are rebound after each list change.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Database db = new Database(ctx);
                final Dialog dialog = new Dialog(ctx);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.material_dialog_edit);
                TextView title = (TextView) dialog.findViewById(R.id.title);
                final EditText editor = (EditText) dialog.findViewById(R.id.editor);
                // The editor starts with the current name so the user can change it in place.
                editor.setText(list.get(position));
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
                        // The database is read again and indexed with the list's position. This
                        // relies on getSubjectObjects returning subjects in the same order as the
                        // list. The stored subject at that position gets the new trimmed name and
                        // keeps its id.
                        List<Subject> subs = db.getSubjectObjects();
                        db.updateSub(new Subject(editor.getText().toString().trim()),subs.get(position).getId());
                        // The old name is found by value, not by position, so with duplicate names
                        // indexOf returns the first one. If the name is not in the list, index is
                        // -1 and remove throws.
                        int index = list.indexOf(subs.get(position).getSubjectstr());
                        list.remove(index);
                        // The new name goes back at the same index, so the row keeps its place.
                        list.add(index,editor.getText().toString().trim());
                        notifyItemChanged(position);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        holder.layout.setLongClickable(true);
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                final Dialog dialog = new Dialog(ctx);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.material_dialog);
                final TextView title = (TextView) dialog.findViewById(R.id.title);
                TextView body = (TextView) dialog.findViewById(R.id.body);
                Button negative = (Button) dialog.findViewById(R.id.negative);
                negative.setText(ctx.getString(R.string.cancel));
                Button positive = (Button) dialog.findViewById(R.id.positive);
                positive.setText(ctx.getString(R.string.Delete));
                title.setText(ctx.getString(R.string.d));
                body.setText(ctx.getString(R.string.q_delete) + " " + list.get(position) + " " +ctx.getString(R.string.de_comp));

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Database db = new Database(ctx);
                        // The record's id is looked up by position before deleting, and the
                        // database is closed before the list is touched.
                        db.deleteById(db.getId(position));
                        db.close();
                        list.remove(position);
                        notifyItemRemoved(position);
                        // Every remaining row is rebound, so each listener captures its new
                        // position and the new last row hides its divider. For example, deleting
                        // row 1 of 4 moves old row 2 to position 1; without this, that row's
                        // listeners would still use 2.
                        notifyItemRangeChanged(0,list.size());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the subject text, the clickable layout that also carries the animation, and the
     * divider line.
     */
    public class MyHolder extends RecyclerView.ViewHolder{

        TextView text;
        LinearLayout layout;
        View divider;

        public MyHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.subber);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
