/*
 * A RecyclerView adapter that lists event entries from an in-memory list, with each row inflated
 * from view_alarm_list and filled by AlarmListViewHolder. None of the add, delete, modify or clear
 * methods notify the RecyclerView, so the screen changes only when the caller makes a notify call
 * after changing the list.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.R;
import com.pelrivik.habit.model.Common.EventData;

import java.util.ArrayList;
import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<EventData> eventDataList = new ArrayList<>();

    Context mContext;

    public AlarmListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void addList(List<EventData> data) {
        eventDataList.addAll(data);
    }

    public void addListAtFirst(List<EventData> data){
        eventDataList.addAll(0, data);
    }

    public void addData(EventData data) {
        eventDataList.add(data);
    }

    public void delData(EventData data){
        // Removes the first entry equal to data; if there is none, nothing changes.
        eventDataList.remove(data);
    }

    public void delLastData(){
        // Throws IndexOutOfBoundsException on an empty list.
        eventDataList.remove(eventDataList.size()-1);
    }

    public void modifiedData(int pos, EventData data) {
        // Removing and then adding at the same index replaces the entry in place. pos must lie
        // between 0 and size-1.
        eventDataList.remove(pos);
        eventDataList.add(pos, data);
    }

    public void clear() {
        eventDataList.clear();
    }

    /* 아이템 데이터 얻기 */
    public EventData getItem(int position) {
        return eventDataList.get(position);
    } // end of getItem

    @Override
    public int getItemCount() {
        return eventDataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_alarm_list, parent, false);
        return new AlarmListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The size check skips binding while the list is empty.
        if (eventDataList.size() > 0) {
            ((AlarmListViewHolder) holder).setData(eventDataList.get(position));
        }
    }


}
