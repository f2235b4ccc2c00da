package com.pelrivik.habit.container.listener;

import com.pelrivik.habit.container.list.CategoryEditListViewHolder;

/**
 * Asks the owner of the ItemTouchHelper to start dragging a category row.
 */
public interface CategoryDragListener {
    /**
     * Called from the sort handle, since the helper's own long-press drag is off.
     */
    void onStartDrag(CategoryEditListViewHolder viewHolder);
}
