/*
 * Creates a new event or edits an existing one, either a repeating habit or a one-off to-do, and
 * saves the event row and its repeat rows to the app database. onCreate binds the views and wires
 * the listeners. If DataManager.eventData is set, it loads that event and its repeat rows into the
 * activity's fields, then paints the screen from those fields. Click handlers and onActivityResult
 * change shared state: the repeat_*_type and repeat_*_num fields and the underscore-joined strings
 * repeatDay, repeatWeek and repeatMonth. After each change they call setRepeat to redraw. Confirm
 * validates the input, may ask the user to confirm through a popup that runs confirm again, then
 * writes interval rows, a cross product of calendar-pattern rows, or one dated to-do row. Leaving
 * sets RESULT_OK only when is_refresh was raised.
 */
package com.pelrivik.habit.view.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.CategoryData;
import com.pelrivik.habit.view.popup.PopupCategorySelect;
import com.pelrivik.habit.view.popup.PopupNumberPad;
import com.pelrivik.habit.view.popup.PopupSelectMonth;
import com.pelrivik.habit.view.popup.PopupSelection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The form is driven by plain fields rather than view state. Every handler first updates fields
 * and then calls one of the set* painters, so any new control should follow the same pattern to
 * keep the screen and the saved rule in step.
 */
public class HabitAddActivity extends BaseActivity {
    TextView textTitle;
    Button btnBack, btnConfirm;
    Button btnAlarmOnOff, btnRepeatNum, btnDateStart, btnDateEnd, btnTime;
    ImageView imgTypeHabit, imgTypeTodo, imgRepeatWeekly, imgRepeatMonthly, imgCategoryColor;
    RelativeLayout layoutTypeHabit, layoutTypeTodo, layoutSelectCategory, layoutEndDate, layoutRepeat, layoutRepeatWeekly, layoutRepeatMonthly, layoutWeekly, layoutMonthly;
    TextView textTypeHabit, textTypeTodo, textCategoryLabel, textDateLabel, textDateStart, textDateEnd,
            textTime, textAlarmOnOff, textRepeatNum, textRepeatWeeky, textRepeatMonthly,
            textDailyLabel, textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat, textDaySun, textDayRepeat, textDaySpecial,
            textWeeklyLabel, textWeek1, textWeek2, textWeek3, textWeek4, textWeek5, textWeek6, textWeekRepeat,
            textMonthlyLabel, textMonth1, textMonth2, textMonth3, textMonth4, textMonth5, textMonth6, textMonth7,
            textMonth8,textMonth9, textMonth10, textMonth11, textMonth12, textMonthRepeat;
    EditText editTitle;
    TextView textSelectCategory;

    /**
     * Copied from DataManager.categoryData by setCategory. Confirm refuses to save while this is
     * null, and its category_id becomes the event's category when saving.
     */
    CategoryData selectedCategoryData = null;
    /**
     * Event type codes, compared with the eventType stored on the event and passed unchanged to
     * createEvent and updateEvent. Habit is the default for a new event.
     */
    int EVENT_TYPE_HABIT = 0;
    int EVENT_TYPE_TODO = 1;
    int event_type = EVENT_TYPE_HABIT;
    /**
     * 0 or 1, flipped by the alarm button and written to the event as is. setAlarm treats only 1
     * as on.
     */
    int alarm_flag = 0;

    /**
     * These flags only record whether the weekly and monthly sections are expanded. The rule that
     * gets saved comes from the type, num and token fields, so a collapsed section can still carry
     * the defaults.
     */
    boolean isWeekly = false;
    boolean isMonthly = false;

    /**
     * Count taken from the number pad and shown with a unit suffix. In edit mode, a value that
     * differs from the stored repeatNum counts as a repeat change at confirm.
     */
    int repeat_num = 1;

    /**
     * Day axis: 0 is every N days (repeat_day_num), 1 is the weekday names in repeatDay, and 2 is
     * the month days in repeatDay. Week axis: 0 is every N weeks and 1 is the week numbers in
     * repeatWeek. Month axis: 0 is all months and 1 is the months in repeatMonth.
     */
    int repeat_day_type = 0;
    int repeat_week_type = 0;
    int repeat_month_type = 0;

    /**
     * Intervals start at 1. A day or week value above 1 sends confirm down the interval branch.
     * The result handlers reset the other axes whenever one interval goes above 1, so the axes do
     * not mix.
     */
    int repeat_day_num = 1;
    int repeat_week_num = 1;
    int repeat_month_num = 1;

    /**
     * Each token ends in "_", so contains and replace on the token toggle a single choice.
     * repeatDay holds localized weekday names in type 1 and two-digit day numbers in type 2, and
     * the handlers clear it when switching between the two.
     */
    String repeatDay = "";//월_화_수_ ... 또는 01_02_03_ ...
    String repeatWeek = "";//1_2_3_ ...
    String repeatMonth = "";//01_02_3_ ...

    /**
     * setHabitDate guarantees startDate is non-null before any handler runs. A null endDate means
     * no end date, and a null selectedTime means all day; the end-date and time buttons switch
     * between null and a picked value.
     */
    Date startDate, endDate, selectedTime;

    /**
     * is_refresh picks the result code on exit. is_modify marks edit mode. is_changed_repeat
     * records any change to the dates, time, count, type or repeat choices. is_delete_complete is
     * set once the user accepts the change warning; it skips the warning on the second confirm
     * pass and also deletes the event's completion records.
     */
    boolean is_refresh = false;
    boolean is_modify = false;
    boolean is_changed_repeat = false;
    boolean is_delete_complete = false;



    /**
     * Every exit path goes through here: back button, back key and a successful save. The caller
     * therefore sees RESULT_OK after a save or a category pick, and RESULT_CANCELED otherwise.
     */
    public void exitHabitAdd()
    {
        if( is_refresh )
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);

        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initView looks up views, and listeners must be wired
        // before the edit branch below calls layoutTypeTodo.callOnClick.
        setContentView(R.layout.activity_habit_add);

        initView();
        setBtnClickListener();

        // A non-null DataManager.eventData means edit mode. The event's stored values overwrite
        // the defaults here, and the set* calls at the end then paint them.
        if(DataManager.eventData != null)
        {

            is_modify = true;

            textTitle.setText(R.string.habit_edit_title);
            editTitle.setText(DataManager.eventData.eventName);
            event_type = DataManager.eventData.eventType;
            alarm_flag = DataManager.eventData.alarmFlag;
            repeat_num = DataManager.eventData.repeatNum;

            // Stored dates use yyyy-MM-dd and the event time uses a full timestamp. The same
            // patterns are used when saving, so the fields read back in the format they were
            // written.
            SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
            SimpleDateFormat dateTimeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
            try {
                startDate =  dateSdf.parse(DataManager.eventData.startDate);
                if( DataManager.eventData.endDate != null && DataManager.eventData.endDate.length()>0)
                    endDate =  dateSdf.parse(DataManager.eventData.endDate);
                if( DataManager.eventData.eventTime != null && DataManager.eventData.eventTime.length()>0)
                    selectedTime =  dateTimeSdf.parse(DataManager.eventData.eventTime);
            } catch (ParseException e) {
                startDate = new Date();
                endDate = null;
            }


            // Only habits keep their repeat rows in editable form. A to-do's single dated row is
            // rebuilt from startDate at save time, so it is not read back.
            if(event_type == EVENT_TYPE_HABIT) {



                // Each row describes one repeat rule of the event, and columns are read by
                // position. Several rows can belong to one event, so the loop merges them into the
                // token strings without adding duplicates.
                Cursor repeatCursor = MApp.getMAppContext().getDatabase().fetchRepeat(DataManager.eventData.eventID);
                int repeatCount = repeatCursor.getCount();

                for( int i=0; i< repeatCount; i++ ){
                    repeatCursor.moveToNext();
                    String repeatStart = repeatCursor.getString(1);
                    int repeat_interval = repeatCursor.getInt(2);
                    String repeat_month = repeatCursor.getString(4);
                    String repeat_week = repeatCursor.getString(5);
                    String repeat_weekday = repeatCursor.getString(6);
                    String repeat_day = repeatCursor.getString(7);
                    int interval = 0;
                    // Positive intervals that are whole multiples of 7 are week intervals: 14
                    // gives interval 2, and 7 gives interval 1. Other positive intervals, such as
                    // 3, are day intervals. An interval of 0 or less means a calendar-pattern row
                    // matched on month, week, weekday and day.
                    if( repeat_interval > 0 && repeat_interval/7 > 0 && repeat_interval%7 == 0)
                    {
                        //주기 반복
                        repeat_day_type = 1;
                        interval = repeat_interval/7;
                        Calendar cal = Calendar.getInstance();
                        try {
                            // Saving writes one row per weekday, with its start moved onto that
                            // weekday, so the weekday is read back from each row's start date. For
                            // example, two rows starting on a Monday and a Wednesday restore both
                            // weekday buttons.
                            cal.setTime(dateSdf.parse(repeatStart));
                            String weekDayStr = weekdayToString(cal.get(Calendar.DAY_OF_WEEK));
                            if( !repeatDay.contains(weekDayStr))
                                repeatDay += weekDayStr;
                        } catch (ParseException e) {
                            // A row whose start date does not parse is skipped. The cursor has
                            // already moved, so the loop continues with the next row.
                            continue;
                        }


                        //주기
                        repeat_week_num = interval;
                        isWeekly = true;
                        imgRepeatWeekly.setImageResource(R.drawable.todo_input_check);
                        textRepeatWeeky.setTextColor(UtilManager.getColor(HabitAddActivity.this,R.color.color_white));

                        layoutWeekly.setVisibility(View.VISIBLE);


                    }else if( repeat_interval > 0 ){
                        //일자 주기
                        repeat_day_type = 0;
                        repeat_day_num = repeat_interval;
                    }else{

                        //달
                        if( repeat_month.contentEquals("*")){
                            //모든 달
                            repeat_month_type = 0;
                            repeat_month_num = 1;
                        }else{
                            //선택된 달에
                            repeat_month_type = 1;
                            // monthToString gives "01_" or "02_" for January and February and "N_"
                            // for the rest, the same tokens the month buttons add. This keeps the
                            // toggles and setRepeat matching restored choices.
                            String monthStr = monthToString(Integer.parseInt(repeat_month));
                            if( !repeatMonth.contains(monthStr))
                                repeatMonth += monthStr;

                            isMonthly = true;
                            imgRepeatMonthly.setImageResource(R.drawable.todo_input_check);
                            textRepeatMonthly.setTextColor(UtilManager.getColor(HabitAddActivity.this,R.color.color_white));

                            layoutMonthly.setVisibility(View.VISIBLE);
                        }

                        //주
                        if( repeat_week.contentEquals("*")){
                            //매주
                            repeat_week_type = 0;
                            repeat_week_num = 1;
                        }else{
                            repeat_week_type = 1;
                            // Week numbers are stored as their plain digits, so appending "_"
                            // rebuilds the same token the week buttons use, for example "3"
                            // becomes "3_".
                            String weekStr = repeat_week + "_";
                            if( !repeatWeek.contains(weekStr))
                                repeatWeek += weekStr;

                            //매주 반복
                            isWeekly = true;
                            imgRepeatWeekly.setImageResource(R.drawable.todo_input_check);
                            textRepeatWeeky.setTextColor(UtilManager.getColor(HabitAddActivity.this,R.color.color_white));

                            layoutWeekly.setVisibility(View.VISIBLE);

                        }

                        //일
                        if( repeat_weekday.contentEquals("*") && repeat_day.contentEquals("*") ){
                            //매일
                            repeat_day_type = 0;
                            repeat_day_num = 1;
                        }else if( repeat_day.contentEquals("*") ){
                            //요일 설정
                            repeat_day_type = 1;
                            String weekDayStr = weekdayToString(Integer.parseInt(repeat_weekday));
                            if( !repeatDay.contains(weekDayStr))
                                repeatDay += weekDayStr;

                        }else{
                            // 일자 설정
                            repeat_day_type = 2;
                            // dayToString pads 1 to 9 to two digits, for example 5 becomes "05_",
                            // because setRepeat and the month-day popup work with padded tokens.
                            String dayStr = dayToString(Integer.parseInt(repeat_day));
                            if( !repeatDay.contains(dayStr))
                                repeatDay += dayStr;

                        }

                    }

                }

                // The cursor is closed once every row has been merged.
                repeatCursor.close();
            }else{
                event_type = EVENT_TYPE_HABIT;
                layoutTypeTodo.callOnClick();
            }

        }

        // These painters read the fields filled above, so they must run after the edit-mode load.
        // setRepeat runs last because it depends on all the repeat fields.
        setCategory();
        setHabitDate();
        setAlarm();
        setRepeatNum();

        setRepeat();


    }




    /**
     * Looks up every view by id. It must run before any listener or painter touches the fields,
     * since they are null until then.
     */
    private void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        layoutSelectCategory = (RelativeLayout) findViewById(R.id.layoutSelectCategory);
        imgCategoryColor = (ImageView) findViewById(R.id.imgCategoryColor);
        textSelectCategory = (TextView) findViewById(R.id.textSelectCategory);

        btnDateStart = (Button) findViewById(R.id.btnDateStart);
        btnDateEnd = (Button) findViewById(R.id.btnDateEnd);
        btnTime = (Button) findViewById(R.id.btnTime);
        btnAlarmOnOff = (Button) findViewById(R.id.btnAlarmOnOff);
        btnRepeatNum = (Button) findViewById(R.id.btnRepeatNum);

        textTitle = (TextView) findViewById(R.id.textTitle);
        textTypeHabit = (TextView) findViewById(R.id.textTypeHabit);
        textTypeTodo = (TextView) findViewById(R.id.textTypeTodo);
        textCategoryLabel = (TextView) findViewById(R.id.textCategoryLabel);
        textDateLabel = (TextView) findViewById(R.id.textDateLabel);
        textDateStart = (TextView) findViewById(R.id.textDateStart);
        textDateEnd = (TextView) findViewById(R.id.textDateEnd);
        textTime = (TextView) findViewById(R.id.textTime);
        textAlarmOnOff = (TextView) findViewById(R.id.textAlarmOnOff);

        textRepeatNum = (TextView) findViewById(R.id.textRepeatNum);
        textRepeatWeeky = (TextView) findViewById(R.id.textRepeatWeeky);
        textRepeatMonthly = (TextView) findViewById(R.id.textRepeatMonthly);


        imgRepeatWeekly = (ImageView) findViewById(R.id.imgRepeatWeekly);
        imgRepeatMonthly = (ImageView) findViewById(R.id.imgRepeatMonthly);

        layoutRepeatWeekly = (RelativeLayout) findViewById(R.id.layoutRepeatWeekly);
        layoutRepeatMonthly = (RelativeLayout) findViewById(R.id.layoutRepeatMonthly);

        imgTypeHabit = (ImageView) findViewById(R.id.imgTypeHabit);
        imgTypeTodo = (ImageView) findViewById(R.id.imgTypeTodo);
        layoutTypeHabit = (RelativeLayout) findViewById(R.id.layoutTypeHabit);
        layoutTypeTodo = (RelativeLayout) findViewById(R.id.layoutTypeTodo);

        layoutEndDate = (RelativeLayout) findViewById(R.id.layoutEndDate);
        layoutRepeat = (RelativeLayout) findViewById(R.id.layoutRepeat);

        layoutWeekly = (RelativeLayout) findViewById(R.id.layoutWeekly);
        layoutMonthly = (RelativeLayout) findViewById(R.id.layoutMonthly);



        editTitle = (EditText) findViewById(R.id.editTitle);


        textDailyLabel = (TextView) findViewById(R.id.textDailyLabel);
        textDayMon = (TextView) findViewById(R.id.textDayMon);
        textDayTue = (TextView) findViewById(R.id.textDayTue);
        textDayWed = (TextView) findViewById(R.id.textDayWed);
        textDayThi = (TextView) findViewById(R.id.textDayThi);
        textDayFri = (TextView) findViewById(R.id.textDayFri);
        textDaySat = (TextView) findViewById(R.id.textDaySat);
        textDaySun = (TextView) findViewById(R.id.textDaySun);
        textDaySat = (TextView) findViewById(R.id.textDaySat);
        textDayRepeat = (TextView) findViewById(R.id.textDayRepeat);
        textDaySpecial = (TextView) findViewById(R.id.textDaySpecial);
        textWeeklyLabel = (TextView) findViewById(R.id.textWeeklyLabel);
        textWeek1 = (TextView) findViewById(R.id.textWeek1);
        textWeek2 = (TextView) findViewById(R.id.textWeek2);
        textWeek3 = (TextView) findViewById(R.id.textWeek3);
        textWeek4 = (TextView) findViewById(R.id.textWeek4);
        textWeek5 = (TextView) findViewById(R.id.textWeek5);
        textWeek6 = (TextView) findViewById(R.id.textWeek6);
        textWeekRepeat = (TextView) findViewById(R.id.textWeekRepeat);
        textMonthlyLabel = (TextView) findViewById(R.id.textMonthlyLabel);
        textMonth1 = (TextView) findViewById(R.id.textMonth1);
        textMonth2 = (TextView) findViewById(R.id.textMonth2);
        textMonth3 = (TextView) findViewById(R.id.textMonth3);
        textMonth4 = (TextView) findViewById(R.id.textMonth4);
        textMonth5 = (TextView) findViewById(R.id.textMonth5);
        textMonth6 = (TextView) findViewById(R.id.textMonth6);
        textMonth7 = (TextView) findViewById(R.id.textMonth7);
        textMonth8 = (TextView) findViewById(R.id.textMonth8);
        textMonth9 = (TextView) findViewById(R.id.textMonth9);
        textMonth10 = (TextView) findViewById(R.id.textMonth10);
        textMonth11 = (TextView) findViewById(R.id.textMonth11);
        textMonth12 = (TextView) findViewById(R.id.textMonth12);
        textMonthRepeat = (TextView) findViewById(R.id.textMonthRepeat);




        // Applies the app's normal font to every text-bearing view in one call. A view added to
        // the layout needs adding here to share the font.
        MApp.getMAppContext().setNormalFontToView(editTitle, textTitle, textTypeHabit, textTypeTodo, textCategoryLabel, textDateLabel, textDateStart, textDateEnd,
                 textTime, textAlarmOnOff, textRepeatNum, textRepeatWeeky, textRepeatMonthly , textSelectCategory, btnDateStart , btnDateEnd, btnTime, btnAlarmOnOff, btnRepeatNum,
                textDailyLabel, textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat, textDaySun, textDayRepeat, textDaySpecial,
                textWeeklyLabel, textWeek1, textWeek2, textWeek3, textWeek4, textWeek5, textWeek6, textWeekRepeat,
                textMonthlyLabel, textMonth1, textMonth2, textMonth3, textMonth4, textMonth5, textMonth6, textMonth7,
                textMonth8,textMonth9, textMonth10, textMonth11, textMonth12, textMonthRepeat);


    }

    /**
     * Wires every control. Most handlers change the shared repeat fields and then call setRepeat.
     * Popups report back through onActivityResult using the request code passed here.
     */
    private void setBtnClickListener() {


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitHabitAdd();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order and stop at the first failure: empty title, no category,
                // then an end date that UtilManager.getDiffDate places before the start. Only
                // after all three pass does saving begin.
                if( editTitle.getText().toString().length() < 1 ){
                    Toast.makeText(HabitAddActivity.this, HabitAddActivity.this.getString(R.string.habit_add_text_guide), Toast.LENGTH_SHORT ).show();
                }else if(  selectedCategoryData == null ){
                    Toast.makeText(HabitAddActivity.this, HabitAddActivity.this.getString(R.string.habit_add_category_select_guide), Toast.LENGTH_SHORT ).show();
                }else if(  endDate != null && UtilManager.getDiffDate( startDate, endDate) < 0 ){
                    Toast.makeText(HabitAddActivity.this, HabitAddActivity.this.getString(R.string.habit_add_date_warning), Toast.LENGTH_SHORT ).show();
                }else{

                        // Changing the count or the type of an existing event counts as a repeat
                        // change, in addition to the flags raised by the date, time and repeat
                        // handlers.
                        if( DataManager.eventData != null && (DataManager.eventData.repeatNum != repeat_num || DataManager.eventData.eventType != event_type))
                            is_changed_repeat = true;

                    // An edit that changes the repeat opens a yes/no popup instead of saving. On
                    // yes, onActivityResult sets is_delete_complete and clicks confirm again, and
                    // this branch is then skipped. On no, nothing is saved and the screen stays
                    // open.
                    if( is_modify && is_changed_repeat && !is_delete_complete)
                    {

                        String title =  getString(R.string.habit_add_modified);
                        String message =  getString(R.string.habit_add_modified_warning);
                        HabitAddActivity.this.moveToPopupActivity(title, message, HabitAddActivity.this.getString(R.string.yes),
                                HabitAddActivity.this.getString(R.string.no), Definition.REQ_POPUP_HABIT_MODIFIED);

                    }else
                    {

                        // Raised before writing so exitHabitAdd reports RESULT_OK.
                        is_refresh = true;

                        /*
                        * --------------------------------------------
                        * 우선 설정 정보를 가지고 이벤트 테이블에 생성
                        * */
                        String eventName = editTitle.getText().toString();
                        int categoryID = selectedCategoryData.category_id;


                        // A to-do has no end date, even if one was picked before switching the
                        // type.
                        if( event_type == EVENT_TYPE_TODO )
                            endDate = null;

                        // sdf gives full timestamps for the creation time and the event time,
                        // while sdfDate gives the day-only strings used for the start, the end and
                        // each repeat row's start.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
                        String createTime = sdf.format(new Date());

                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                        String startEditDate = sdfDate.format(startDate);
                        String endEditDate = null;
                        if( endDate != null)
                            endEditDate = sdfDate.format(endDate);

                        // An empty string is stored for an all-day event instead of a time.
                        String eventTime = "";
                        if( selectedTime != null )
                            eventTime = sdf.format(selectedTime);




                        //부모 이벤트 id
                        int parentID = 0;
                        // The next order value is fetched on every save, but only createEvent uses
                        // it; an edited event keeps its existing row.
                        int orderID = MApp.getMAppContext().getDatabase().getNextEventOrder();

                        UtilManager.ELog("HabitAddActivity", "EventOrder:" + orderID);


                        // Edit mode updates the existing row in place, storing an empty string
                        // rather than null for no end date. It then deletes every repeat row so
                        // that the rows written below fully replace the old rule. Completion
                        // records are dropped only after the user accepted the warning.
                        if( is_modify ) {
                            parentID = DataManager.eventData.eventID;
                            MApp.getMAppContext().getDatabase().updateEvent(parentID, categoryID, eventName, event_type, startEditDate, endEditDate != null ? endEditDate : "", eventTime, null, alarm_flag, repeat_num, -1, null, null, -1);
                            MApp.getMAppContext().getDatabase().deleteRepeatCompletely(parentID);
                            if( is_delete_complete )
                                MApp.getMAppContext().getDatabase().deleteCompleteCompletely(parentID);

                        }
                        else
                            parentID = (int)MApp.getMAppContext().getDatabase().createEvent(categoryID, eventName, event_type, startEditDate, endEditDate, eventTime, null, alarm_flag, repeat_num, orderID, createTime);

                        /*
                        * 반복 타입에 따라 분기처리
                        * */
                        if( event_type == EVENT_TYPE_HABIT ){
                            // Calendar-pattern rows all start on startDate. The weekly branch
                            // below moves this start for each weekday.
                            Date repeatStart = startDate;
                            // Interval branch, taken when the day axis is "every N days" with N
                            // above 1, or the week axis is "every N weeks" with N above 1. For
                            // example, every 3 days writes a single row with interval 3. Every 2
                            // weeks on Monday and Wednesday writes two rows, each with interval
                            // 14.
                            if( (repeat_day_type == 0 && repeat_day_num  > 1) || (repeat_week_type == 0 && repeat_week_num > 1)  )
                            {
                                //일자 or 주기 반복




                                if( repeat_day_num > 1 ){
                                    //일자 주기
                                    UtilManager.ELog("HabitAddActivity", "RepeatStart:" + sdfDate.format(startDate) + ", RepeatInterval:" + repeat_day_num);
                                    MApp.getMAppContext().getDatabase().createRepeat(parentID, sdfDate.format(repeatStart), repeat_day_num, null, null, null, null, null);
                                }else{
                                    //주기
                                    if( repeat_day_type == 0 )
                                        repeatDay = getString(R.string.home_date_mon) + "_" + getString(R.string.home_date_tue) + "_" + getString(R.string.home_date_wed) + "_" +
                                                getString(R.string.home_date_thi) + "_" + getString(R.string.home_date_fri) + "_" + getString(R.string.home_date_sat) + "_" +getString(R.string.home_date_sun) + "_";

                                    // Calendar numbers weekdays from Sunday as 1 to Saturday as 7.
                                    // For a Thursday start (5) and a Monday target (2), the gap is
                                    // -3, which becomes 4, so that rule starts four days later on
                                    // the next Monday. A target on the start's own weekday has gap
                                    // 0.
                                    int startWeekday = getWeekdayFromDate(startDate);

                                    // String.split drops the trailing empty piece left by the
                                    // final "_", so "Mon_Wed_"-style strings yield only the names.
                                    // The replace on each piece removes nothing after the split.
                                    String[] weekArray = repeatDay.split("_");
                                    if( weekArray.length > 0 ){
                                        for( String weekStr: weekArray ){
                                            weekStr = weekStr.replace("_", "");
                                            int targetWeek = weekdayToInt(weekStr);
                                            int gap = targetWeek - startWeekday;

                                            if( gap < 0 )
                                                gap = 7 + gap;

                                            repeatStart = getDateFromNum(startDate, gap);

                                            UtilManager.ELog("HabitAddActivity", "repeatStart:" + sdfDate.format(repeatStart) + ", repeatInterval:" + (7*repeat_week_num));

                                            // The interval is stored in days, for example 2 weeks
                                            // becomes 14. onCreate divides by 7 to recover the
                                            // week count when the event is edited.
                                            MApp.getMAppContext().getDatabase().createRepeat(parentID, sdfDate.format(repeatStart), 7*repeat_week_num, null, null, null, null, null);

                                        }

                                    }




                                }


                            }else{

                                // Pattern branch: each axis becomes a list of values, using "*" as
                                // the wildcard, and the nested loops below write one row for every
                                // combination.
                                List<String> repeatMonthData = new ArrayList<String>();
                                List<String> repeatWeekData = new ArrayList<String>();
                                List<String> repeatWeekdayData = new ArrayList<String>();
                                List<String> repeatDayData = new ArrayList<String>();


                                //0 - 모든 달, 1- 선택한 달
                                if( repeat_month_type == 0 ) {
                                    repeatMonthData.add("*");
                                }else{

                                    // Month tokens become plain numbers through monthToInt, so
                                    // "01_03_" becomes 1 and 3, the form that onCreate parses back
                                    // with Integer.parseInt.
                                    String[] monthArray = repeatMonth.split("_");
                                    if( monthArray.length > 0 ){
                                        for( String monthStr: monthArray ){
                                            monthStr= monthStr.replace("_", "");
                                            repeatMonthData.add(String.valueOf(monthToInt(monthStr)));
                                        }
                                    }else{
                                        repeatMonthData.add("*");
                                    }

                                }

                                //0- 매주, 1- 주차 반복 설정
                                if( repeat_week_type == 0 ) {
                                    repeatWeekData.add("*");
                                }else{
                                    // Week tokens are kept as digit strings, so "2_4_" gives "2"
                                    // and "4".
                                    String[] weekArray = repeatWeek.split("_");
                                    if( weekArray.length > 0 ){
                                        for( String weekStr: weekArray ){
                                            weekStr = weekStr.replace("_", "");
                                            repeatWeekData.add(weekStr);
                                        }
                                    }else{
                                        repeatWeekData.add("*");
                                    }


                                }


                                // 0- 매일, 1- 요일만 선택
                                // 2- 특정일자 선택
                                if( repeat_day_type == 0 )
                                {
                                    repeatWeekdayData.add("*");
                                    repeatDayData.add("*");
                                }
                                else if( repeat_day_type == 1 )
                                {
                                    repeatDayData.add("*");

                                    String[] dayArray = repeatDay.split("_");
                                    if( dayArray.length > 0 ){
                                        for( String dayStr: dayArray ){
                                            dayStr = dayStr.replace("_", "");
                                            // Each localized name becomes its Calendar constant as
                                            // text; for example, the Monday name becomes "2".
                                            repeatWeekdayData.add(String.valueOf(weekdayToInt(dayStr)));
                                        }
                                    }else{
                                        repeatWeekdayData.add("*");
                                    }
                                }
                                else if( repeat_day_type == 2 )
                                {
                                    repeatWeekdayData.add("*");

                                    String[] dayArray = repeatDay.split("_");
                                    if( dayArray.length > 0 ){
                                        for( String dayStr: dayArray ){
                                            dayStr = dayStr.replace("_", "");
                                            // Padded day tokens become plain numbers, so "05"
                                            // becomes 5 and "15" becomes 15.
                                            repeatDayData.add(String.valueOf(dayToInt(dayStr)));
                                        }
                                    }else{
                                        repeatDayData.add("*");
                                    }
                                }

                                UtilManager.ELog("HabitAddActivity", "MonthData:" + repeatMonthData.size() + ", WeekData:" + repeatWeekData.size() + ",WeekdayData:" + repeatWeekdayData.size() +",DayData:" + repeatDayData.size());

                                 // Cross product of the four lists, each row with interval 0 and
                                 // year "*". For example, months {3, 6}, weeks {*}, weekdays {2,
                                 // 4} and days {*} give four rows, one for each month and weekday
                                 // pair.
                                 for(String monthData : repeatMonthData)
                                   for(String weekData : repeatWeekData)
                                     for(String weekdayData : repeatWeekdayData)
                                      for(String dayData : repeatDayData){
                                         UtilManager.ELog("HabitAddActivity", "RepeatStart:" + sdfDate.format(repeatStart) + "MonthData:" + monthData + ", WeekData:" + weekData + ",WeekdayData:" + weekdayData +",DayData:" + dayData);
                                         MApp.getMAppContext().getDatabase().createRepeat(parentID, sdfDate.format(repeatStart), 0, "*" ,monthData, weekData, weekdayData, dayData );
                                        }

                            }

                        }
                        /*
                        * 할 일 반복 등록
                        * */
                        else{

                            // A to-do gets one row pinned to every calendar field of startDate.
                            // Calendar.MONTH counts from 0, hence the +1. WEEK_OF_MONTH and
                            // DAY_OF_WEEK come from the default locale's calendar.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(startDate);
                            UtilManager.ELog("HabitAddActivity", "RepeatStart:" + sdfDate.format(startDate));
                            MApp.getMAppContext().getDatabase().createRepeat(parentID, sdfDate.format(startDate), 0,
                                    String.valueOf(cal.get(Calendar.YEAR)), String.valueOf(cal.get(Calendar.MONTH)+1),
                                    String.valueOf(cal.get(Calendar.WEEK_OF_MONTH)), String.valueOf(cal.get(Calendar.DAY_OF_WEEK)), String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

                        }








                        //사용자가 선택한 카테고리와다를때 카테고리 변경
                        int prevCategoryId = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
                        if( categoryID != prevCategoryId && prevCategoryId != 0 )
                            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", categoryID);



                        exitHabitAdd();
                    }
                }

            }
        });

        // The category popup's OK result makes onActivityResult raise is_refresh and call
        // setCategory, which re-reads DataManager.categoryData.
        layoutSelectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HabitAddActivity.this.moveToActivityForResult(PopupCategorySelect.class, Definition.REQ_POPUP_CATEGORY_SELECT);
            }
        });

        layoutTypeHabit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The early return makes repeat clicks do nothing. onCreate relies on the matching
                // check in the to-do handler when it switches an edited to-do's screen.
                if( event_type == EVENT_TYPE_HABIT )
                    return;

                event_type = EVENT_TYPE_HABIT;

                imgTypeHabit.setImageResource(R.drawable.todo_input_check);
                imgTypeTodo.setImageResource(R.drawable.todo_input_uncheck);
                // The date label and the visible sections follow the type. Habits show the end
                // date and repeat sections, and to-dos hide them. The saved repeat rows depend
                // only on event_type, not on what is visible.
                textDateStart.setText(R.string.habit_add_startdate);

                layoutEndDate.setVisibility(View.VISIBLE);
                layoutRepeat.setVisibility(View.VISIBLE);

                textTypeHabit.setTextColor(UtilManager.getColor(HabitAddActivity.this,R.color.color_white));
                textTypeTodo.setTextColor(UtilManager.getColor(HabitAddActivity.this,R.color.color_black_text));
            }
        });

        layoutTypeTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( event_type == EVENT_TYPE_TODO )
                    return;

                event_type = EVENT_TYPE_TODO;

                imgTypeHabit.setImageResource(R.drawable.todo_input_uncheck);
                imgTypeTodo.setImageResource(R.drawable.todo_input_check);
                textDateStart.setText(R.string.habit_add_eventdate);

                layoutEndDate.setVisibility(View.GONE);
                layoutRepeat.setVisibility(View.GONE);

                textTypeHabit.setTextColor(UtilManager.getColor(HabitAddActivity.this,R.color.color_black_text));
                textTypeTodo.setTextColor(UtilManager.getColor(HabitAddActivity.this,R.color.color_white));

            }
        });

        btnDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sets startDate to the picked day at hour and minute zero. The seconds and
                // milliseconds of a fresh Calendar keep the current clock's values.
                DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dpView, int selectedYear, int selectedMonth, int selectedDay) {
                        // 사용자가 입력한 값을 가져온뒤
                        // 텍스트뷰에 출력.

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(startDate);
                        cal = Calendar.getInstance();
                        cal.set(selectedYear, selectedMonth, selectedDay, 0, 0);
                        startDate = cal.getTime();

                        SimpleDateFormat sdf = null;

                        //텍스트뷰의 날짜 출력 부분 수정
                        Locale loc = getApplicationContext().getResources().getConfiguration().locale;
                        // The display format depends on the language of the app resources' locale:
                        // one pattern for English, one for Korean, and a day-first pattern for all
                        // other languages.
                        if( loc.getLanguage().contentEquals("en") )
                            sdf = new SimpleDateFormat("MMM d, yyyy", java.util.Locale.getDefault());
                        else if( loc.getLanguage().contentEquals("ko"))
                            sdf = new SimpleDateFormat("yyyy년 M월 d일", java.util.Locale.getDefault());
                        else
                            sdf = new SimpleDateFormat("d MMM, yyyy", java.util.Locale.getDefault());

                        btnDateStart.setText(sdf.format(startDate));

                        // A new start date moves where repeat rows begin, so it counts as a repeat
                        // change for the edit warning.
                        is_changed_repeat = true;


                    }
                };
                // The picker opens on the current start date. DatePickerDialog's month argument
                // counts from 0, hence the -1.
                DatePickerDialog datePickerDialog = new DatePickerDialog(HabitAddActivity.this, DatePickerDialog.THEME_HOLO_DARK, datePickerListener, UtilManager.getYear(startDate), UtilManager.getMonth(startDate)-1, UtilManager.getDay(startDate));
                datePickerDialog.show();

            }
        });


        btnDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The end-date button toggles. A set end date is cleared at once, and otherwise a
                // picker opens.
                if( endDate != null )
                {
                    endDate = null;
                    btnDateEnd.setText(R.string.habit_add_enddate_no);
                }
                else
                {
                    // The picker opens on the start date; the end date is set only when a date is
                    // picked, so a cancelled picker leaves "No end date".
                    DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                        // The end date is built the same way as the start date, at hour and minute
                        // zero. Confirm then rejects it if getDiffDate places it before the start.
                        public void onDateSet(DatePicker dpView, int selectedYear, int selectedMonth, int selectedDay) {
                            // 사용자가 입력한 값을 가져온뒤
                            // 텍스트뷰에 출력.

                            Calendar cal = Calendar.getInstance();
                            cal.set(selectedYear, selectedMonth, selectedDay, 0, 0);
                            endDate = cal.getTime();

                            SimpleDateFormat sdf = null;

                            //텍스트뷰의 날짜 출력 부분 수정
                            Locale loc = getApplicationContext().getResources().getConfiguration().locale;
                            if( loc.getLanguage().contentEquals("en") )
                                sdf = new SimpleDateFormat("MMM d, yyyy", java.util.Locale.getDefault());
                            else if( loc.getLanguage().contentEquals("ko"))
                                sdf = new SimpleDateFormat("yyyy년 M월 d일", java.util.Locale.getDefault());
                            else
                                sdf = new SimpleDateFormat("d MMM, yyyy", java.util.Locale.getDefault());

                            btnDateEnd.setText(sdf.format(endDate));

                            is_changed_repeat = true;


                        }
                    };
                    DatePickerDialog datePickerDialog = new DatePickerDialog(HabitAddActivity.this, DatePickerDialog.THEME_HOLO_DARK, datePickerListener, UtilManager.getYear(startDate), UtilManager.getMonth(startDate)-1, UtilManager.getDay(startDate));
                    datePickerDialog.show();


                }

            }
        });

        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The time button toggles. A set time is cleared back to all day, and otherwise a
                // picker opens.
                if( selectedTime != null )
                {
                    selectedTime = null;
                    btnTime.setText(R.string.habit_add_time_allday);
                }
                else
                {
                    // The picker opens on the start date's time; the time is set only when one is
                    // picked, so a cancelled picker leaves "All day".

                    // 시간 설정 대화상자 내의 시간 선택시의 이벤트 처리
                    TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(startDate);

                            Calendar calNew = Calendar.getInstance();
                            // This keeps the year, month and day of the start date and sets
                            // only the hour and minute picked.
                            calNew.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), hourOfDay, minute);
                            selectedTime = calNew.getTime();

                            SimpleDateFormat sdf = null;

                            //텍스트뷰의 시간 출력 부분 수정
                            sdf = new SimpleDateFormat("H:mm", java.util.Locale.getDefault());

                            btnTime.setText(sdf.format(selectedTime));

                            is_changed_repeat = true;


                        }
                    };
                    // A 24-hour picker that starts from the hour and minute held in startDate.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(HabitAddActivity.this, DatePickerDialog.THEME_HOLO_DARK, timePickerListener, UtilManager.getHour(startDate), UtilManager.getMin(startDate), true);
                    timePickerDialog.show();
                }

            }
        });

        btnAlarmOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips between 0 and 1 and updates the label. The new value is saved only when
                // confirm runs.
                if( alarm_flag == 0 ){
                    alarm_flag = 1;
                    btnAlarmOnOff.setText(R.string.habit_add_alarm_On);
                }else{
                    alarm_flag = 0;
                    btnAlarmOnOff.setText(R.string.habit_add_alarm_Off);
                }

            }
        });

        btnRepeatNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Its result arrives as REQ_POPUP_NUMBERPAD and replaces repeat_num.
                HabitAddActivity.this.moveToActivityForResult(PopupNumberPad.class, Definition.REQ_POPUP_NUMBERPAD);
            }
        });

        layoutRepeatWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the section only shows it. Closing it resets the week axis to every week
                // with no picked numbers, so a hidden section never holds a rule that would still
                // be saved.
                isWeekly = !isWeekly;

                if( isWeekly ) {
                    imgRepeatWeekly.setImageResource(R.drawable.todo_input_check);
                    textRepeatWeeky.setTextColor(UtilManager.getColor(HabitAddActivity.this,R.color.color_white));
                    layoutWeekly.setVisibility(View.VISIBLE);
                }
                else {
                    // Dropping chosen weeks or an interval changes the rule.
                    if( repeat_week_type == 1 || repeat_week_num != 1 )
                        is_changed_repeat = true;

                    repeat_week_type = 0;
                    repeat_week_num = 1;
                    repeatWeek = "";
                    // Repainted before the section is hidden, so the labels already show the
                    // defaults if it is opened again.
                    setRepeat();


                    imgRepeatWeekly.setImageResource(R.drawable.todo_input_uncheck);
                    textRepeatWeeky.setTextColor(UtilManager.getColor(HabitAddActivity.this,R.color.color_black_text));
                    layoutWeekly.setVisibility(View.GONE);
                }
            }
        });

        layoutRepeatMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isMonthly = !isMonthly;

                if( isMonthly ) {
                    imgRepeatMonthly.setImageResource(R.drawable.todo_input_check);
                    textRepeatMonthly.setTextColor(UtilManager.getColor(HabitAddActivity.this,R.color.color_white));
                    layoutMonthly.setVisibility(View.VISIBLE);
                }
                else {
                    // Same reset for the month axis when the section closes: all months, count 1
                    // and no picked months. A change is flagged only if something non-default was
                    // dropped.
                    if( repeat_month_type == 1 || repeat_month_num != 1 )
                        is_changed_repeat = true;
                    repeat_month_type = 0;
                    repeat_month_num = 1;
                    repeatMonth = "";
                    setRepeat();


                    imgRepeatMonthly.setImageResource(R.drawable.todo_input_uncheck);
                    textRepeatMonthly.setTextColor(UtilManager.getColor(HabitAddActivity.this,R.color.color_black_text));
                    layoutMonthly.setVisibility(View.GONE);
                }
            }
        });

        // If weekdays or month days are picked, a tap only clears them back to every day.
        // Otherwise it opens the number pad for an N-day interval. Either way the count drops to 1
        // until the pad reports back, for example 3 for every 3 days.
        textDayRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( repeat_day_type == 1 || repeat_day_type == 2 ) {
                    repeatDay = "";
                    is_changed_repeat = true;
                } else
                    HabitAddActivity.this.moveToActivityForResult(PopupNumberPad.class, Definition.REQ_POPUP_NUMBERPAD_DAILY);


                repeat_day_type = 0;
                repeat_day_num = 1;

                setRepeat();

            }
        });



        textDaySpecial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The month-day popup returns its token string as PopupMonthResult, which
                // onActivityResult stores in repeatDay in day-of-month mode.
                HabitAddActivity.this.moveToActivityForResult(PopupSelectMonth.class, Definition.REQ_POPUP_SELECT_DAY);


            }
        });

        // Weekday toggle. Month-day tokens are dropped first because repeatDay holds one kind at a
        // time. The localized name plus "_" is then added or removed, and removing the last pick
        // returns the day axis to every day.
        textDayMon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                if( repeat_day_type == 2 )
                    repeatDay = "";


                repeat_day_type = 1;

                String monStr = getString(R.string.home_date_mon) + "_";

                if( repeatDay.contains(monStr))
                    repeatDay = repeatDay.replace(monStr, "");
                else
                    repeatDay += monStr;

                if( repeatDay.length() == 0 )
                    repeat_day_type = 0;

                setRepeat();

            }
        });

        // Same toggle for Tuesday. For example, with Monday already picked, repeatDay becomes
        // Monday's token followed by Tuesday's, and a second tap removes only Tuesday's token.
        textDayTue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                if( repeat_day_type == 2 )
                    repeatDay = "";


                repeat_day_type = 1;

                String tueStr = getString(R.string.home_date_tue) + "_";

                if( repeatDay.contains(tueStr))
                    repeatDay = repeatDay.replace(tueStr, "");
                else
                    repeatDay += tueStr;

                if( repeatDay.length() == 0 )
                    repeat_day_type = 0;

                setRepeat();

            }
        });

        // Same toggle for Wednesday; any tap counts as a repeat change even if it is undone later.
        textDayWed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                if( repeat_day_type == 2 )
                    repeatDay = "";


                repeat_day_type = 1;

                String wedStr = getString(R.string.home_date_wed) + "_";

                if( repeatDay.contains(wedStr))
                    repeatDay = repeatDay.replace(wedStr, "");
                else
                    repeatDay += wedStr;

                if( repeatDay.length() == 0 )
                    repeat_day_type = 0;

                setRepeat();

            }
        });

        // Same toggle for Thursday. The name used is the one that weekdayToInt maps to
        // Calendar.THURSDAY when saving.
        textDayThi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                if( repeat_day_type == 2 )
                    repeatDay = "";


                repeat_day_type = 1;

                String thiStr = getString(R.string.home_date_thi) + "_";

                if( repeatDay.contains(thiStr))
                    repeatDay = repeatDay.replace(thiStr, "");
                else
                    repeatDay += thiStr;

                if( repeatDay.length() == 0 )
                    repeat_day_type = 0;

                setRepeat();

            }
        });

        // Same toggle for Friday; picks accumulate in tap order, but setRepeat lists them Monday
        // to Sunday.
        textDayFri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                if( repeat_day_type == 2 )
                    repeatDay = "";


                repeat_day_type = 1;

                String friStr = getString(R.string.home_date_fri) + "_";

                if( repeatDay.contains(friStr))
                    repeatDay = repeatDay.replace(friStr, "");
                else
                    repeatDay += friStr;

                if( repeatDay.length() == 0 )
                    repeat_day_type = 0;

                setRepeat();

            }
        });

        // Same toggle for Saturday; coming from month-day mode, this first tap clears the day
        // numbers and leaves Saturday as the only pick.
        textDaySat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                if( repeat_day_type == 2 )
                    repeatDay = "";


                repeat_day_type = 1;

                String satStr = getString(R.string.home_date_sat) + "_";

                if( repeatDay.contains(satStr))
                    repeatDay = repeatDay.replace(satStr, "");
                else
                    repeatDay += satStr;

                if( repeatDay.length() == 0 )
                    repeat_day_type = 0;

                setRepeat();

            }
        });

        // Same toggle for Sunday; removing it when it is the only pick empties repeatDay and sets
        // the day axis back to type 0.
        textDaySun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                if( repeat_day_type == 2 )
                    repeatDay = "";


                repeat_day_type = 1;

                String sunStr = getString(R.string.home_date_sun) + "_";

                if( repeatDay.contains(sunStr))
                    repeatDay = repeatDay.replace(sunStr, "");
                else
                    repeatDay += sunStr;

                if( repeatDay.length() == 0 )
                    repeat_day_type = 0;

                setRepeat();

            }
        });

        textWeekRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirrors the day-repeat control for weeks: picked week numbers are cleared first,
                // and otherwise the number pad opens for an every-N-weeks interval.
                if( repeat_week_type == 1 ) {
                    repeatWeek = "";
                    is_changed_repeat = true;
                } else
                    HabitAddActivity.this.moveToActivityForResult(PopupNumberPad.class, Definition.REQ_POPUP_NUMBERPAD_WEEKLY);

                repeat_week_type = 0;
                repeat_week_num = 1;

                setRepeat();

            }
        });

        // Week-number toggle. Adding a week sets an N-day interval back to 1 and clears month-day
        // picks through initDayType0, so the week numbers combine only with every day or weekday
        // picks. Removing the last week returns the axis to every week.
        textWeek1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_week_type = 1;

                String weekStr = "1_";

                if( repeatWeek.contains(weekStr))
                    repeatWeek = repeatWeek.replace(weekStr, "");
                else
                {
                    repeatWeek += weekStr;
                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;
                    else if( repeat_day_type == 2 )
                        initDayType0();
                }
                if( repeatWeek.length() == 0 )
                    repeat_week_type = 0;

                setRepeat();

            }
        });

        // Same toggle for week 2. For example, with "1_" held, a tap gives "1_2_", and a second
        // tap gives "1_" again.
        textWeek2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_week_type = 1;

                String weekStr = "2_";

                if( repeatWeek.contains(weekStr))
                    repeatWeek = repeatWeek.replace(weekStr, "");
                else {
                    repeatWeek += weekStr;

                    if (repeat_day_type == 0)
                        repeat_day_num = 1;
                    else if (repeat_day_type == 2)
                        initDayType0();

                }
                if( repeatWeek.length() == 0 )
                    repeat_week_type = 0;

                setRepeat();

            }
        });

        // Same toggle for week 3. Adding it while the day axis is every day forces the day count
        // back to 1, taking the rule out of the interval branch.
        textWeek3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_week_type = 1;

                String weekStr = "3_";

                if( repeatWeek.contains(weekStr))
                    repeatWeek = repeatWeek.replace(weekStr, "");
                else
                {
                    repeatWeek += weekStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;
                    else if( repeat_day_type == 2 )
                        initDayType0();
                }
                if( repeatWeek.length() == 0 )
                    repeat_week_type = 0;

                setRepeat();

            }
        });

        // Same toggle for week 4, with the same reset of the day axis when a week is added.
        textWeek4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_week_type = 1;

                String weekStr = "4_";

                if( repeatWeek.contains(weekStr))
                    repeatWeek = repeatWeek.replace(weekStr, "");
                else
                {
                    repeatWeek += weekStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;
                    else if( repeat_day_type == 2 )
                        initDayType0();
                }
                if( repeatWeek.length() == 0 )
                    repeat_week_type = 0;

                setRepeat();

            }
        });

        // Same toggle for week 5; removing it never changes the day axis, only adding does.
        textWeek5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_week_type = 1;

                String weekStr = "5_";

                if( repeatWeek.contains(weekStr))
                    repeatWeek = repeatWeek.replace(weekStr, "");
                else
                {
                    repeatWeek += weekStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;
                    else if( repeat_day_type == 2 )
                        initDayType0();
                }
                if( repeatWeek.length() == 0 )
                    repeat_week_type = 0;

                setRepeat();

            }
        });

        // Same toggle for week 6, the last week button in the weekly section.
        textWeek6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_week_type = 1;

                String weekStr = "6_";

                if( repeatWeek.contains(weekStr))
                    repeatWeek = repeatWeek.replace(weekStr, "");
                else
                {
                    repeatWeek += weekStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;
                    else if( repeat_day_type == 2 )
                        initDayType0();
                }
                if( repeatWeek.length() == 0 )
                    repeat_week_type = 0;

                setRepeat();

            }
        });



        // Clears picked months back to every month. Unlike the day and week controls, it opens no
        // number pad.
        textMonthRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( repeat_month_type == 1 ) {
                    repeatMonth = "";
                    is_changed_repeat = true;
                }

                repeat_month_type = 0;

                setRepeat();

            }
        });


        // Month toggle. Adding a month resets the day and week interval counts to 1 when those
        // axes are in interval mode, because confirm writes month picks only as pattern rows.
        // January and February use padded tokens, as monthToString does.
        textMonth1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "01_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else
                {
                    repeatMonth += monthStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;
                }
                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });

        // Same toggle for February, token "02_". Removing the last month returns the axis to every
        // month.
        textMonth2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "02_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else
                {
                    repeatMonth += monthStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;
                }
                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });

        // Same toggle for March. From here on the tokens are unpadded, "3_", matching
        // monthToString and the checks in setRepeat.
        textMonth3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "3_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else {
                    repeatMonth += monthStr;
                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;
                }
                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });

        // Same toggle for April, token "4_".
        textMonth4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "4_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else {
                    repeatMonth += monthStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;
                }
                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });

        // Same toggle for May, token "5_". Adding it forces any every-N-days or every-N-weeks
        // count back to 1.
        textMonth5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "5_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else {

                    repeatMonth += monthStr;
                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;

                }
                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });

        // Same toggle for June, token "6_".
        textMonth6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "6_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else
                {

                    repeatMonth += monthStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;

                }
                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });

        // Same toggle for July, token "7_".
        textMonth7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "7_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else {
                    repeatMonth += monthStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;

                }
                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });

        // Same toggle for August, token "8_".
        textMonth8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "8_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else {
                    repeatMonth += monthStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;
                }

                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });

        // Same toggle for September, token "9_".
        textMonth9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "9_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else {
                    repeatMonth += monthStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;
                }
                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });

        // Same toggle for October, token "10_". On save, monthToInt parses it to 10.
        textMonth10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "10_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else
                {
                    repeatMonth += monthStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;
                }
                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });

        // Same toggle for November, token "11_".
        textMonth11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "11_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else {
                    repeatMonth += monthStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;
                }
                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });

        // Same toggle for December, token "12_".
        textMonth12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_changed_repeat = true;

                repeat_month_type = 1;

                String monthStr = "12_";

                if( repeatMonth.contains(monthStr))
                    repeatMonth = repeatMonth.replace(monthStr, "");
                else {
                    repeatMonth += monthStr;

                    if( repeat_day_type == 0 )
                        repeat_day_num = 1;

                    if( repeat_week_type == 0 )
                        repeat_week_num = 1;
                }
                if( repeatMonth.length() == 0 )
                    repeat_month_type = 0;

                setRepeat();

            }
        });



    }


    @Override
    public void finish() {
        // After finishing, it hides the soft keyboard using the title field's window token and
        // replaces the closing animation with a fade-out.
        super.finish();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTitle.getWindowToken() , 0);
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycles the resources of the whole view tree when the activity is destroyed, then
        // requests a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    /**
     * Opens a popup activity for a result. The request code decides which branch of
     * onActivityResult handles the answer, and the popup fades in.
     */
    public void moveToActivityForResult(Class targetClass, int requestCode) {

        Intent intent = new Intent(HabitAddActivity.this, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        HabitAddActivity.this.startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.fade_in, 0);

    }

    /**
     * Opens the yes/no popup with its title, message and button labels as extras. Its answer is
     * read back as the boolean PopupSelectResult.
     */
    public void moveToPopupActivity(String title, String message, String first, String second, int requestCode){
        Intent intent = new Intent(HabitAddActivity.this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", first);
        intent.putExtra("PopupSecondButton", second);

        HabitAddActivity.this.startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.fade_in, 0);

    }

    /**
     * Maps a category color index, 0 to 14, to the matching small selected swatch. Any other value
     * leaves the current image as it was.
     */
    private void changeColor(int color)
    {
        switch (color)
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


    public void setCategory()
    {
        // Shows "none" when no category is held. A NullPointerException while filling the label or
        // the color also falls back to none, so confirm will ask for a category.
        if( DataManager.categoryData == null ) {
            selectedCategoryData = null;

            textSelectCategory.setText(R.string.habit_add_category_none);
            imgCategoryColor.setVisibility(View.GONE);
        }
        else
        {
            imgCategoryColor.setVisibility(View.VISIBLE);
            selectedCategoryData = DataManager.categoryData;
            try{

                textSelectCategory.setText(selectedCategoryData.category_name);
                changeColor(selectedCategoryData.category_color);
            }catch (NullPointerException e)
            {
                selectedCategoryData = null;

                textSelectCategory.setText(R.string.habit_add_category_none);
                imgCategoryColor.setVisibility(View.GONE);
            }
        }
    }

    public void setHabitDate()
    {
        SimpleDateFormat normalSdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());

        // A missing start date becomes today. Formatting to yyyy-MM-dd and parsing back drops the
        // time of day, so a new event starts at midnight.
        if( startDate == null )
        {
            try {
                startDate = normalSdf.parse(normalSdf.format(new Date()));
            } catch (ParseException e) {
                startDate = new Date();
            }
        }

        SimpleDateFormat sdf = null;

        //텍스트뷰의 날짜 출력 부분 수정
        Locale loc = getApplicationContext().getResources().getConfiguration().locale;
        if( loc.getLanguage().contentEquals("en") )
            sdf = new SimpleDateFormat("MMM d, yyyy", java.util.Locale.getDefault());
        else if( loc.getLanguage().contentEquals("ko"))
            sdf = new SimpleDateFormat("yyyy년 M월 d일", java.util.Locale.getDefault());
        else
            sdf = new SimpleDateFormat("d MMM, yyyy", java.util.Locale.getDefault());


        SimpleDateFormat sdfTime = new SimpleDateFormat("H:mm", java.util.Locale.getDefault());

        // The same locale-based pattern as the date pickers, so the labels look the same before
        // and after a pick.
        btnDateStart.setText(sdf.format(startDate));

        if( endDate != null )
            btnDateEnd.setText(sdf.format(endDate));
        else
            btnDateEnd.setText(R.string.habit_add_enddate_no);

        if( selectedTime != null )
            btnTime.setText(sdfTime.format(selectedTime));
        else
            btnTime.setText(R.string.habit_add_time_allday);
    }

    public void setAlarm()
    {
        // Only 1 shows as on; every other value shows off.
        if( alarm_flag == 1 ){
            btnAlarmOnOff.setText(R.string.habit_add_alarm_On);
        }else{
            btnAlarmOnOff.setText(R.string.habit_add_alarm_Off);

        }
    }

    public void setRepeatNum()
    {
        // The count followed by a unit string, for example 3 followed by the unit.
        String repeatStr = repeat_num + getString(R.string.habit_add_repeat_num_unit);
        btnRepeatNum.setText(repeatStr);
    }

    /**
     * Resets the day axis to every day. Weekday or month-day picks are cleared only when present,
     * but the count always drops to 1. initWeekType0 and initMonthType0 do the same for their
     * axes.
     */
    public void initDayType0(){
        if( repeat_day_type == 1 || repeat_day_type == 2 )
        {
            repeatDay = "";
            repeat_day_type = 0;
        }
        repeat_day_num = 1;
    }

    public void initWeekType0()
    {
        if( repeat_week_type == 1 )
        {
            repeatWeek = "";
            repeat_week_type = 0;
        }
        repeat_week_num = 1;

    }

    public void initMonthType0(){
        if( repeat_month_type == 1 )
        {
            repeatMonth = "";
            repeat_month_type = 0;
        }
        repeat_month_num = 1;
    }

    public void setRepeat()
    {
        // Redraws all three axes. The complete background marks the active choice on each axis,
        // the others get the select background, and the label describes the rule in the current
        // language.
        if( repeat_day_type == 0 ) {

            textDayRepeat.setBackgroundResource(R.drawable.menu_complete_btn);
            textDayMon.setBackgroundResource(R.drawable.menu_select_btn);
            textDayTue.setBackgroundResource(R.drawable.menu_select_btn);
            textDayWed.setBackgroundResource(R.drawable.menu_select_btn);
            textDayThi.setBackgroundResource(R.drawable.menu_select_btn);
            textDayFri.setBackgroundResource(R.drawable.menu_select_btn);
            textDaySat.setBackgroundResource(R.drawable.menu_select_btn);
            textDaySun.setBackgroundResource(R.drawable.menu_select_btn);
            textDaySpecial.setBackgroundResource(R.drawable.menu_select_btn);

            String daily = "";

            Locale loc = getApplicationContext().getResources().getConfiguration().locale;
            // Korean builds separate label and button texts. Other languages share one text and
            // switch to the singular form when the count is 1, so 1 uses daily2 and 3 uses daily.
            if( loc.getLanguage().contentEquals("ko") )
            {
                daily = getString(R.string.habit_add_repeat_label) + repeat_day_num + getString(R.string.habit_add_repeat_label_daily);
                textDailyLabel.setText(daily);

                daily = getString(R.string.habit_add_repeat_label) + repeat_day_num + getString(R.string.habit_add_repeat_label_daily2);
                textDayRepeat.setText(daily);
            }
            else {
                daily = getString(R.string.habit_add_repeat_label) + repeat_day_num + getString(R.string.habit_add_repeat_label_daily);

                if( repeat_day_num == 1 )
                    daily = getString(R.string.habit_add_repeat_label) + repeat_day_num + getString(R.string.habit_add_repeat_label_daily2);

                textDailyLabel.setText(daily);
                textDayRepeat.setText(daily);
            }


        }else if( repeat_day_type == 1 ){

            textDayRepeat.setBackgroundResource(R.drawable.menu_select_btn);
            textDaySpecial.setBackgroundResource(R.drawable.menu_select_btn);

            String daily = "";

            // Picked weekdays are listed in Monday-to-Sunday order whatever order they were tapped
            // in. Each name adds a comma that is trimmed after the last check.
            String monStr = getString(R.string.home_date_mon) + "_";
            if( repeatDay.contains(monStr)){
                daily += getString(R.string.home_date_mon) + ",";
                textDayMon.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textDayMon.setBackgroundResource(R.drawable.menu_select_btn);

            String tueStr = getString(R.string.home_date_tue) + "_";
            if( repeatDay.contains(tueStr)){
                daily += getString(R.string.home_date_tue) + ",";
                textDayTue.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textDayTue.setBackgroundResource(R.drawable.menu_select_btn);

            String wedStr = getString(R.string.home_date_wed) + "_";
            if( repeatDay.contains(wedStr)){
                daily += getString(R.string.home_date_wed) + ",";
                textDayWed.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textDayWed.setBackgroundResource(R.drawable.menu_select_btn);

            String thiStr = getString(R.string.home_date_thi) + "_";
            if( repeatDay.contains(thiStr)){
                daily += getString(R.string.home_date_thi) + ",";
                textDayThi.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textDayThi.setBackgroundResource(R.drawable.menu_select_btn);

            String friStr = getString(R.string.home_date_fri) + "_";
            if( repeatDay.contains(friStr)){
                daily += getString(R.string.home_date_fri) + ",";
                textDayFri.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textDayFri.setBackgroundResource(R.drawable.menu_select_btn);

            String satStr = getString(R.string.home_date_sat) + "_";
            if( repeatDay.contains(satStr)){
                daily += getString(R.string.home_date_sat) + ",";
                textDaySat.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textDaySat.setBackgroundResource(R.drawable.menu_select_btn);

            String sunStr = getString(R.string.home_date_sun) + "_";
            if( repeatDay.contains(sunStr)){
                daily += getString(R.string.home_date_sun) + ",";
                textDaySun.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textDaySun.setBackgroundResource(R.drawable.menu_select_btn);

            if( daily.length() > 0 )
                daily = daily.substring(0, daily.length()-1);


            Locale loc = getApplicationContext().getResources().getConfiguration().locale;
            if( loc.getLanguage().contentEquals("ko") )
                daily += getString(R.string.habit_add_repeat_label_daily3);

            textDailyLabel.setText(daily);

        }else{

            textDayRepeat.setBackgroundResource(R.drawable.menu_select_btn);
            textDayMon.setBackgroundResource(R.drawable.menu_select_btn);
            textDayTue.setBackgroundResource(R.drawable.menu_select_btn);
            textDayWed.setBackgroundResource(R.drawable.menu_select_btn);
            textDayThi.setBackgroundResource(R.drawable.menu_select_btn);
            textDayFri.setBackgroundResource(R.drawable.menu_select_btn);
            textDaySat.setBackgroundResource(R.drawable.menu_select_btn);
            textDaySun.setBackgroundResource(R.drawable.menu_select_btn);
            textDaySpecial.setBackgroundResource(R.drawable.menu_complete_btn);

            String daily = "";

            // Checks each padded day token from 01 to 31 and lists the picks as the number plus a
            // unit, for example "01_15_" gives day 1 and day 15.
            String monthStr = "01_";
            if( repeatDay.contains(monthStr)){
                monthStr = "1" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "02_";
            if( repeatDay.contains(monthStr)){
                monthStr = "2" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "03_";
            if( repeatDay.contains(monthStr)){
                monthStr = "3" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "04_";
            if( repeatDay.contains(monthStr)){
                monthStr = "4" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "05_";
            if( repeatDay.contains(monthStr)){
                monthStr = "5" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "06_";
            if( repeatDay.contains(monthStr)){
                monthStr = "6" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "07_";
            if( repeatDay.contains(monthStr)){
                monthStr = "7" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "08_";
            if( repeatDay.contains(monthStr)){
                monthStr = "8" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "09_";
            if( repeatDay.contains(monthStr)){
                monthStr = "9" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "10_";
            if( repeatDay.contains(monthStr)){
                monthStr = "10" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "11_";
            if( repeatDay.contains(monthStr)){
                monthStr = "11" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "12_";
            if( repeatDay.contains(monthStr)){
                monthStr = "12" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "13_";
            if( repeatDay.contains(monthStr)){
                monthStr = "13" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "14_";
            if( repeatDay.contains(monthStr)){
                monthStr = "14" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "15_";
            if( repeatDay.contains(monthStr)){
                monthStr = "15" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "16_";
            if( repeatDay.contains(monthStr)){
                monthStr = "16" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "17_";
            if( repeatDay.contains(monthStr)){
                monthStr = "17" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "18_";
            if( repeatDay.contains(monthStr)){
                monthStr = "18" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "19_";
            if( repeatDay.contains(monthStr)){
                monthStr = "19" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "20_";
            if( repeatDay.contains(monthStr)){
                monthStr = "20" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "21_";
            if( repeatDay.contains(monthStr)){
                monthStr = "21" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "22_";
            if( repeatDay.contains(monthStr)){
                monthStr = "22" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "23_";
            if( repeatDay.contains(monthStr)){
                monthStr = "23" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "24_";
            if( repeatDay.contains(monthStr)){
                monthStr = "24" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "25_";
            if( repeatDay.contains(monthStr)){
                monthStr = "25" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "26_";
            if( repeatDay.contains(monthStr)){
                monthStr = "26" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "27_";
            if( repeatDay.contains(monthStr)){
                monthStr = "27" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "28_";
            if( repeatDay.contains(monthStr)){
                monthStr = "28" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "29_";
            if( repeatDay.contains(monthStr)){
                monthStr = "29" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "30_";
            if( repeatDay.contains(monthStr)){
                monthStr = "30" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }

            monthStr = "31_";
            if( repeatDay.contains(monthStr)){
                monthStr = "31" + getString(R.string.habit_add_repeat_daily_unit) + ",";
                daily += monthStr;
            }


            // The final comma is trimmed. Korean then appends a suffix string.
            if( daily.length() > 0 )
                daily = daily.substring(0, daily.length()-1);

            Locale loc = getApplicationContext().getResources().getConfiguration().locale;
            if( loc.getLanguage().contentEquals("ko") )
                daily += getString(R.string.habit_add_repeat_label_daily4);

            textDailyLabel.setText(daily);

        }

        // The week axis follows the same pattern: a count label in mode 0, or in mode 1 the picked
        // week numbers in order, with matching button highlights.
        if( repeat_week_type == 0 ) {

            textWeekRepeat.setBackgroundResource(R.drawable.menu_complete_btn);

            textWeek1.setBackgroundResource(R.drawable.menu_select_btn);
            textWeek2.setBackgroundResource(R.drawable.menu_select_btn);
            textWeek3.setBackgroundResource(R.drawable.menu_select_btn);
            textWeek4.setBackgroundResource(R.drawable.menu_select_btn);
            textWeek5.setBackgroundResource(R.drawable.menu_select_btn);
            textWeek6.setBackgroundResource(R.drawable.menu_select_btn);

            String weekly = "";

            Locale loc = getApplicationContext().getResources().getConfiguration().locale;
            if( loc.getLanguage().contentEquals("ko") )
            {
                weekly = getString(R.string.habit_add_repeat_label) + repeat_week_num + getString(R.string.habit_add_repeat_label_weekly);
                textWeeklyLabel.setText(weekly);

                weekly = getString(R.string.habit_add_repeat_label) + repeat_week_num + getString(R.string.habit_add_repeat_label_weekly2);
                textWeekRepeat.setText(weekly);
            }
            else {
                weekly = getString(R.string.habit_add_repeat_label) + repeat_week_num + getString(R.string.habit_add_repeat_label_weekly);

                if( repeat_week_num == 1 )
                    weekly = getString(R.string.habit_add_repeat_label) + repeat_week_num + getString(R.string.habit_add_repeat_label_weekly2);

                textWeeklyLabel.setText(weekly);
                textWeekRepeat.setText(weekly);
            }


        }else{

            textWeekRepeat.setBackgroundResource(R.drawable.menu_select_btn);

            String weekly = "";

            String weekStr = "1_";
            if( repeatWeek.contains(weekStr)){
                weekly += ("1" + getString(R.string.habit_add_repeat_weekly_unit) + ",");
                textWeek1.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textWeek1.setBackgroundResource(R.drawable.menu_select_btn);

            weekStr = "2_";
            if( repeatWeek.contains(weekStr)){
                weekly += ("2" + getString(R.string.habit_add_repeat_weekly_unit) + ",");
                textWeek2.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textWeek2.setBackgroundResource(R.drawable.menu_select_btn);

            weekStr = "3_";
            if( repeatWeek.contains(weekStr)){
                weekly += ("3" + getString(R.string.habit_add_repeat_weekly_unit) + ",");
                textWeek3.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textWeek3.setBackgroundResource(R.drawable.menu_select_btn);

            weekStr = "4_";
            if( repeatWeek.contains(weekStr)){
                weekly += ("4" + getString(R.string.habit_add_repeat_weekly_unit) + ",");
                textWeek4.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textWeek4.setBackgroundResource(R.drawable.menu_select_btn);

            weekStr = "5_";
            if( repeatWeek.contains(weekStr)){
                weekly += ("5" + getString(R.string.habit_add_repeat_weekly_unit) + ",");
                textWeek5.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textWeek5.setBackgroundResource(R.drawable.menu_select_btn);

            weekStr = "6_";
            if( repeatWeek.contains(weekStr)){
                weekly += ("6" + getString(R.string.habit_add_repeat_weekly_unit) + ",");
                textWeek6.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textWeek6.setBackgroundResource(R.drawable.menu_select_btn);


            if( weekly.length() > 0 )
                weekly = weekly.substring(0, weekly.length()-1);


            Locale loc = getApplicationContext().getResources().getConfiguration().locale;
            if( loc.getLanguage().contentEquals("ko") )
                weekly += getString(R.string.habit_add_repeat_label_daily4);

            textWeeklyLabel.setText(weekly);
        }

        // Every month shows a fixed label and button text; a month interval count is not
        // displayed.
        if( repeat_month_type == 0 ) {

            textMonthRepeat.setBackgroundResource(R.drawable.menu_complete_btn);

            textMonth1.setBackgroundResource(R.drawable.menu_select_btn);
            textMonth2.setBackgroundResource(R.drawable.menu_select_btn);
            textMonth3.setBackgroundResource(R.drawable.menu_select_btn);
            textMonth4.setBackgroundResource(R.drawable.menu_select_btn);
            textMonth5.setBackgroundResource(R.drawable.menu_select_btn);
            textMonth6.setBackgroundResource(R.drawable.menu_select_btn);
            textMonth7.setBackgroundResource(R.drawable.menu_select_btn);
            textMonth8.setBackgroundResource(R.drawable.menu_select_btn);
            textMonth9.setBackgroundResource(R.drawable.menu_select_btn);
            textMonth10.setBackgroundResource(R.drawable.menu_select_btn);
            textMonth11.setBackgroundResource(R.drawable.menu_select_btn);
            textMonth12.setBackgroundResource(R.drawable.menu_select_btn);

            textMonthlyLabel.setText(R.string.sample_repeat_monthly);
            textMonthRepeat.setText(R.string.habit_add_repeat_monthly_repeat);

        }else{

            // Picked months are listed January to December using the same tokens the month buttons
            // add, so a padded "01_" and an unpadded "3_" are both recognized.
            textMonthRepeat.setBackgroundResource(R.drawable.menu_select_btn);
            String monthStr ="";
            String monthly = "";
            monthStr = "01_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("1" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth1.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth1.setBackgroundResource(R.drawable.menu_select_btn);

            monthStr = "02_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("2" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth2.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth2.setBackgroundResource(R.drawable.menu_select_btn);

            monthStr = "3_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("3" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth3.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth3.setBackgroundResource(R.drawable.menu_select_btn);

            monthStr = "4_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("4" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth4.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth4.setBackgroundResource(R.drawable.menu_select_btn);

            monthStr = "5_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("5" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth5.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth5.setBackgroundResource(R.drawable.menu_select_btn);

            monthStr = "6_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("6" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth6.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth6.setBackgroundResource(R.drawable.menu_select_btn);

            monthStr = "7_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("7" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth7.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth7.setBackgroundResource(R.drawable.menu_select_btn);

            monthStr = "8_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("8" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth8.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth8.setBackgroundResource(R.drawable.menu_select_btn);

            monthStr = "9_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("9" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth9.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth9.setBackgroundResource(R.drawable.menu_select_btn);

            monthStr = "10_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("10" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth10.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth10.setBackgroundResource(R.drawable.menu_select_btn);

            monthStr = "11_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("11" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth11.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth11.setBackgroundResource(R.drawable.menu_select_btn);

            monthStr = "12_";
            if( repeatMonth.contains(monthStr)){
                monthly += ("12" + getString(R.string.habit_add_repeat_monthly_unit) + ",");
                textMonth12.setBackgroundResource(R.drawable.menu_complete_btn);
            }
            else
                textMonth12.setBackgroundResource(R.drawable.menu_select_btn);


            if( monthly.length() > 0 )
                monthly = monthly.substring(0, monthly.length()-1);


            Locale loc = getApplicationContext().getResources().getConfiguration().locale;
            if( loc.getLanguage().contentEquals("ko") )
                monthly += getString(R.string.habit_add_repeat_label_daily4);

            textMonthlyLabel.setText(monthly);
        }

        // Logs the three token strings after each redraw.
        UtilManager.ELog("HabitAddActivity", "repeatMonth:" + repeatMonth + ", repeatWeek:" + repeatWeek + ",repeatDay:" + repeatDay );
    }

    /**
     * Matches a localized weekday name by substring and returns the Calendar constant, from Sunday
     * as 1 to Saturday as 7, or 0 when no name matches.
     */
    public int weekdayToInt(String str)
    {
        if( str.contains(getString(R.string.home_date_sun)))
            return Calendar.SUNDAY;
        else if( str.contains(getString(R.string.home_date_mon)))
            return Calendar.MONDAY;
        else if( str.contains(getString(R.string.home_date_tue)))
            return Calendar.TUESDAY;
        else if( str.contains(getString(R.string.home_date_wed)))
            return Calendar.WEDNESDAY;
        else if( str.contains(getString(R.string.home_date_thi)))
            return Calendar.THURSDAY;
        else if( str.contains(getString(R.string.home_date_fri)))
            return Calendar.FRIDAY;
        else if( str.contains(getString(R.string.home_date_sat)))
            return Calendar.SATURDAY;

        return 0;
    }

    /**
     * The padded tokens "01" to "09" are matched first, and anything else is parsed as a number,
     * so "15" gives 15. Text that is not numeric makes parseInt throw NumberFormatException.
     */
    public int dayToInt(String str){
        if( str.contains("01") )
            return 1;
        else if( str.contains("02") )
            return 2;
        else if( str.contains("03") )
            return 3;
        else if( str.contains("04") )
            return 4;
        else if( str.contains("05") )
            return 5;
        else if( str.contains("06") )
            return 6;
        else if( str.contains("07") )
            return 7;
        else if( str.contains("08") )
            return 8;
        else if( str.contains("09") )
            return 9;
        else
            return Integer.parseInt(str);
    }

    /**
     * Handles only the two padded month tokens specially; "3" to "12" go through parseInt.
     */
    public int monthToInt(String str){
        if( str.contains("01") )
            return 1;
        else if( str.contains("02") )
            return 2;
        else
            return Integer.parseInt(str);
    }

    /**
     * The inverse of weekdayToInt, with a trailing "_" so the result is ready to add to repeatDay.
     * Unknown values fall back to Sunday.
     */
    public String weekdayToString(int dayOfWeek){
        switch (dayOfWeek){
            case Calendar.SUNDAY:
                return getString(R.string.home_date_sun) + "_";
            case Calendar.MONDAY:
                return getString(R.string.home_date_mon) + "_";
            case Calendar.TUESDAY:
                return getString(R.string.home_date_tue) + "_";
            case Calendar.WEDNESDAY:
                return getString(R.string.home_date_wed) + "_";
            case Calendar.THURSDAY:
                return getString(R.string.home_date_thi) + "_";
            case Calendar.FRIDAY:
                return getString(R.string.home_date_fri) + "_";
            case Calendar.SATURDAY:
                return getString(R.string.home_date_sat) + "_";
            default:
                return getString(R.string.home_date_sun) + "_";
        }
    }

    /**
     * Pads days 1 to 9 to two digits, so 7 gives "07_" and 21 gives "21_".
     */
    public String dayToString(int day){
        switch (day){
            case 1:
                return "01_";
            case 2:
                return "02_";
            case 3:
                return "03_";
            case 4:
                return "04_";
            case 5:
                return "05_";
            case 6:
                return "06_";
            case 7:
                return "07_";
            case 8:
                return "08_";
            case 9:
                return "09_";
            default:
                return day +"_";
        }
    }

    /**
     * Pads only January and February, to match the month button tokens.
     */
    public String monthToString(int month)
    {
        switch (month){
            case 1:
                return "01_";
            case 2:
                return "02_";
            default:
                return month +"_";
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Any result other than OK is ignored, so a cancelled popup leaves every field unchanged.
        if( resultCode != RESULT_OK )
            return;


        switch (requestCode) {

            case Definition.REQ_POPUP_CATEGORY_SELECT:
                is_refresh = true;
                setCategory();
                break;

            case Definition.REQ_POPUP_NUMBERPAD:
                // A missing extra gives 0 as the repeat count.
                repeat_num = data.getIntExtra("PopupNumPadResult", 0);
                setRepeatNum();
                break;

            case Definition.REQ_POPUP_HABIT_MODIFIED:
                // A missing answer defaults to yes. Yes sets is_delete_complete, so the confirm
                // click below saves without asking again and clears the completion records.
                boolean confirm = data.getBooleanExtra("PopupSelectResult", true);
                if( confirm ){
                    is_delete_complete = true;
                    btnConfirm.callOnClick();
                }

                break;

            case Definition.REQ_POPUP_NUMBERPAD_DAILY:
                is_changed_repeat = true;

                repeat_day_num = data.getIntExtra("PopupNumPadResult", 0);
                // An N-day count above 1 resets the week and month axes, because the interval
                // branch writes none of their choices. A count of 1 leaves them as they are.
                if( repeat_day_num > 1 ){
                    initWeekType0();
                    initMonthType0();
                }
                setRepeat();
                break;

            case Definition.REQ_POPUP_NUMBERPAD_WEEKLY:
                is_changed_repeat = true;

                repeat_week_num = data.getIntExtra("PopupNumPadResult", 0);
                // Likewise, a week count above 1 resets the day and month axes, so any weekdays
                // picked before are dropped and the weekly branch uses all seven days.
                if( repeat_week_num > 1 ){
                    initDayType0();
                    initMonthType0();
                }
                setRepeat();
                break;

            case Definition.REQ_POPUP_NUMBERPAD_MONTHLY:
                is_changed_repeat = true;

                // A month count above 1 resets the day and week axes.
                repeat_month_num = data.getIntExtra("PopupNumPadResult", 0);
                if( repeat_month_num > 1 ){
                    initDayType0();
                    initWeekType0();
                }
                setRepeat();
                break;

            case Definition.REQ_POPUP_SELECT_DAY:
                is_changed_repeat = true;

                // Picked month days replace whatever repeatDay held. Week picks are cleared
                // through initWeekType0.
                repeat_day_type = 2;
                repeatDay = data.getStringExtra("PopupMonthResult");
                initWeekType0();

                setRepeat();
                break;

            default:
                break;
        }


    }


    /**
     * Calendar weekday of the date, in the default time zone, from Sunday as 1 to Saturday as 7.
     */
    public int getWeekdayFromDate(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Adds whole days through Calendar, which rolls over month and year ends, for example 4 days
     * past the 30th of a 30-day month gives the 4th of the next month.
     */
    public Date getDateFromNum(Date date, int addNum)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, addNum);
        return cal.getTime();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key takes the same exit path as the back button, so the caller still gets a
        // result code; every other key goes to the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exitHabitAdd();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


}
