/*
 * Binds one EventData to a row of a habit list on a calendar screen and forwards row taps. The
 * constructor looks up the child views once through initView and makes the holder the row's click
 * handler. The adapter then calls setData on each bind, which sets text, visibility,
 * strike-through and colors, and picks the category icon through changeColor. Two display
 * preferences are read on every bind, so a changed setting shows up the next time a row is
 * rebound.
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
import java.util.Date;
import java.util.Locale;

public class CalendarHabitListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Receives the adapter position of a tapped row from onClick.
     */
    public HabitClickListener clickListener;

    ImageView imgCategoryColor;
    TextView textContents;
    TextView textProgress;
    TextView textMemo;
    TextView textTime;
    RelativeLayout layoutHabitList;
    RelativeLayout layoutHabit;
    View viewDivider;

    public CalendarHabitListViewHolder(View itemView, HabitClickListener listener) {
        super(itemView);

        clickListener = listener;
        // The whole row is the click target; no child view gets its own handler here.
        itemView.setOnClickListener(this);

        //initialize
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view) {
        // Views are found once here and kept in fields, so setData can run many times on a
        // recycled holder without searching the layout again.
        imgCategoryColor = view.findViewById(R.id.imgCategoryColor);
        textContents = view.findViewById(R.id.textContents);
        textProgress = view.findViewById(R.id.textProgress);
        textMemo = view.findViewById(R.id.textMemo);
        textTime = view.findViewById(R.id.textTime);
        layoutHabitList = view.findViewById(R.id.layoutHabitList);
        layoutHabit = view.findViewById(R.id.layoutHabit);
        viewDivider = view.findViewById(R.id.viewDivider);
        MApp.getMAppContext().setNormalFontToView(textContents, textMemo);
    }

    public void setBtnClickListener() {
    }


    public void setData(EventData data, int lastPosition, Context mContext) {
        // Each visibility and style below is set in both branches of its check, because a recycled
        // holder still carries the look of the row it showed before.
        textContents.setText(data.eventName);
        if (data.memo != null && data.memo.length() > 0) {
            textMemo.setVisibility(View.VISIBLE);
            textMemo.setText(data.memo);
        } else {
            textMemo.setVisibility(View.GONE);
        }

        // A time is shown only when the string parses with the pattern below; a null, empty or
        // unparsable value hides the view instead of leaving the previous row's text.
        if (data.eventTime != null && data.eventTime.length() > 0) {
            textTime.setVisibility(View.VISIBLE);
            // The stored value holds a date and a 24-hour time, while the row prints only a
            // 12-hour time with a marker; for example, a stored time part of 14:05:00 prints as
            // 02:05 PM in an English default locale.
            SimpleDateFormat formatReceived = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat formatPrint = new SimpleDateFormat("hh:mm aaa", Locale.getDefault());
            try {
                Date date = formatReceived.parse(data.eventTime);
                String timeString = formatPrint.format(date);
                textTime.setText(timeString);
            } catch (ParseException e) {
                e.printStackTrace();
                textTime.setVisibility(View.GONE);
            }
        } else {
            textTime.setVisibility(View.GONE);
        }

        // The counter appears only for habits repeated more than once, e.g. progress 2 with
        // repeatNum 3 shows 2/3; a habit with repeatNum 1 shows no counter.
        if (data.repeatNum > 1) {
            textProgress.setVisibility(View.VISIBLE);
            textProgress.setText(data.progress + "/" + data.repeatNum);
        } else {
            textProgress.setVisibility(View.GONE);
        }

        // A habit counts as done once progress reaches repeatNum, e.g. 3 of 3. Done rows get the
        // selected category icon, gray text and strike-through on both name and memo.
        if (data.progress >= data.repeatNum) {
            changeColor(data.categoryColor, 1);

            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_gray));
            textContents.setPaintFlags(textContents.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textMemo.setPaintFlags(textMemo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textMemo.setTextColor(UtilManager.getColor(mContext, R.color.color_dark_gray));
        } else {
            changeColor(data.categoryColor, 0);

            textContents.setTextColor(UtilManager.getColor(mContext, R.color.color_white));
            // Only strike-through is cleared; the other paint flags stay.
            textContents.setPaintFlags(textContents.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            textMemo.setPaintFlags(textMemo.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            textMemo.setTextColor(UtilManager.getColor(mContext, R.color.color_gray));
        }

        //text size set
        textContents.setTextSize(16);
        textMemo.setTextSize(13);

        // 30 dp is turned into pixels for this screen and truncated by the cast, e.g. 30 × 2.0
        // density gives 60 px and 30 × 1.5 gives 45 px.
        layoutHabit.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mContext.getResources().getDisplayMetrics()));

        if (MApp.getMAppContext().getDataManager().getPrefBoolean("view_divider", false)) {
            viewDivider.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the divider's space, so rows keep the same height with the divider
            // on or off.
            viewDivider.setVisibility(View.INVISIBLE);
        }

        // This runs after the memo visibility above: 0 shows all lines, 1 caps at two, 2 at five,
        // and any other value hides the memo even when it has text. Values 0 to 2 do not re-show a
        // memo that was hidden for being empty.
        int viewSetting = MApp.getMAppContext().getDataManager().getPrefInteger("memo_summary", 0);
        if (viewSetting == 0) {
            textMemo.setMaxLines(Integer.MAX_VALUE);
        } else if (viewSetting == 1) {
            textMemo.setMaxLines(2);
        } else if (viewSetting == 2) {
            textMemo.setMaxLines(5);
        } else {
            textMemo.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a category color index from 0 to 14 to a small icon. checkMode 0 gives the plain icon
     * and any other value the _selected variant, e.g. color 3 with checkMode 1 gives
     * category_btn_blue_small_selected. An index outside 0 to 14 matches no case and leaves
     * whatever image the view already had.
     */
    private void changeColor(int color, int checkMode) {
        if (checkMode == 0) {
            switch (color) {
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
        } else {
            switch (color) {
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
        // The position is read at tap time rather than stored at bind time.
        clickListener.onItemClick(getAdapterPosition());
    }
}
