/*
 * Adapter for a category list inflated from listview_side_category_select, with
 * CategorySideListViewHolder rows. It owns the CategoryData list and gives the click listener to
 * each holder. On every bind it hands the holder the row's data together with the menu_where value
 * given at construction.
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

public class CategorySideListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<CategoryData> categoryDataList = new ArrayList<>();

    Context mContext;
    public MainListClickListener clickListener;
    /**
     * Set at construction and forwarded unchanged to each setData call. Changing it later affects
     * only rows bound afterwards.
     */
    public int menu_where;

    public CategorySideListAdapter(Context mContext, int menu_where, MainListClickListener clickListener){
        this.clickListener = clickListener;
        this.mContext = mContext;
        this.menu_where = menu_where;
    }


    /**
     * Like the other mutators, this edits only the backing list. The caller must notify the
     * adapter to refresh the rows.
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
     * An out-of-range position throws IndexOutOfBoundsException from remove before anything is
     * inserted.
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_side_category_select, parent,false);
        return new CategorySideListViewHolder(v, clickListener);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategorySideListViewHolder  categoryListViewHolder = (CategorySideListViewHolder) holder;

        // No bind happens when the list is empty.
        if (categoryDataList.size() > 0) {
            categoryListViewHolder.setData(categoryDataList.get(position), menu_where, mContext);
        }
    }
}
