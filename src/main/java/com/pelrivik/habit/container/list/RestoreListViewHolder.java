/*
 * Shows one row of the restore list in the listview_habit layout. setData writes the event name,
 * an optional memo, a progress counter shown as done over total, a selected category icon, and
 * white title text with strike-through and underline removed. initView looks up the child views
 * once, when the holder is built. Unlike HabitTotalListViewHolder, this holder shows no time or
 * divider, sets no memo line limit and reads no preferences.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.graphics.Paint;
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

public class RestoreListViewHolder extends RecyclerView.ViewHolder
{
    // item
    ImageView imgCategoryColor;
    /**
     * These are found once in initView; after that, setData only changes their text, color, paint
     * flags and visibility.
     */
    TextView textContents, textProgress, textMemo;
    RelativeLayout layoutHabitList;

    public MainListClickListener clickListener;

    public RestoreListViewHolder(View itemView, MainListClickListener clickListener)
    {
        super(itemView);
        this.clickListener = clickListener;
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view)
    {
        imgCategoryColor = (ImageView) view.findViewById(R.id.imgCategoryColor);
        textContents = (TextView) view.findViewById(R.id.textContents);
        textProgress = (TextView) view.findViewById(R.id.textProgress);
        textMemo = (TextView) view.findViewById(R.id.textMemo);
        layoutHabitList = (RelativeLayout) view.findViewById(R.id.layoutHabitList);
        // Fonts are applied here, once per holder, rather than on every bind.
        MApp.getMAppContext().setNormalFontToView(textContents, textMemo);
    }

    /**
     * Resets both memo and progress visibility on every bind, because holders are recycled. The
     * lastPosition argument is not read here.
     */
    public void setData(EventData data, int lastPosition, Context mContext)
    {
        // A null eventName shows as empty text, because TextView treats null as an empty string.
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

        // For example, progress 2 and repeatNum 5 show "2/5". A repeatNum of 0 or 1 hides the
        // counter whatever progress holds.
        if(data.repeatNum > 1)
        {
            textProgress.setVisibility(View.VISIBLE);
            textProgress.setText(data.progress + "/" + data.repeatNum);
        }
        else
        {
            textProgress.setVisibility(View.GONE);
        }

        // Always passes 1, so the selected icon variant is used. A categoryColor outside 0 to 14
        // matches no case and keeps the image the recycled view already had.
        changeColor(data.categoryColor, 1);
        // The title color is set on every bind too, so each row shows white text whatever the view
        // showed before.
        textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_white));
        // Clears strike-through or underline that a recycled view may still have from another row;
        // the other paint flags stay.
        textContents.setPaintFlags(textContents.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG));
    }

    /**
     * Maps categoryColor 0 to 14 to one of fifteen drawables. A selected value of 0 picks the
     * plain icon, and any other value picks the _selected variant; for example, (6, 1) sets
     * category_btn_orange_small_selected and (6, 0) sets category_btn_orange_small.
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
}
