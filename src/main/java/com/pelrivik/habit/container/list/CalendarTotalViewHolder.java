/*
 * Shows one day cell of a calendar grid: the day text, plus a background chosen from the day's
 * state, whether it is selected, and a category color. The constructor keeps the text view and
 * makes the whole cell clickable, and setData runs on each bind. The color index comes from the
 * static DataManager.categoryData rather than from the DayData, so all cells bound at one time use
 * the same color. changeColor and changeColorSelected turn that index and a mode into one of
 * fifteen drawable families.
 */
package com.pelrivik.habit.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.DayData;

public class CalendarTotalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Receives the adapter position and the tapped view from onClick.
     */
    public MainListClickListener clickListener;

    /**
     * The only view this holder changes; its visibility, text color and background together encode
     * the day's state.
     */
    TextView textDate;

    public CalendarTotalViewHolder(View itemView, MainListClickListener listener) {
        super(itemView);

        clickListener = listener;
        // The cell view itself is the click target.
        itemView.setOnClickListener(this);

        //initialize
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View view) {
        textDate = view.findViewById(R.id.textDate);
        MApp.getMAppContext().setNormalFontToView(textDate);
    }

    public void setBtnClickListener() {
    }

    public void setData(DayData dayData, Context mContext) {
        // The text is set before the state check, so even a hidden cell holds its day text.
        textDate.setText(dayData.day);

        // State -1 marks a cell with no day to show; GONE also drops the text view from the item's
        // layout.
        if (dayData.state == -1) {
            textDate.setVisibility(View.GONE);
        } else {
            textDate.setVisibility(View.VISIBLE);
            // Visible cells always get white text, and the background depends on state and
            // is_selected below.
            textDate.setTextColor(UtilManager.getColor(mContext, R.color.color_white));

            // State 0 has no background unless it is selected, which uses the today highlight.
            // setBackground(null) clears any drawable left by the day this holder showed before.
            if (dayData.state == 0) {
                if (dayData.is_selected) {
                    textDate.setBackgroundResource(R.drawable.menu_select_btn_today);
                } else
                    textDate.setBackground(null);
            } else if (dayData.state == 1) {
                // States 1 and 2 both use the category color and differ only in mode: state 1
                // passes 1 and state 2 passes 0. For color 3, an unselected state 1 cell gets
                // category_btn_blue_large_selected and a selected state 2 cell gets
                // category_btn_blue_today.
                if (dayData.is_selected) {
                    changeColorSelected(textDate, DataManager.categoryData.category_color, 1);
                } else {
                    changeColor(textDate, DataManager.categoryData.category_color, 1);
                }
            } else if (dayData.state == 2) {
                if (dayData.is_selected) {
                    changeColorSelected(textDate, DataManager.categoryData.category_color, 0);
                } else {
                    changeColor(textDate, DataManager.categoryData.category_color, 0);
                }
            } else if (dayData.state == 3) {
                // State 3 uses the neutral menu buttons, the today version when selected. A state
                // other than -1 to 3 sets no background, so the cell keeps the one from its
                // previous bind.
                if (dayData.is_selected) {
                    textDate.setBackgroundResource(R.drawable.menu_select_btn_today);
                } else {
                    textDate.setBackgroundResource(R.drawable.menu_select_btn);
                }
            }
        }
    }

    /**
     * Backgrounds for unselected days: checkMode 0 gives the _large drawable and any other value
     * the _large_selected one. An index outside 0 to 14 matches no case and leaves the background
     * as it was.
     */
    private void changeColor(View view, int color, int checkMode) {
        if (checkMode == 0) {
            // The mode 0 family, reached for unselected state 2 cells; e.g. index 5 gives
            // category_btn_dark_pink_large.
            switch (color) {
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
        } else {
            // The mode 1 family, reached for unselected state 1 cells; e.g. index 14 gives
            // category_btn_white_large_selected.
            switch (color) {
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

    /**
     * Backgrounds for selected days: checkMode 0 gives the _today drawable and any other value the
     * plain _selected one. setData passes 1 for state 1 and 0 for state 2, and an index outside 0
     * to 14 changes nothing.
     */
    private void changeColorSelected(View view, int color, int checkMode) {
        if (checkMode == 0) {
            // The mode 0 family, reached for selected state 2 cells; e.g. index 9 gives
            // category_btn_light_gray_today.
            switch (color) {
                case 0:
                    view.setBackgroundResource(R.drawable.category_btn_red_today);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.category_btn_yellow_today);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.category_btn_green_today);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.category_btn_blue_today);
                    break;
                case 4:
                    view.setBackgroundResource(R.drawable.category_btn_gray_today);
                    break;
                case 5:
                    view.setBackgroundResource(R.drawable.category_btn_dark_pink_today);
                    break;
                case 6:
                    view.setBackgroundResource(R.drawable.category_btn_orange_today);
                    break;
                case 7:
                    view.setBackgroundResource(R.drawable.category_btn_light_green_today);
                    break;
                case 8:
                    view.setBackgroundResource(R.drawable.category_btn_purple_today);
                    break;
                case 9:
                    view.setBackgroundResource(R.drawable.category_btn_light_gray_today);
                    break;
                case 10:
                    view.setBackgroundResource(R.drawable.category_btn_light_red_today);
                    break;
                case 11:
                    view.setBackgroundResource(R.drawable.category_btn_light_yellow_today);
                    break;
                case 12:
                    view.setBackgroundResource(R.drawable.category_btn_pink_today);
                    break;
                case 13:
                    view.setBackgroundResource(R.drawable.category_btn_sky_today);
                    break;
                case 14:
                    view.setBackgroundResource(R.drawable.category_btn_white_today);
                    break;
            }
        } else {
            // The mode 1 family, reached for selected state 1 cells; e.g. index 13 gives
            // category_btn_sky_selected.
            switch (color) {
                case 0:
                    view.setBackgroundResource(R.drawable.category_btn_red_selected);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.category_btn_yellow_selected);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.category_btn_green_selected);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.category_btn_blue_selected);
                    break;
                case 4:
                    view.setBackgroundResource(R.drawable.category_btn_gray_selected);
                    break;
                case 5:
                    view.setBackgroundResource(R.drawable.category_btn_dark_pink_selected);
                    break;
                case 6:
                    view.setBackgroundResource(R.drawable.category_btn_orange_selected);
                    break;
                case 7:
                    view.setBackgroundResource(R.drawable.category_btn_light_green_selected);
                    break;
                case 8:
                    view.setBackgroundResource(R.drawable.category_btn_purple_selected);
                    break;
                case 9:
                    view.setBackgroundResource(R.drawable.category_btn_light_gray_selected);
                    break;
                case 10:
                    view.setBackgroundResource(R.drawable.category_btn_light_red_selected);
                    break;
                case 11:
                    view.setBackgroundResource(R.drawable.category_btn_light_yellow_selected);
                    break;
                case 12:
                    view.setBackgroundResource(R.drawable.category_btn_pink_selected);
                    break;
                case 13:
                    view.setBackgroundResource(R.drawable.category_btn_sky_selected);
                    break;
                case 14:
                    view.setBackgroundResource(R.drawable.category_btn_white_selected);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the position read at tap time together with the clicked cell view.
        clickListener.onItemClick(getAdapterPosition(), v);
    }
}
