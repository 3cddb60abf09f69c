/*
 * A RecyclerView that switches between itself and a separate empty view according to the adapter's
 * item count. setAdapter moves a private observer from the old adapter to the new one. That
 * observer re-runs checkIfEmpty after changes, inserts, removals and moves, so the visibility
 * follows the data without callers doing anything.
 */
package com.Garlevio.ischool;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class HWUC extends RecyclerView {
    @Nullable
    View empty;
    private final AdapterDataObserver observer = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            checkIfEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            checkIfEmpty();
        }
    };

    public HWUC(final Context context) {
        super(context);
    }

    public HWUC(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public HWUC(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Applies the rule at once, so an empty view set after the adapter still starts in the right
     * state.
     */
    public void setEmptyView(@Nullable final View emptyV) {
        empty = emptyV;
        checkIfEmpty();
    }

    public @Nullable View getEmpty(){
        return empty;
    }

    /**
     * Does nothing until both an empty view and an adapter are set.
     */
    public void checkIfEmpty() {
        if (empty != null && getAdapter()!= null) {
            //The empty view is shown unless there is more than one item
            final boolean emptyViewVisible = getAdapter().getItemCount() <= 1;
            empty.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
            setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        // Unregistering keeps a replaced adapter's later changes from toggling these views.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        checkIfEmpty();
    }
}
