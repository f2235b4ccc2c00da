package com.pelrivik.habit.container.listener;

import com.pelrivik.habit.container.list.HabitListViewHolder;

/**
 * Asks the owner of the ItemTouchHelper to start dragging a habit row.
 */
public interface HabitDragListener {
    /**
     * Lets the row's handle start a drag without waiting for the long press.
     */
    void onStartDrag(HabitListViewHolder viewHolder);
}
