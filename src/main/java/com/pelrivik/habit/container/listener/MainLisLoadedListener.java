package com.pelrivik.habit.container.listener;

/**
 * Called once the last cell of a grid has been bound.
 */
public interface MainLisLoadedListener {
    void onItemLoaded();
}
