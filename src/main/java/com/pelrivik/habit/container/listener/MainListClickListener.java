package com.pelrivik.habit.container.listener;

import android.view.View;

/**
 * Row tap in the plain lists and calendar grids. The position may be NO_POSITION.
 */
public interface MainListClickListener {
    /**
     * Check for RecyclerView.NO_POSITION before indexing the adapter's data.
     */
    void onItemClick(int position, View view);
}
