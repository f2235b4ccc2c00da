/*
 * Holds the DayData list behind a calendar grid and binds each entry to a CalendarTotalViewHolder.
 * Callers fill and edit the list through the add, replace, delete and clear methods. None of these
 * notify the RecyclerView, so the view refreshes only after the caller makes its own notify call.
 * Every position uses the single listview_calendar layout, and taps go to the
 * MainListClickListener passed to the constructor.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.model.Common.DayData;

import java.util.ArrayList;
import java.util.List;

public class CalendarTotalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<DayData> dayDataList = new ArrayList<>();

    public MainListClickListener clickListener;

    public CalendarTotalAdapter(Context context, MainListClickListener listener) {
        clickListener = listener;
        mContext = context;
    }

    public void addList(List<DayData> list) {
        dayDataList.addAll(list);
    }

    public void addListAtFirst(List<DayData> list) {
        dayDataList.addAll(0, list);
    }

    /**
     * Returns the live list itself, not a copy, so the caller's changes show up in the adapter.
     */
    public List<DayData> getAllData() {
        return this.dayDataList;
    }

    public void addData(DayData data) {
        dayDataList.add(data);
    }

    public void delData(DayData data) {
        // Removes the first entry that equals data, and changes nothing if there is no match.
        dayDataList.remove(data);
    }

    public void clear() {
        dayDataList.clear();
    }

    public DayData getItem(int rowPos) {
        return dayDataList.get(rowPos);
    }

    @Override
    public long getItemId(int rowPos) {
        // RecyclerView uses this only when stable ids are on; each entry's day_id then serves as
        // its identity.
        return dayDataList.get(rowPos).day_id;
    }

    @Override
    public int getItemCount() {
        return dayDataList.size();
    }

    public void addDataReplace(DayData data, int position){
        // Removing and then inserting at the same index keeps the size unchanged; position must
        // lie in 0 to size-1, or remove throws IndexOutOfBoundsException.
        dayDataList.remove(position);
        dayDataList.add(position, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.listview_calendar, parent, false);
        return new CalendarTotalViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (dayDataList.size() > 0) {
            ((CalendarTotalViewHolder) viewHolder).setData(dayDataList.get(position), mContext);
        }
    }
}
