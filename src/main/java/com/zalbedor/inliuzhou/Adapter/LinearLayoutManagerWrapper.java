/*
 * Lays out RecyclerView items in a line as LinearLayoutManager does, except that an
 * IndexOutOfBoundsException thrown during a layout pass is caught and printed instead of ending
 * the app.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that survives the list being changed while RecyclerView lays it out
 * (the "Inconsistency detected" IndexOutOfBoundsException of lists refilled from worker results).
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
