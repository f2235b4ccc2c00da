/*
 * Holds a list of EventData rows and binds each one into a HabitTotalListViewHolder built from the
 * listview_habit layout, passing the shared click listener into every holder. Callers change the
 * rows through addList, addListAtFirst, addData, delData, addDataReplace and clear. None of these
 * calls a notify method, so the caller has to notify the RecyclerView after each change for the
 * screen to match the list.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.model.Common.EventData;

import java.util.ArrayList;
import java.util.List;

public class HabitTotalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    Context mContext;
    /**
     * This is the live backing list: getAllData hands out this same reference, so edits made
     * through it change what the adapter shows.
     */
    List<EventData> eventDataList = new ArrayList<>();
    public MainListClickListener clickListener;

    public HabitTotalListAdapter (Context context, MainListClickListener clickListener)
    {
        this.clickListener =  clickListener;
        mContext = context;
    }

    //list 넣기
    public void addList(List<EventData> data)
    {
        eventDataList.addAll(data);
    }

    public void addListAtFirst(List<EventData> data)
    {
        // Inserts the whole batch before the existing rows and keeps the batch's own order.
        eventDataList.addAll(0, data);
    }

    //list 가져오기
    public List<EventData> getAllData()
    {
        return eventDataList;
    }

    //item 하나 추가
    public void addData (EventData data)
    {
        eventDataList.add(data);
    }

    //item 하나 삭제
    public void delData(EventData data) {
        // Removes only the first element that EventData.equals matches, and leaves the list
        // unchanged when nothing matches.
        eventDataList.remove(data);
    }

    //list 초기화
    public void clear()
    {
        eventDataList.clear();
    }
    public EventData getItem(int position)
    {
        return eventDataList.get(position);
    }

    //해당 포지션의 id값을 가져옴
    @Override
    public long getItemId(int position)
    {
        return eventDataList.get(position).eventID;
    }

    @Override
    public int getItemCount()
    {
        return eventDataList.size();
    }

    /**
     * Replaces the item at position; that index must lie between 0 and size minus 1, or
     * remove throws IndexOutOfBoundsException.
     */
    public void addDataReplace(EventData eventData, int position)
    {
        eventDataList.remove(position);
        eventDataList.add(position, eventData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row view itself; viewType is
        // ignored, so every row uses the same layout.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_habit, viewGroup, false);
        return new HabitTotalListViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast below holds because onCreateViewHolder only creates HabitTotalListViewHolder;
        // lastPosition is passed as size minus 1, for example 4 for five rows.
        if(eventDataList.size() > 0)
        {
            ((HabitTotalListViewHolder) viewHolder).setData(eventDataList.get(position), eventDataList.size() - 1, mContext);
        }
    }
}
