/*
 * Binds one habit row from an EventData: its name, an optional memo, a time shown in 12-hour form,
 * a repeat counter, and a category dot whose plain or selected image marks whether the habit is
 * done. The constructor attaches the row click and looks up every child view once in initView, so
 * setData can run again and again as RecyclerView recycles the holder. On every bind, setData
 * first applies the item's data and then reads three stored preferences (font size, divider, memo
 * lines). Because the preferences come last, the memo line setting can hide a memo that was shown
 * earlier in the same bind. HabitListAdapter calls setData from onBindViewHolder and attaches its
 * drag long-click to layoutHabitList.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.HabitClickListener;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.EventData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HabitListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
    //아이템 클릭 해올리스너
    public HabitClickListener clickListener;

    //뷰 선언
    TextView textContents;
    TextView textProgress;
    TextView textMemo;
    TextView textTime;

    ImageView imgCategoryColor;

    /**
     * Row container that HabitListAdapter gives a long-click listener to start a drag; the
     * ordinary tap for this holder is on itemView instead.
     */
    RelativeLayout layoutHabitList;
    /**
     * Inner box whose minimum height setData sets from the font size preference.
     */
    RelativeLayout layoutHabit;
    View viewDivider;


    public void setBtnClickListener(){
    }


    /** 습관 아이템 뷰 홀더 */
    public HabitListViewHolder(View itemView, HabitClickListener clickListener) {
        super(itemView);

        // 클릭 리스너 설정
        this.clickListener = clickListener;
        // A tap anywhere on the row lands in onClick below, which forwards only the adapter
        // position.
        itemView.setOnClickListener(this);

        // View 초기화
        initView(itemView);

        // 버튼 클릭 리스너 설정
        setBtnClickListener();
    }

    //뷰 초기화
    public void initView(View view) {
        // Views are looked up once here and kept in fields, so each bind only sets values on them
        // and never searches the layout again.
        imgCategoryColor = (ImageView) view.findViewById(R.id.imgCategoryColor);
        textContents = (TextView) view.findViewById(R.id.textContents);
        textProgress = (TextView) view.findViewById(R.id.textProgress);
        textMemo = (TextView) view.findViewById(R.id.textMemo);
        textTime = (TextView) view.findViewById(R.id.textTime);
        layoutHabitList = (RelativeLayout) view.findViewById(R.id.layoutHabitList);
        layoutHabit = (RelativeLayout) view.findViewById(R.id.layoutHabit);
        viewDivider = (View)view.findViewById(R.id.viewDivider);


        //폰트 설정
        MApp.getMAppContext().setNormalFontToView(textContents, textMemo);
    }

    //데이터 세팅
    public void setData(EventData data, int lastPosition, Context mContext){
        //뷰에 값 세팅
        textContents.setText(data.eventName);
        // Each check below sets visibility both ways, because a recycled holder keeps whatever the
        // previous item left; a null or empty memo hides the line.
        if(data.memo!=null && data.memo.length() >0 ){
            textMemo.setVisibility(View.VISIBLE);
            textMemo.setText(data.memo);
        }
        else{
            textMemo.setVisibility(View.GONE);
        }

        if(data.eventTime!=null && data.eventTime.length() >0 ) {
            //시간 형식 변환
            SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The stored time is parsed with the full date pattern, and only the clock part is
            // shown: a stored 14:30:00 is shown as 02:30 followed by the default locale's PM
            // marker.
            SimpleDateFormat afterFormat = new SimpleDateFormat("hh:mm aaa", Locale.getDefault());

            // The view is made visible before parsing so that a good value shows; a ParseException
            // from a value in any other format hides the time again in the catch.
            textTime.setVisibility(View.VISIBLE);
            try {
                textTime.setText(afterFormat.format(beforeFormat.parse(data.eventTime)));
            } catch (ParseException e) {
                e.printStackTrace();
                textTime.setVisibility(View.GONE);
            }
        }
        else{
            textTime.setVisibility(View.GONE);
        }

        // The counter shows only for habits repeated more than once, as progress over target; for
        // example, progress 2 with repeatNum 5 shows "2/5", and a habit with repeatNum 1 shows no
        // counter.
        if(data.repeatNum>1){
            textProgress.setVisibility(View.VISIBLE);
            textProgress.setText(data.progress+"/"+data.repeatNum);
        }
        else{
            textProgress.setVisibility(View.GONE);
        }

        // A habit counts as done once progress reaches or passes the target: with repeatNum 3,
        // progress 3 or 4 is done and progress 2 is not. Done rows get the selected dot, faded
        // text and a strike-through.
        if(data.progress >= data.repeatNum){
            changeColor(data.categoryColor, 1);
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_white_transparent));
            // OR adds the strike-through bit and keeps the other paint flags; the else branch
            // clears only that bit with AND NOT, which a recycled row that was done needs.
            textContents.setPaintFlags(textContents.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textMemo.setTextColor(UtilManager.getColor(mContext, R.color.color_white_transparent2));
        }
        else{
            changeColor(data.categoryColor, 0);
            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_white));
            textContents.setPaintFlags(textContents.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            textMemo.setTextColor(UtilManager.getColor(mContext, R.color.color_white_transparent));
        }

        //텍스트 폰트 크기 변환 (0: 작게, 1: 보통, 그 외: 크게)
        int fontSizeIndex = MApp.getMAppContext().getDataManager().getPrefInteger("selected_font_size", 1);
        // The "selected_font_size" preference picks one of three sizes and defaults to 1; any
        // value other than 0 or 1 falls to the largest. setTextSize with a bare number is in sp.
        if(fontSizeIndex==0){
            textContents.setTextSize(14);
            textMemo.setTextSize(12);
            // applyDimension turns dp into pixels for the screen density, and the cast drops the
            // fraction: 30 dp at density 2.75 is 82.5 pixels, set as 82.
            layoutHabit.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mContext.getResources().getDisplayMetrics()));
        }
        else if(fontSizeIndex==1){
            textContents.setTextSize(16);
            textMemo.setTextSize(14);
            layoutHabit.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, mContext.getResources().getDisplayMetrics()));
        }
        else{
            textContents.setTextSize(18);
            textMemo.setTextSize(16);
            layoutHabit.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics()));
        }

        //박스 경계선
        boolean setting_line = MApp.getMAppContext().getDataManager().getPrefBoolean("view_divider", false);
        if(setting_line){
            viewDivider.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE keeps the divider's space, so row height does not change
            // when the line is turned off.
            viewDivider.setVisibility(View.INVISIBLE);
        }

        //메모 줄 변환 (0: 전체, 1: 2줄, 2: 5줄, 그 외: 숨김)
        int memoSummary = MApp.getMAppContext().getDataManager().getPrefInteger("memo_summary", 0);
        // "memo_summary" limits the memo to all lines (0), 2 lines (1) or 5 lines (2); these
        // branches leave visibility as the memo check above set it.
        if(memoSummary==0){
            textMemo.setMaxLines(Integer.MAX_VALUE);
        }
        else if(memoSummary==1){
            textMemo.setMaxLines(2);
        }
        else if(memoSummary==2){
            textMemo.setMaxLines(5);
        }
        else{
            // Any other value hides the memo even when it has text. This step must run after the
            // memo check, which would otherwise make the memo visible again.
            textMemo.setVisibility(View.GONE);
        }
    }

    //카테고리 색깔 변화 (selected 0: 기본, 그 외: 선택됨)
    private void changeColor(int index, int selected) {
        // Picks the drawable for category colour index 0 to 14: the plain image when selected is 0
        // and the "_selected" image otherwise. An index outside that range sets nothing, so the
        // view keeps the image from its last bind.
        if(selected==0){
            switch (index) {
                case 0:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_red_small);
                    break;
                case 1:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_yellow_small);
                    break;
                case 2:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_green_small);
                    break;
                case 3:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_blue_small);
                    break;
                case 4:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_gray_small);
                    break;
                case 5:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_dark_pink_small);
                    break;
                case 6:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_orange_small);
                    break;
                case 7:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_light_green_small);
                    break;
                case 8:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_purple_small);
                    break;
                case 9:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_light_gray_small);
                    break;
                case 10:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_light_red_small);
                    break;
                case 11:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_light_yellow_small);
                    break;
                case 12:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_pink_small);
                    break;
                case 13:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_sky_small);
                    break;
                case 14:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_white_small);
                    break;
            }
        }
        else{
            switch (index) {
                case 0:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_red_small_selected);
                    break;
                case 1:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_yellow_small_selected);
                    break;
                case 2:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_green_small_selected);
                    break;
                case 3:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_blue_small_selected);
                    break;
                case 4:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_gray_small_selected);
                    break;
                case 5:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_dark_pink_small_selected);
                    break;
                case 6:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_orange_small_selected);
                    break;
                case 7:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_light_green_small_selected);
                    break;
                case 8:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_purple_small_selected);
                    break;
                case 9:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_light_gray_small_selected);
                    break;
                case 10:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_light_red_small_selected);
                    break;
                case 11:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_light_yellow_small_selected);
                    break;
                case 12:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_pink_small_selected);
                    break;
                case 13:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_sky_small_selected);
                    break;
                case 14:
                    imgCategoryColor.setImageResource(R.drawable.category_btn_white_small_selected);
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no valid
        // adapter position, for example while its item is being removed; the value is passed on as
        // it is.
        clickListener.onItemClick(getAdapterPosition());
    }
}
