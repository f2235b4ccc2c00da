/*
 * Shows the day number for one cell of a month grid built from BaseCalendar. HabitMonthAdapter
 * hands every cell the whole calendar, and each cell finds its own entry in calData.data through
 * getLayoutPosition. A cell is shown only when that position falls inside the current month's run
 * of days, which starts at prevMonthTailOffset and is currentMonthMaxDate long. Cells before or
 * after the run hold neighbouring months' days and are hidden. A tap forwards the adapter position
 * and the tapped view to MainListClickListener.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.BaseCalendar;
import com.pelrivik.habit.manager.UtilManager;

public class HabitMonthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    //아이템 클릭 해올리스너
    public MainListClickListener clickListener;

    //뷰 선언
    TextView textDate;

    public void setBtnClickListener(){
    }


    /** 달력 날짜 뷰 홀더 */
    public HabitMonthViewHolder(View itemView, MainListClickListener clickListener) {
        super(itemView);

        // 클릭 리스너 설정
        this.clickListener = clickListener;
        // The whole cell is the click target, so onClick receives taps on any part of it.
        itemView.setOnClickListener(this);

        // View 초기화
        initView(itemView);

        // 버튼 클릭 리스너 설정
        setBtnClickListener();
    }

    //뷰 초기화
    public void initView(View view) {
        // This is the only child view looked up; the font is applied once here rather than on
        // every bind.
        textDate = (TextView) view.findViewById(R.id.textDate);

        //폰트 설정
        MApp.getMAppContext().setNormalFontToView(textDate);
    }

    //데이터 세팅
    public void setData(BaseCalendar calData, Context mContext){
        //현재 달에 속한 날짜만 보여줌
        if(getLayoutPosition()>=calData.prevMonthTailOffset && getLayoutPosition()< calData.prevMonthTailOffset + calData.currentMonthMaxDate){
            // For example, prevMonthTailOffset 3 and currentMonthMaxDate 30 make positions 3 to 32
            // visible, while positions 0 to 2 and 33 onward take the hidden branch.
            textDate.setVisibility(View.VISIBLE);
            textDate.setTextColor(UtilManager.getColor(mContext, R.color.color_white));
        }
        else{
            // Hidden cells still get the gray colour, and a recycled cell that moves back into
            // range is reset to white by the branch above. After this branch every cell, hidden or
            // not, gets its number from the Integer at its layout position. toString is used so
            // that setText does not take the int overload, which would read the value as a string
            // resource id.
            textDate.setVisibility(View.GONE);
            textDate.setTextColor(UtilManager.getColor(mContext, R.color.color_dark_gray));
        }
        //텍스트 설정
        textDate.setText(calData.data.get(getLayoutPosition()).toString());
    }

    //색깔 체인지 (selected 0: 기본, 그 외: 선택됨)
    private void changeColor(View view, int index, int selected) {
        if(selected==0){
            switch (index) {
                case 0:
                    view.setBackgroundResource(R.drawable.category_btn_red_large);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.category_btn_yellow_large);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.category_btn_green_large);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.category_btn_blue_large);
                    break;
                case 4:
                    view.setBackgroundResource(R.drawable.category_btn_gray_large);
                    break;
                case 5:
                    view.setBackgroundResource(R.drawable.category_btn_dark_pink_large);
                    break;
                case 6:
                    view.setBackgroundResource(R.drawable.category_btn_orange_large);
                    break;
                case 7:
                    view.setBackgroundResource(R.drawable.category_btn_light_green_large);
                    break;
                case 8:
                    view.setBackgroundResource(R.drawable.category_btn_purple_large);
                    break;
                case 9:
                    view.setBackgroundResource(R.drawable.category_btn_light_gray_large);
                    break;
                case 10:
                    view.setBackgroundResource(R.drawable.category_btn_light_red_large);
                    break;
                case 11:
                    view.setBackgroundResource(R.drawable.category_btn_light_yellow_large);
                    break;
                case 12:
                    view.setBackgroundResource(R.drawable.category_btn_pink_large);
                    break;
                case 13:
                    view.setBackgroundResource(R.drawable.category_btn_sky_large);
                    break;
                case 14:
                    view.setBackgroundResource(R.drawable.category_btn_white_large);
                    break;
            }
        }
        else{
            switch (index) {
                case 0:
                    view.setBackgroundResource(R.drawable.category_btn_red_large_selected);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.category_btn_yellow_large_selected);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.category_btn_green_large_selected);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.category_btn_blue_large_selected);
                    break;
                case 4:
                    view.setBackgroundResource(R.drawable.category_btn_gray_large_selected);
                    break;
                case 5:
                    view.setBackgroundResource(R.drawable.category_btn_dark_pink_large_selected);
                    break;
                case 6:
                    view.setBackgroundResource(R.drawable.category_btn_orange_large_selected);
                    break;
                case 7:
                    view.setBackgroundResource(R.drawable.category_btn_light_green_large_selected);
                    break;
                case 8:
                    view.setBackgroundResource(R.drawable.category_btn_purple_large_selected);
                    break;
                case 9:
                    view.setBackgroundResource(R.drawable.category_btn_light_gray_large_selected);
                    break;
                case 10:
                    view.setBackgroundResource(R.drawable.category_btn_light_red_large_selected);
                    break;
                case 11:
                    view.setBackgroundResource(R.drawable.category_btn_light_yellow_large_selected);
                    break;
                case 12:
                    view.setBackgroundResource(R.drawable.category_btn_pink_large_selected);
                    break;
                case 13:
                    view.setBackgroundResource(R.drawable.category_btn_sky_large_selected);
                    break;
                case 14:
                    view.setBackgroundResource(R.drawable.category_btn_white_large_selected);
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the cell has no valid
        // adapter position; the listener receives that value together with the tapped view.
        clickListener.onItemClick(getAdapterPosition(),v);
    }
}
