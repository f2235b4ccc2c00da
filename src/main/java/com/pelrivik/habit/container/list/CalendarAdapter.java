/*
 * A RecyclerView adapter whose cells come from the integer list baseCalendar.data. Each created
 * CalendarViewHolder gets the click listener. Binding passes the whole BaseCalendar and a context,
 * and once the last cell is bound the load listener is told.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.MainLisLoadedListener;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.BaseCalendar;

import java.util.ArrayList;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public MainListClickListener clickListener;
    public MainLisLoadedListener loadListener;

    /**
     * Shared with the caller and never copied, so any change to baseCalendar.data changes the item
     * count and the items.
     */
    BaseCalendar baseCalendar;
    Context mContext;

    public CalendarAdapter(Context mContext, BaseCalendar baseCalendar, MainListClickListener clickListener, MainLisLoadedListener loadListener) {
        this.clickListener = clickListener;
        this.loadListener = loadListener;
        this.mContext = mContext;
        this.baseCalendar = baseCalendar;
    }

    public int getItem(int position){
        return baseCalendar.data.get(position);
    }

    public ArrayList<Integer> getList(){
        return baseCalendar.data;
    }

    @Override
    public int getItemCount() {
        return baseCalendar.data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_calendar, parent, false);
        return new CalendarViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CalendarViewHolder)holder).setData(baseCalendar, mContext);
        // Fires each time the last position is bound. With 35 cells, binding position 34 calls
        // onItemLoaded, including when that row is bound again after scrolling.
        if(baseCalendar.data.size()-1 == position) loadListener.onItemLoaded();
    }

    public long getItemId(int position) {
        // The id is the position, so it follows the slot rather than the value stored in it.
        return position;
    } // end of getItemId

}
