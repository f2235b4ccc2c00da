/*
 * Shows one habit row. setData writes the event name, an optional memo, a time converted from a
 * full timestamp to hour and minute, a repeat count, a selected category icon and a divider, then
 * applies two user preferences read through MApp's data manager. The constructor looks up the
 * child views once through initView and makes the whole row clickable, so onClick forwards the
 * holder's adapter position and the clicked view to the MainListClickListener. Because
 * RecyclerView reuses holders, setData has to set each view's visibility on every call.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.EventData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HabitTotalListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    // item
    ImageView imgCategoryColor;
    /**
     * These are found once in initView; after that, setData only changes their text, color, line
     * limit and visibility.
     */
    TextView textTime, textContents, textProgress, textMemo;
    RelativeLayout layoutHabitList;
    View viewDivider;

    public MainListClickListener clickListener;

    public HabitTotalListViewHolder(View itemView, MainListClickListener clickListener)
    {
        super(itemView);
        this.clickListener = clickListener;
        // Registering on itemView means a tap anywhere on the row reaches onClick below.
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view)
    {
        imgCategoryColor = (ImageView) view.findViewById(R.id.imgCategoryColor);
        textTime = (TextView) view.findViewById(R.id.textTime);
        textContents = (TextView) view.findViewById(R.id.textContents);
        textProgress = (TextView) view.findViewById(R.id.textProgress);
        textMemo = (TextView) view.findViewById(R.id.textMemo);
        layoutHabitList = (RelativeLayout) view.findViewById(R.id.layoutHabitList);
        viewDivider = view.findViewById(R.id.viewDivider);
        // Fonts are set here rather than in setData, so they are applied once when the holder is
        // created, not on each bind.
        MApp.getMAppContext().setNormalFontToView(textContents, textMemo, textTime, textProgress);
    }

    /**
     * Every branch sets visibility both ways, because recycled holders keep the state of the last
     * row they showed. The lastPosition argument is not read here.
     */
    public void setData(EventData data, int lastPosition, Context mContext)
    {
        textContents.setText(data.eventName);

        //메모
        if(data.memo != null && data.memo.length() > 0)
        {
            textMemo.setVisibility(View.VISIBLE);
            textMemo.setText(data.memo);
        }
        else
        {
            textMemo.setVisibility(View.GONE);
        }

        if(data.eventTime != null && data.eventTime.length() > 0)
        {
            textTime.setVisibility(View.VISIBLE);
            // eventTime has to fit this input pattern. For example, a value whose time part is
            // 14:30:00 prints as 02:30 PM under an English default locale. Both formatters are
            // built anew on every bind.
            SimpleDateFormat formatReceived = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat formatPrint = new SimpleDateFormat("hh:mm aaa", Locale.getDefault());

            try
            {
                Date date = formatReceived.parse(data.eventTime);
                textTime.setText(formatPrint.format(date));
            }
            catch (ParseException e)
            {
                // A value that does not fit the pattern hides the time view instead of leaving
                // text from an earlier row.
                e.printStackTrace();
                textTime.setVisibility(View.GONE);
            }
        }
        else
        {
            textTime.setVisibility(View.GONE);
        }

        // Values of 0 and 1 hide the counter; a value of 3 shows "3" followed by the repeat unit
        // string.
        if(data.repeatNum > 1)
        {
            textProgress.setVisibility(View.VISIBLE);
            textProgress.setText(data.repeatNum + mContext.getString(R.string.habit_add_repeat_num_unit));
        }
        else
        {
            textProgress.setVisibility(View.GONE);
        }

        // Always passes 1, so only the selected icons are used. A categoryColor outside 0 to 14
        // matches no case and keeps whatever image the view already had.
        changeColor(data.categoryColor, 1);
        textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_white));

        // The divider preference defaults to false. INVISIBLE keeps the divider's space in the
        // layout, whereas GONE would remove it.
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("view_divider", false))
        {
            viewDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            viewDivider.setVisibility(View.INVISIBLE);
        }

        // memo_summary sets the memo's line limit: 0, which is also the default when the
        // preference is unset, means no limit, 1 means two lines, 2 means five lines, and any
        // other value hides the memo.
        int viewMemoSummary = MApp.getMAppContext().getDataManager().getPrefInteger("memo_summary", 0);

        if(viewMemoSummary == 0)
        {
            textMemo.setMaxLines(Integer.MAX_VALUE);
        }
        else if(viewMemoSummary == 1)
        {
            textMemo.setMaxLines(2);
        }
        else if(viewMemoSummary == 2)
        {
            textMemo.setMaxLines(5);
        }
        else
        {
            // This runs after the memo block above, so it overrides the VISIBLE set there. Moving
            // it earlier would let a memo show again.
            textMemo.setVisibility(View.GONE);
        }
    }

    /**
     * Maps categoryColor 0 to 14 to one of fifteen drawables. A selected value of 0 picks the
     * plain icon, and any other value picks the _selected variant; for example, (3, 1) sets
     * category_btn_blue_small_selected.
     */
    private void changeColor(int categoryColor, int selected)
    {
        if(selected == 0)
        {
        switch (categoryColor)
        {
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
        else
        {
        switch (categoryColor)
        {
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

    public void setBtnClickListener()
    {

    }

    @Override
    public void onClick(View v)
    {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's position is
        // pending in a layout update, and that value goes to the listener unchanged.
        clickListener.onItemClick(this.getAdapterPosition(), v);
    }

}
