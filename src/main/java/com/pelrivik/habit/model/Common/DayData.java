package com.pelrivik.habit.model.Common;

/**
 * One cell of the month grid; state -1 padding, 0 nothing scheduled, 1 all done, 2 partly done,
 * 3 nothing done.
 */
public class DayData {
    public int day_id;
    public String day;
    public int state;
    public boolean is_selected;
    public boolean is_today;
    public int progress;
    public int repeat_num;
}
