package com.pelrivik.habit.container.listener;

/**
 * Habit row events: one step completed or undone by a swipe, or a tap on the row.
 */
public interface HabitClickListener {
    /**
     * Each call stands for one swipe, so one step up or down.
     */
    void onItemComplete(int position);

    void onItemUndo(int position);

    void onItemClick(int position);
}
