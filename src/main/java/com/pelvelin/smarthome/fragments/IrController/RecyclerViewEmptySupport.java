/*
 * Swaps a RecyclerView with a separate empty view according to the adapter's item count.
 * setAdapter moves one shared data observer from the old adapter to the new one. The observer,
 * setAdapter and setEmptyView all end in checkIfEmpty, which hides whichever of the two views
 * should not show. Nothing is toggled until an empty view has been set.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows an empty view in its place while the adapter has no items.
 * The empty view follows every change that the adapter reports.
 */
public class RecyclerViewEmptySupport extends RecyclerView {
    private View _emptyView;

    /**
     * A single observer instance lets setAdapter unregister exactly the one it registered before;
     * full changes, inserts and removals each trigger a recheck.
     */
    private final AdapterDataObserver _emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The previous adapter is unhooked first so it can no longer toggle visibility once it has
        // been replaced.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(_emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(_emptyObserver);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        _emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (_emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        // A null adapter counts as empty, so with no adapter the empty view shows and the list
        // itself is GONE.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        _emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
