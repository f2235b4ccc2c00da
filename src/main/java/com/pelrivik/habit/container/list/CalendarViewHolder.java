/*
 * Binds one cell of a month grid for the event held in DataManager.eventData. Cells inside the
 * shown month show their day number and, on days with an event record, a background chosen from
 * the stored progress count. Cells outside the month are hidden. The constructor makes the whole
 * cell a click target that reports the adapter position. setData reads the grid layout from a
 * BaseCalendar and adds to shared progress totals in DataManager as it binds.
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
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.UtilManager;

import java.util.Calendar;

public class CalendarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public MainListClickListener clickListener;

    TextView textDate;

    public CalendarViewHolder(View v, MainListClickListener clickListener){
        super(v);
        this.clickListener = clickListener;
        v.setOnClickListener(this);
        // The font is applied here, once per inflated view, rather than in setData on every
        // rebind.
        initView(v);
        setBtnClickListener();
    }
    public  void initView( View v){
        textDate = v.findViewById(R.id.textDate);
        MApp.getMAppContext().setNormalFontToView(textDate);
    }
    public void  setData(BaseCalendar baseCalendar, Context mContext){

        // A position is a day of the shown month when it lies in [prevMonthTailOffset,
        // prevMonthTailOffset + currentMonthMaxDate). For example, with an offset of 3 and a
        // 30-day month, positions 3 to 32 are in the month, and 0 to 2 and 33 onward are padding.
        if (getLayoutPosition() >= baseCalendar.prevMonthTailOffset && getLayoutPosition() < baseCalendar.prevMonthTailOffset + baseCalendar.currentMonthMaxDate) {
            textDate.setTextColor(UtilManager.getColor(mContext, R.color.color_white));
            textDate.setVisibility(View.VISIBLE);

            // Only year, month and day are set, so hour, minute and second stay at the moment
            // getInstance ran. The day number comes from baseCalendar.data at this cell's
            // position.
            Calendar calendar = Calendar.getInstance();
            calendar.set(baseCalendar.calendar.get(Calendar.YEAR),baseCalendar.calendar.get(Calendar.MONTH),baseCalendar.data.get(getLayoutPosition()));
            // Both the record lookup and the progress query use the event ID from the shared
            // DataManager.eventData, so that field must be set before the grid binds.
            if(MApp.getMAppContext().getDatabase().checkEventFromDate(DataManager.eventData.eventID,calendar.getTime())){

                int progress_state = MApp.getMAppContext().getDatabase().progressComplete(DataManager.eventData.eventID,calendar.getTime());

                // With repeatNum 3, a count of 0 takes the first branch, 1 or 2 the partial colour
                // (status 0), and 3 or more the completed colour (status 1).
                if(progress_state == 0){
                    //실패
                    textDate.setBackgroundResource(R.drawable.menu_select_btn);
                }else if(progress_state < DataManager.eventData.repeatNum){
                    //진행중
                    changeColor(textDate,DataManager.eventData.categoryColor,0);
                }else{
                    //성공
                    changeColor(textDate,DataManager.eventData.categoryColor,1);
                }
                // These shared totals are only added to here. Each setData call on an event day
                // adds that day's count and its repeatNum, so a reader sees the sum over all such
                // binds.
                DataManager.event_progress += progress_state;
                DataManager.event_total_num += DataManager.eventData.repeatNum;
            }else{
                // Holders are recycled, so the background is cleared to drop a status drawable
                // left from a previously bound day.
                textDate.setBackground(null);
            }

        } else {
            textDate.setTextColor(UtilManager.getColor(mContext, R.color.color_dark_gray));
            // Padding cells are taken out of layout with GONE, but their text is still set below.
            textDate.setVisibility(View.GONE);
        }
        // The value is read for every position, so baseCalendar.data needs an entry for each grid
        // cell, padding included.
        textDate.setText(baseCalendar.data.get(getLayoutPosition()).toString());
    }

    /**
     * Maps colorPosition 0–14 to a large category drawable. Status 0 picks the plain variant and
     * any other status the _selected one. Values outside 0–14 match no case and leave the
     * background as it was.
     */
    private void changeColor(View view, int colorPosition, int status){
        if(status == 0){
            switch(colorPosition){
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
        }else{
            switch(colorPosition){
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
    public void  onClick(View v){
        // getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the holder is not bound to
        // an item, and that value reaches the listener unchanged.
        clickListener.onItemClick(getAdapterPosition(),v);
    }


    public  void setBtnClickListener(){
    }
}
