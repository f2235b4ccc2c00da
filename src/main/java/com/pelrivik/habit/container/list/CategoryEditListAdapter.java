/*
 * Backs an editable category list whose rows can be reordered by dragging their sort button. The
 * adapter owns the CategoryData list and inflates listview_category_edit rows into
 * CategoryEditListViewHolder. A touch-down on a row's sort button starts a drag through the drag
 * listener. onItemMove, reached through CategoryTouchHelperCallback.OnItemMoveListener, swaps the
 * two list entries and tells the RecyclerView the row moved.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.CategoryClickListener;
import com.pelrivik.habit.container.listener.CategoryDragListener;
import com.pelrivik.habit.container.listener.CategoryTouchHelperCallback;
import com.pelrivik.habit.model.Common.CategoryData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryEditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        CategoryTouchHelperCallback.OnItemMoveListener {

    List<CategoryData> categoryDataList = new ArrayList<>();

    Context mContext;
    public CategoryClickListener clickListener;
    private final CategoryDragListener dragListener;

    public CategoryEditListAdapter(Context mContext, CategoryClickListener clickListener, CategoryDragListener dragListener) {
        this.clickListener = clickListener;
        this.dragListener = dragListener;
        this.mContext = mContext;
    }


    /**
     * None of the list mutators call a notify method, so callers must notify the adapter
     * themselves after changing the data.
     */
    public void addList(List<CategoryData> list) {
        categoryDataList.addAll(list);
    }

    public void addListAtFirst(List<CategoryData> list) {
        categoryDataList.addAll(0, list);
    }

    public void addData(CategoryData data) {
        categoryDataList.add(data);
    }

    /**
     * remove(Object) drops the first element equal to data and does nothing when none matches.
     */
    public void delData(CategoryData data) {
        categoryDataList.remove(data);
    }

    /**
     * Replaces the item in place. A position outside the list throws IndexOutOfBoundsException
     * from remove before anything is inserted.
     */
    public void modifiedData(int position, CategoryData data) {
        categoryDataList.remove(position);
        categoryDataList.add(position, data);
    }

    public void clear() {
        categoryDataList.clear();
    }

    public CategoryData getItem(int position) {
        return categoryDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return categoryDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_category_edit, parent, false);
        return new CategoryEditListViewHolder(v, clickListener);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryEditListViewHolder categoryListViewHolder = (CategoryEditListViewHolder) holder;
        // The listener is set on each bind so that it captures the holder being bound. Returning
        // false leaves the touch unconsumed, so the button still receives it.
        categoryListViewHolder.btnSort.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(categoryListViewHolder);
                }

                return false;
            }
        });
        if (categoryDataList.size() > 0) {
            categoryListViewHolder.setData(categoryDataList.get(position), false, mContext);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges only these two entries, and notifyItemMoved makes the
        // RecyclerView move the row to its new slot. Returning true reports the move as handled.
        Collections.swap(categoryDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }
}
