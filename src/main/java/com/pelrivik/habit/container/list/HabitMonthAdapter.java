package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.BaseCalendar;

import java.util.ArrayList;

/**
 * Calendar grid adapter. Each cell is one int in baseCalendar.data, and the adapter reads that
 * shared list on every call.
 */
public class HabitMonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    //날짜 뷰 홀더 리스너
    public MainListClickListener clickListener;

    //달력
    BaseCalendar baseCalendar;

    //컨텍스트
    Context mContext;

    //생성자
    public HabitMonthAdapter(Context mContext, BaseCalendar calData, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        this.mContext = mContext;
        baseCalendar = calData;
    }


    //해당 위치의 달력 데이터 반환
    public int getItem(int position) {
        // Auto-unboxing throws if the stored Integer is null.
        return baseCalendar.data.get(position);
    }

    //달력 데이터 리스트 반환
    public ArrayList<Integer> getList(){
        // Returns the live list held by baseCalendar, so changes made through it show up in the
        // grid.
        return baseCalendar.data;
    }

    //아이템 개수 반환
    @Override
    public int getItemCount() {
        return baseCalendar.data.size();
    }

    //아이템 아이디 반환
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the cell slot, not the date shown in
        // it.
        return position;
    }

    /** 날짜 뷰 홀더 생성 */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //날짜 뷰 리스트
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.listview_calendar, parent, false);
        return new HabitMonthViewHolder(view, clickListener);
    }

    /** 날짜 뷰 홀더 바인딩 */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //뷰홀더 생성
        final HabitMonthViewHolder habitMonthViewHolder = (HabitMonthViewHolder) holder;

        //달력 데이터가 있을 경우
        if(baseCalendar.data.size() > 0){
            //홀더 세팅
            habitMonthViewHolder.setData(baseCalendar, mContext);
        }

    }

}
