package com.pelrivik.habit.container.listener;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Habit list gestures: drag up or down moves a row, swipe right completes one step, swipe left
 * undoes one step. The swiped row stays in the list.
 */
public class HabitTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface OnItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);

        void onItemComplete(int position);
    }

    private final OnItemMoveListener listener;

    public HabitTouchHelperCallback(OnItemMoveListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipes go both ways: RIGHT completes a step and LEFT undoes one, as sorted in onSwiped.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The helper keeps a swiped row drawn off screen until its view leaves the list, which a
        // rebind with stable ids never does, so the row is handed back to the helper here.
        RecyclerView recyclerView = (RecyclerView) viewHolder.itemView.getParent();
        // Every ItemTouchHelper decoration of the list gets the call, not only the one that sent
        // the swipe.
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            if (recyclerView.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper) recyclerView.getItemDecorationAt(i)).onChildViewDetachedFromWindow(viewHolder.itemView);
            }
        }

        // Any direction but RIGHT is taken as an undo through onItemDismiss.
        if (direction == ItemTouchHelper.RIGHT) {
            listener.onItemComplete(viewHolder.getAdapterPosition());
        } else {
            listener.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }
}
