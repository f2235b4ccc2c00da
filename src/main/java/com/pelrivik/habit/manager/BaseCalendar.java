/*
 * Builds a 42-cell month grid into data from calendar. Each month method moves calendar to day 1
 * of the target month and rebuilds the list. prevMonthTailOffset and currentMonthMaxDate tell a
 * caller where the month itself starts and ends inside data. data stays empty until
 * initBaseCalendar or another month method runs.
 */
package com.pelrivik.habit.manager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Month grid of 6 Sunday-first weeks: the previous month's tail, the days of the month shown,
 * then the next month's head.
 */
public class BaseCalendar {
    private static final int GRID_SIZE = 6 * 7;

    public Calendar calendar = Calendar.getInstance();
    public ArrayList<Integer> data = new ArrayList<>();
    public int prevMonthTailOffset = 0;
    public int currentMonthMaxDate = 0;

    public void initBaseCalendar() {
        makeMonthDate();
    }

    public void changeToPrevMonth() {
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, -1);
        makeMonthDate();
    }

    public void changeToNextMonth() {
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, 1);
        makeMonthDate();
    }

    public void currentMonth() {
        calendar = Calendar.getInstance();
        makeMonthDate();
    }

    private void makeMonthDate() {
        data.clear();

        calendar.set(Calendar.DATE, 1);
        currentMonthMaxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK is 1 for Sunday, so a month starting on a Wednesday (4) gets 3 leading cells
        // from the previous month.
        prevMonthTailOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        Calendar prevMonth = (Calendar) calendar.clone();
        prevMonth.add(Calendar.MONTH, -1);
        int prevMonthMaxDate = prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Counts down so the tail comes out in order: with an offset of 3 and a 30-day previous
        // month, this adds 28, 29 and 30.
        for (int i = prevMonthTailOffset - 1; i >= 0; i--) {
            data.add(prevMonthMaxDate - i);
        }
        for (int i = 1; i <= currentMonthMaxDate; i++) {
            data.add(i);
        }
        int nextDate = 1;
        while (data.size() < GRID_SIZE) {
            data.add(nextDate++);
        }
    }
}
