package com.pelrivik.habit.container.listener;

import android.view.View;

/**
 * Category edit row events: the delete button and a tap on the row.
 */
public interface CategoryClickListener {
    /**
     * Called from a row's delete button with that row's position.
     */
    void onItemDelete(int position);

    void onItemClick(int position, View view);
}
