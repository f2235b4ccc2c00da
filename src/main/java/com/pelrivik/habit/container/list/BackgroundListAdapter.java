/*
 * A RecyclerView adapter for a grid of background images, backed by a list of BackgroundData. It
 * passes the click listener to every BackgroundListViewHolder it creates, and it gives each holder
 * both its item and the context that Glide uses to load images. The list-changing methods do not
 * notify the RecyclerView, so callers must call notify after changing the list.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.model.Common.BackgroundData;

import java.util.ArrayList;
import java.util.List;

public class BackgroundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<BackgroundData> bgDataList = new ArrayList<>();

    public MainListClickListener clickListener;
    Context mContext;

    public BackgroundListAdapter(Context mContext, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        this.mContext = mContext;
    }

    public void addList(List<BackgroundData> data) {
        bgDataList.addAll(data);
    }

    public void addListAtFirst(List<BackgroundData> data){
        bgDataList.addAll(0, data);
    }

    public void addDataAtFirst(BackgroundData data){
        bgDataList.add(0, data);
    }

    public void addData(BackgroundData data) {
        bgDataList.add(data);
    }

    public void delData(BackgroundData data){
        bgDataList.remove(data);
    }

    public void clear() {
        bgDataList.clear();
    }

    /* 아이템 데이터 얻기 */
    public BackgroundData getItem(int position) {
        return bgDataList.get(position);
    } // end of getItem

    public long getItemId(int position) {
        // Uses the background's bg_id as the item id.
        return bgDataList.get(position).bg_id;
    } // end of getItemId

    public List<BackgroundData> getList(){
        // Returns the live backing list, so changes made through it change what the adapter shows.
        return bgDataList;
    }

    @Override
    public int getItemCount() {
        return bgDataList.size();
    }

    public void addDataReplace(BackgroundData data, int pos) {
        // Replaces the entry at pos in place; pos must be a valid index.
        bgDataList.remove(pos);
        bgDataList.add(pos, data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_bg, parent, false);
        return new BackgroundListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // No binding takes place while the list is empty.
        if (bgDataList.size() > 0) {
            ((BackgroundListViewHolder) holder).setData(bgDataList.get(position), mContext);
        }
    }


}
