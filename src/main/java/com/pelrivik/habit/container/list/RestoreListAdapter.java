/*
 * Holds a list of EventData rows and binds each one into a RestoreListViewHolder, using the same
 * listview_habit layout that HabitTotalListAdapter inflates. Its list methods edit eventDataList
 * directly and never call a notify method, so callers must notify the RecyclerView after each
 * change for the rows on screen to match.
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

public class RestoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    Context mContext;
    /**
     * getAllData returns this same list, so outside edits to it change the rows shown.
     */
    List<EventData> eventDataList = new ArrayList<>();
    public MainListClickListener clickListener;

    public RestoreListAdapter(Context context, MainListClickListener clickListener)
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
        // The batch goes in ahead of the existing rows, in its own order.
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
        // Removes the first element that EventData.equals matches; when nothing matches, the list
        // stays as it is.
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
     * Replaces the item at position, which must be between 0 and size minus 1.
     */
    public void addDataReplace(EventData eventData, int position)
    {
        eventDataList.remove(position);
        // Removing and then adding at the same index keeps the size and the positions of all other
        // rows unchanged.
        eventDataList.add(position, eventData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row view to the list itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_habit, viewGroup, false);
        return new RestoreListViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only builds RestoreListViewHolder;
        // lastPosition is passed as the last index, size minus 1.
        if(eventDataList.size() > 0)
        {
            ((RestoreListViewHolder) viewHolder).setData(eventDataList.get(position), eventDataList.size() - 1, mContext);
        }
    }
}
