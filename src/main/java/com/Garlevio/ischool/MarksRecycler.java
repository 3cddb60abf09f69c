/*
 * Wraps a RecyclerView so that an optional empty view is shown in place of the list whenever the
 * adapter has no items. An observer registered on the current adapter rechecks after inserts,
 * removals, moves and full changes. setAdapter moves the observer from the old adapter to the new
 * one, and setting the empty view triggers an immediate check too.
 */
package com.Garlevio.ischool;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MarksRecycler extends RecyclerView {
    @Nullable
    View empty;

    /**
     * Per-item change notifications are not overridden here, because they do not alter the item
     * count.
     */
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

    public MarksRecycler(Context context) {
        super(context);
    }

    public MarksRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarksRecycler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmptyView(@Nullable View emptyV) {
        empty = emptyV;
        checkIfEmpty();
    }

    @Nullable
    public View getEmpty() {
        return empty;
    }

    /**
     * Does nothing until both an empty view and an adapter are set. The list's own visibility is
     * always the opposite of the empty view's.
     */
    public void checkIfEmpty() {
        if (empty != null && getAdapter() != null) {
            final boolean hasItems = getAdapter().getItemCount() > 0;
            empty.setVisibility(hasItems ? GONE : VISIBLE);
            setVisibility(empty.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering stops a replaced adapter from toggling visibility for this view.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        checkIfEmpty();
    }

}
