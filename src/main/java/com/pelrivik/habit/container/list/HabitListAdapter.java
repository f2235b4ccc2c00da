package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.HabitClickListener;
import com.pelrivik.habit.container.listener.HabitDragListener;
import com.pelrivik.habit.container.listener.HabitTouchHelperCallback;
import com.pelrivik.habit.model.Common.EventData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for the habit list. It holds EventData rows, starts drag on a long press, and writes the
 * new eventOrder of both items to the database on every swap step.
 */
public class HabitListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HabitTouchHelperCallback.OnItemMoveListener{

    //습관 뷰 홀더 리스너
    public HabitClickListener clickListener;

    //이벤트 데이터 리스트
    List<EventData> eventDataList = new ArrayList<>();

    //드래그 properties
    private final HabitDragListener dragListener;

    //컨텍스트
    Context mContext;

    //생성자
    public HabitListAdapter(Context mContext, HabitClickListener clickListener, HabitDragListener dragListener) {
        this.clickListener = clickListener;
        this.dragListener = dragListener;
        this.mContext = mContext;
    }

    //이벤트 데이터 리스트 추가(Set)
    public void addList(List<EventData> dataList){
        // The list is changed without any notify call. Callers must notify the adapter themselves
        // after this and the other mutators.
        eventDataList.addAll(dataList);
    }

    //최상단에 이벤트 데이터 리스트 추가(Set)
    public void addListAtFirst(List<EventData> dataList){
        // Inserts the whole batch before the existing items while keeping the batch's own order.
        eventDataList.addAll(0,dataList);
    }

    //이벤트 리스트 반환
    public List<EventData> getAllData() {
        // Returns the live backing list, not a copy. Changes made through it change what the
        // adapter shows.
        return eventDataList;
    }

    //이벤트 데이터 하나 입력 (아래로)
    public void addData(EventData ed){
        eventDataList.add(ed);
    }

    //아이템 삭제
    public void delData(EventData ed){
        // Removes by equals() and removes only the first match. Nothing happens if the item is
        // absent.
        eventDataList.remove(ed);
    }

    //이벤트 데이터 리스트 초기화
    public void clear(){
        eventDataList.clear();
    }

    //아이템 하나 반환
    public EventData getItem(int position) {
        return eventDataList.get(position);
    }

    //아이템 아이디 반환
    @Override
    public long getItemId(int position) {
        // Stable ids are only used if setHasStableIds(true) is called. eventID must then be unique
        // within the list.
        return eventDataList.get(position).eventID;
    }

    //아이템 개수 반환
    @Override
    public int getItemCount() {
        return eventDataList.size();
    }

    //아이템 교체
    public void addDataReplace(EventData ed, int position){
        // Removing then adding at the same index keeps the list size. The position must be within
        // 0..size-1, or remove throws.
        eventDataList.remove(position);
        eventDataList.add(position, ed);
    }


    /** 습관 뷰 홀더 생성 */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //습관 뷰 리스트
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.listview_habit, parent, false);
        return new HabitListViewHolder(view, clickListener);
    }

    /** 습관 뷰 홀더 바인딩 */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //뷰홀더 생성
        final HabitListViewHolder habitListViewHolder = (HabitListViewHolder) holder;

        //드래그 및 스왑 리스너
        habitListViewHolder.layoutHabitList.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dragListener.onStartDrag(habitListViewHolder);
                // Returning false leaves the long press unconsumed, so other long-click handling
                // on the view still runs.
                return false;
            }
        });

        //이벤트 데이터가 있을 경우
        if(eventDataList.size() > 0){
            //홀더 세팅
            habitListViewHolder.setData(eventDataList.get(position), eventDataList.size()-1, mContext);
        }
    }


    //아이템 옮겨지면 호출
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        //자리 옮겨줌
        Collections.swap(eventDataList, fromPosition, toPosition);
        //어답터 노티파이
        notifyItemMoved(fromPosition, toPosition);

        //데이터 업데이트
        //현재 데이터 객체 생성
        EventData fromData = eventDataList.get(fromPosition);

        //스왑 데이터 객체 생성
        EventData toData = eventDataList.get(toPosition);

        //현재 데이터 스왑 (-1, null 은 변경하지 않음)
        MApp.getMAppContext().getDatabase().updateEvent(fromData.eventID, -1,
                null, -1, null, null, null,
                null, -1,
                -1, toData.eventOrder, null, null, -1);

        //스왑 데이터 스왑
        MApp.getMAppContext().getDatabase().updateEvent(toData.eventID, -1,
                null, -1, null, null, null,
                null, -1,
                -1, fromData.eventOrder, null, null, -1);

        //순서 변경
        int order = fromData.eventOrder;
        // Swaps the in-memory orders to match the database. Without this, the next move would
        // write stale orders.
        fromData.eventOrder = toData.eventOrder;
        toData.eventOrder = order;

        //맨 끝 아이템이 옮겨지면 두 아이템을 다시 그림
        if(toPosition==eventDataList.size()-1 || fromPosition==eventDataList.size()-1){
            // Both rows are rebound whenever the last item takes part in a move.
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
        }

        return true;
    }

    //아이템이 다른곳으로 떠났을 때
    @Override
    public void onItemDismiss(int position) {
        // A swipe out does not remove the row here. What happens to it is left to the listener.
        clickListener.onItemUndo(position);
    }

    //아이템 완료 처리
    @Override
    public void onItemComplete(int position) {
        clickListener.onItemComplete(position);
    }
}
