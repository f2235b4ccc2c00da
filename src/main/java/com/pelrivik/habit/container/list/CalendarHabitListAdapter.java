/*
 * A RecyclerView adapter for the habit list, backed by an in-memory list of EventData. Each row is
 * a CalendarHabitListViewHolder that gets the click listener. The adapter also takes drag, dismiss
 * and complete callbacks from HabitTouchHelperCallback: a drag swaps two rows and saves their
 * order values to the database, while dismiss and complete are passed on to the
 * HabitClickListener.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.HabitClickListener;
import com.pelrivik.habit.container.listener.HabitTouchHelperCallback;
import com.pelrivik.habit.model.Common.EventData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalendarHabitListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HabitTouchHelperCallback.OnItemMoveListener {
    List<EventData> eventDataList = new ArrayList<>();

    public HabitClickListener clickListener;
    Context mContext;

    public CalendarHabitListAdapter(Context mContext, HabitClickListener clickListener) {
        this.clickListener = clickListener;
        this.mContext = mContext;
    }

    public void addList(List<EventData> data) {
        eventDataList.addAll(data);
    }

    public void addListAtFirst(List<EventData> data){
        eventDataList.addAll(0, data);
    }

    public List<EventData> getAllData() {
        // Returns the live backing list, so reordering done by onItemMove shows up there.
        return eventDataList;
    }

    public void addData(EventData data) {
        eventDataList.add(data);
    }

    public void delData(EventData data){
        eventDataList.remove(data);
    }

    public void clear() {
        eventDataList.clear();
    }

    /* 아이템 데이터 얻기 */
    public EventData getItem(int position) {
        // 위치로부터 item data를 얻는다.
        return eventDataList.get(position);
    } // end of getItem

    public long getItemId(int position) {
        // Uses eventID as the item id.
        return eventDataList.get(position).eventID;
    } // end of getItemId

    @Override
    public int getItemCount() {
        return eventDataList.size();
    }

    public void addDataReplace(EventData data, int pos) {
        // Replaces the entry at pos in place; pos must be a valid index.
        eventDataList.remove(pos);
        eventDataList.add(pos, data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_habit, parent, false);
        return new CalendarHabitListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (eventDataList.size() > 0) {
            ((CalendarHabitListViewHolder) holder).setData(eventDataList.get(position), eventDataList.size() - 1, mContext);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // 데이터 리스트 조작
        Collections.swap(eventDataList, fromPosition, toPosition);

        // 아이템 움직임 통지
        notifyItemMoved(fromPosition, toPosition);

        // Both reads come after the swap, so fromData is the item now at fromPosition, which came
        // from toPosition. Its order values are still the old ones.
        EventData fromData = eventDataList.get(fromPosition);
        EventData toData = eventDataList.get(toPosition);

        // The two items exchange eventOrder in the database, and only the order argument carries a
        // value. Suppose the item at 2 has order 5 and the item at 3 has order 7: after a drag
        // from 2 to 3, the item now at 3 is saved with 7 and the item now at 2 with 5, so each
        // position keeps its order value.
        MApp.getMAppContext().getDatabase().updateEvent(fromData.eventID, -1, null, -1, null, null, null, null, -1, -1, toData.eventOrder, null, null, -1);
        MApp.getMAppContext().getDatabase().updateEvent(toData.eventID, -1, null, -1, null, null, null, null, -1, -1, fromData.eventOrder, null, null, -1);

        // The in-memory orders are swapped to match the database, so the next move reads
        // up-to-date values.
        int tempOrder = fromData.eventOrder;
        fromData.eventOrder = toData.eventOrder;
        toData.eventOrder = tempOrder;

        // Rows are rebound only when the move touches the last position, because the holder's bind
        // depends on that index.
        if(toPosition == eventDataList.size()-1 || fromPosition == eventDataList.size()-1){
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
        }
        return true;
    }


    @Override
    public void onItemDismiss(int adapterPos) {
        // A dismiss swipe is sent to the listener's onItemUndo with the adapter position.
        clickListener.onItemUndo(adapterPos);
    }


    @Override
    public void onItemComplete(int adapterPos) {
        clickListener.onItemComplete(adapterPos);
    }


}
