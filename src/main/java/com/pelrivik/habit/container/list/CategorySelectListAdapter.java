/*
 * Feeds a plain list of categories to a RecyclerView for choosing one. The adapter owns the
 * CategoryData list, inflates listview_category_select rows into CategorySelectListViewHolder, and
 * binds each row's name and colour. Clicks are handled by the holder, which reports the adapter
 * position to the MainListClickListener passed in here.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.model.Common.CategoryData;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<CategoryData> categoryDataList = new ArrayList<>();

    Context mContext;
    public MainListClickListener clickListener;


    public CategorySelectListAdapter(Context mContext, MainListClickListener clickListener){
        this.clickListener = clickListener;
        this.mContext = mContext;
    }


    /**
     * The mutators change only the backing list and do not notify the adapter, so callers must
     * call a notify method afterwards for the list to redraw.
     */
    public  void addList(List<CategoryData> list) {
        categoryDataList.addAll(list);
    }

    public  void addListAtFirst(List<CategoryData> list) {
        categoryDataList.addAll(0, list);
    }

    public void addData(CategoryData data) {
        categoryDataList.add(data);
    }
    public  void delData(CategoryData data) {
        categoryDataList.remove(data);
    }

    /**
     * Replaces the entry at position by removing and reinserting it. An out-of-range position
     * throws IndexOutOfBoundsException.
     */
    public void  modifiedData(int position, CategoryData data) {
        categoryDataList.remove(position);
        categoryDataList.add(position, data);
    }

    public void clear(){
        categoryDataList.clear();
    }
    public CategoryData getItem(int position){
        return categoryDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return categoryDataList.size();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_category_select, parent,false);
        return new CategorySelectListViewHolder(v, clickListener);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategorySelectListViewHolder  categoryListViewHolder = (CategorySelectListViewHolder) holder;

        // The size check skips binding when the list is empty.
        if (categoryDataList.size() > 0) {
            categoryListViewHolder.setData(categoryDataList.get(position),mContext);
        }
    }
}
