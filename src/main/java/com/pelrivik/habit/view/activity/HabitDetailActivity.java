/*
 * Shows one habit held in the shared DataManager.eventData: its title, category colour, memo and
 * alarm state, plus a seven-column month calendar and a completed/total count and rate for
 * repeating habits. onCreate runs initView, then setBtnClickListener, then setInitData. The
 * calendar objects exist only when eventType is 0. Buttons open popups through
 * startActivityForResult, and onActivityResult applies each outcome to the database, the shared
 * event data and the views. Any change sets is_refresh, which exitHabitDetails reports to the
 * caller as HABIT_REFRESH; a menu edit or delete returns HABIT_EDIT or HABIT_DELETE instead.
 */
package com.pelrivik.habit.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.list.CalendarAdapter;
import com.pelrivik.habit.container.listener.MainLisLoadedListener;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.BaseCalendar;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.view.popup.PopupHabitMenu;
import com.pelrivik.habit.view.popup.PopupMemoAdd;
import com.pelrivik.habit.view.popup.PopupSelection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HabitDetailActivity extends BaseActivity {

    /**
     * Extra key under which the caller receives one of the three codes below. HABIT_EDIT and
     * HABIT_DELETE come from the menu branch of onActivityResult, and HABIT_REFRESH comes from
     * exitHabitDetails.
     */
    public static final String HABIT_DETAIL_MENU_RESULT = "HabitDetailMenuResult";
    public static final int HABIT_EDIT = 0;
    public static final int HABIT_DELETE = 1;
    public static final int HABIT_REFRESH = 2;

    TextView textTitle, textCategory, textGuideComplete, textGuideInComplete, textGuideFail, textMemoLabel, textMemo;
    TextView textMonthRecord, textMonthRecordLabel, textMonthRate, textMonthRateLabel, textStaticsLabel;
    Button btnBack, btnMenu, btnAlarmOnOff, btnDelete, btnEdit;
    ImageView imgGuideComplete, imgGuideInComplete, imgGuideFail, imgCategoryColor;
    RelativeLayout layoutStatics, layoutCalendar;
    Button btnMonthLeft, btnMonthRight;
    TextView textMonthLabel, textCalendarLabel, textDaySun, textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat;

    RecyclerView listCalendar;	// Calendar list view
    CalendarAdapter calendarAdapter;	// Calendar Adapter
    GridLayoutManager gridLayoutManager;	// Layout Manager

    /**
     * Holds the displayed month. It is created only for repeating habits and is moved by the month
     * buttons, whose label code reads its calendar field.
     */
    BaseCalendar baseCalendar;

    /**
     * Set by the alarm toggle, a memo add or delete, and any OK result from the habit menu.
     * exitHabitDetails turns it into RESULT_OK with HABIT_REFRESH; otherwise the caller gets
     * RESULT_CANCELED.
     */
    boolean is_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_details);

        // The order matters: setBtnClickListener and setInitData use the view fields that initView
        // looks up, so running them first would dereference null views.
        initView();
        setBtnClickListener();
        setInitData();
    }

    private void initView() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        textCategory = (TextView) findViewById(R.id.textCategory);
        textGuideComplete = (TextView) findViewById(R.id.textGuideComplete);
        textGuideInComplete = (TextView) findViewById(R.id.textGuideInComplete);
        textGuideFail = (TextView) findViewById(R.id.textGuideFail);
        textMemoLabel = (TextView) findViewById(R.id.textMemoLabel);
        textMemo = (TextView) findViewById(R.id.textMemo);
        textMonthRecord = (TextView) findViewById(R.id.textMonthRecord);
        textMonthRecordLabel = (TextView) findViewById(R.id.textMonthRecordLabel);
        textMonthRate = (TextView) findViewById(R.id.textMonthRate);
        textMonthRateLabel = (TextView) findViewById(R.id.textMonthRateLabel);
        textStaticsLabel = (TextView) findViewById(R.id.textStaticsLabel);


        btnBack = (Button) findViewById(R.id.btnBack);
        btnMenu = (Button) findViewById(R.id.btnMenu);
        btnAlarmOnOff = (Button) findViewById(R.id.btnAlarmOnOff);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnEdit = (Button) findViewById(R.id.btnEdit);

        imgGuideComplete = (ImageView) findViewById(R.id.imgGuideComplete);
        imgGuideInComplete = (ImageView) findViewById(R.id.imgGuideInComplete);
        imgGuideFail = (ImageView) findViewById(R.id.imgGuideFail);
        imgCategoryColor = (ImageView) findViewById(R.id.imgCategoryColor);

        layoutStatics = (RelativeLayout) findViewById(R.id.layoutStatics);
        layoutCalendar = (RelativeLayout) findViewById(R.id.layoutCalendar);

        btnMonthLeft = (Button) findViewById(R.id.btnMonthLeft);  // 이전 달
        btnMonthRight = (Button) findViewById(R.id.btnMonthRight);   // 다음 달
        textMonthLabel = (TextView) findViewById(R.id.textMonthLabel);    // 현재 년도, 월
        textCalendarLabel = (TextView) findViewById(R.id.textCalendarLabel);
        textDaySun = (TextView) findViewById(R.id.textDaySun);            // 일
        textDayMon = (TextView) findViewById(R.id.textDayMon);            // 월
        textDayTue = (TextView) findViewById(R.id.textDayTue);            // 화
        textDayWed = (TextView) findViewById(R.id.textDayWed);            // 수
        textDayThi = (TextView) findViewById(R.id.textDayThi);            // 목
        textDayFri = (TextView) findViewById(R.id.textDayFri);            // 금
        textDaySat = (TextView) findViewById(R.id.textDaySat);            // 토

        // Applies the app's normal font to every label and button in one call. A view added to the
        // layout has to be listed here to get the same font.
        MApp.getMAppContext().setNormalFontToView(textMonthLabel, textCalendarLabel, textTitle, textCategory, textGuideComplete, textGuideInComplete, textGuideFail, textMemoLabel
                , textMemo, textDaySun, textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat, btnAlarmOnOff, btnEdit, btnDelete
                , textMonthRecord, textMonthRecordLabel, textMonthRate, textMonthRateLabel, textStaticsLabel);

        // 일정의 종류가 반복이면 현재의 상태를 표시해주는 달력을 보여준다.
        if (DataManager.eventData.eventType == 0) {

            // Zeroes the shared counters before the first calendar fill. onItemLoaded reads them
            // back for the record and rate, so values left over from another habit or month would
            // otherwise show up.
            DataManager.event_progress = 0;
            DataManager.event_total_num = 0;

            // The calendar, grid and adapter exist only for repeating habits (eventType 0). For
            // one-time habits baseCalendar and calendarAdapter stay null, and the month buttons
            // sit inside layoutCalendar, which setInitData hides.
            baseCalendar = new BaseCalendar();
            baseCalendar.initBaseCalendar();

            String format;

            // The pattern is chosen from the language of the resource configuration, while the
            // SimpleDateFormat below takes month names from Locale.getDefault(). For any language
            // other than "ko", the label is a short month name, a comma, then the four-digit year.
            Locale locale = getApplicationContext().getResources().getConfiguration().locale;
            String language = locale.getLanguage();

            if(language.contentEquals("ko")) {
                format = "yyyy년 M월";
            }else {
                format = "MMM, yyyy";
            }

            SimpleDateFormat currDate = new SimpleDateFormat(format, Locale.getDefault());
            textMonthLabel.setText(currDate.format(baseCalendar.calendar.getTime()));

            listCalendar = (RecyclerView) findViewById(R.id.listCalendar);

            // Listview 한 줄에 표시할 열의 수를 7개로 설정 (일~토)
            gridLayoutManager = new GridLayoutManager(this, 7);

            listCalendar.setLayoutManager(gridLayoutManager);

            // The click listener only logs the position. The loaded listener is what fills the
            // statistics panel.
            calendarAdapter = new CalendarAdapter(this, baseCalendar, new MainListClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    UtilManager.ELog("MainActivity", "Position:" + position);
                }
            }, new MainLisLoadedListener() {
                @Override
                public void onItemLoaded() {

                    // Builds "progress / total"; for example, 3 completed out of 12 gives "3 /
                    // 12".
                    String event_record = "" + DataManager.event_progress +" / " + DataManager.event_total_num;

                    String event_rate;

                    // Guards against a zero total, since float 0/0 is NaN and would print as
                    // "NaN". With 3 of 12, the rate is 3/12*100 = 25.0, formatted as "25.00 %",
                    // with the decimal separator taken from the default locale.
                    if(DataManager.event_total_num > 0) {
                        event_rate = String.format(Locale.getDefault(),"%.2f" , ((float)DataManager.event_progress / (float)DataManager.event_total_num) * 100.f) + " %";
                    }else {
                        event_rate = "0%";
                    }

                    textMonthRecord.setText(event_record);
                    textMonthRate.setText(event_rate);

                }
            });

            listCalendar.setAdapter(calendarAdapter);
            // The grid's size does not depend on its items, which lets RecyclerView skip relayout
            // when only cell contents change.
            listCalendar.setHasFixedSize(true);

            // Triggers the first bind, so onItemLoaded can fill the record and rate for the
            // starting month.
            calendarAdapter.notifyDataSetChanged();
        }
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitHabitDetails();
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult under REQ_POPUP_HABIT_MENU as the int
                // extra "PopupMenuResult".
                moveToActivityForResult(PopupHabitMenu.class, Definition.REQ_POPUP_HABIT_MENU);
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same request code as the empty-memo tap on textMemo. Both end in the
                // REQ_POPUP_MEMO_ADD branch, which rereads the memo from DataManager.eventData.
                moveToActivityForResult(PopupMemoAdd.class, Definition.REQ_POPUP_MEMO_ADD);
            }
        });

        btnAlarmOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the write, so the caller is told to reload even though this screen
                // updates its own button text.
                is_refresh = true;

                // 현재 상태가 OFF이면
                if (DataManager.eventData.alarmFlag == 0) {
                    // The flag flips between exactly 0 and 1. Any other stored nonzero value
                    // counts as ON and becomes 0 on the next tap.
                    DataManager.eventData.alarmFlag = 1; /* ON */

                    btnAlarmOnOff.setText(R.string.habit_add_alarm_On);

                } else {
                    DataManager.eventData.alarmFlag = 0; /* OFF */

                    btnAlarmOnOff.setText(R.string.habit_add_alarm_Off);
                }

                // Writes the new flag to the database right away rather than on exit. Only the
                // event id and the alarm flag carry real values; every other argument is -1 or
                // null.
                MApp.getMAppContext().getDatabase().updateEvent(DataManager.eventData.eventID, -1, null,
                        -1, null, null, null, null, DataManager.eventData.alarmFlag, -1, -1, null, null, -1);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String popup_title = getString(R.string.memo_delete_title);
                String popup_message = getString(R.string.memo_delete_warning);

                // The yes/no answer comes back under REQ_POPUP_MEMO_DELETE as the boolean extra
                // "PopupSelectResult".
                moveToPopupActivity(popup_title, popup_message, getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_MEMO_DELETE);
            }
        });

        // 이전 달 이동
        btnMonthLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counters are reset before the month changes, so the rebind triggered by
                // notifyDataSetChanged counts the new month from zero.
                DataManager.event_progress = 0;
                DataManager.event_total_num = 0;
                baseCalendar.changeToPrevMonth();
                calendarAdapter.notifyDataSetChanged();

                String format;

                Locale locale = getApplicationContext().getResources().getConfiguration().locale;
                String language = locale.getLanguage();

                if(language.contentEquals("ko")) {
                    format = "yyyy년 M월";
                }else {
                    format = "MMM, yyyy";
                }

                // This label code is the same as in initView and the next-month handler; a change
                // to the format has to be made in all three places.
                SimpleDateFormat currDate = new SimpleDateFormat(format, Locale.getDefault());
                textMonthLabel.setText(currDate.format(baseCalendar.calendar.getTime()));
            }
        });

        // 다음 달 이동
        btnMonthRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataManager.event_progress = 0;
                DataManager.event_total_num = 0;
                // Mirrors the previous-month handler: it zeroes the counters, moves the calendar
                // one month forward, rebinds the grid and rebuilds the label.
                baseCalendar.changeToNextMonth();
                calendarAdapter.notifyDataSetChanged();

                String format;

                Locale locale = getApplicationContext().getResources().getConfiguration().locale;
                String language = locale.getLanguage();

                if(language.contentEquals("ko")) {
                    format = "yyyy년 M월";
                }else {
                    format = "MMM, yyyy";
                }

                SimpleDateFormat currDate = new SimpleDateFormat(format, Locale.getDefault());
                textMonthLabel.setText(currDate.format(baseCalendar.calendar.getTime()));
            }
        });

        textMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the memo text opens the add popup only when no memo exists (null or
                // empty). When a memo is present, the Edit button is the way in.
                if(DataManager.eventData.memo == null || DataManager.eventData.memo.length() == 0) {
                    moveToActivityForResult(PopupMemoAdd.class, Definition.REQ_POPUP_MEMO_ADD);
                }
            }
        });
    }

    @Override
    public void finish() {
        // Runs for every exit, including the edit and delete results, so the slide-right exit
        // animation always plays.
        super.finish();

        overridePendingTransition(0, R.anim.side_exit_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Walks the whole decor view tree through RecycleUtils and then requests a garbage
        // collection; no view of this screen may be used after this point.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    public void setInitData() {

        // Fills every static part of the screen from DataManager.eventData, which must already
        // hold the chosen habit when onCreate runs.
        textTitle.setText(DataManager.eventData.eventName);
        // The category name is looked up in the database by categoryID, while the colour code is
        // read from the event itself.
        textCategory.setText(MApp.getMAppContext().getDatabase().getCategoryName(DataManager.eventData.categoryID));

        // The last argument 1 picks the "_selected" drawable variant for the category swatch.
        changeColor(imgCategoryColor, DataManager.eventData.categoryColor, 1);

        // 반복일 경우.
        if (DataManager.eventData.eventType == 0) {
            // For repeating habits, the complete guide gets the selected swatch and the
            // in-complete guide gets the plain one, both in the category colour.
            layoutCalendar.setVisibility(View.VISIBLE);
            changeColor(imgGuideComplete, DataManager.eventData.categoryColor, 1);
            changeColor(imgGuideInComplete, DataManager.eventData.categoryColor, 0);

            layoutStatics.setVisibility(View.VISIBLE);
        } // 일회성 일 경우.
        else {
            // One-time habits hide both the calendar and the statistics, which also hides the
            // month buttons inside layoutCalendar.
            layoutCalendar.setVisibility(View.GONE);

            layoutStatics.setVisibility(View.GONE);
        }

        // 반복 횟수가 2회 이상이면.
        if (DataManager.eventData.repeatNum > 1) {
            // A repeatNum above 1 shows the in-complete guide and switches the complete label to
            // the "all" wording. A value of 1, 0 or less hides that guide and uses the plain
            // label.
            imgGuideInComplete.setVisibility(View.VISIBLE);
            textGuideInComplete.setVisibility(View.VISIBLE);
            textGuideComplete.setText(R.string.habit_details_guide_complete_all);
        } // 1회이면.
        else {
            imgGuideInComplete.setVisibility(View.GONE);
            textGuideInComplete.setVisibility(View.GONE);
            textGuideComplete.setText(R.string.habit_details_guide_complete);
        }

        // A null memo and an empty memo are treated alike: the sample text is shown and Edit and
        // Delete are hidden.
        if (DataManager.eventData.memo == null || DataManager.eventData.memo.length() == 0) {
            textMemo.setText(R.string.sample_memo);
            btnDelete.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        } else {
            textMemo.setText(DataManager.eventData.memo);
            btnDelete.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
        }

        // 알람 체크.
        // 현재 알람 체크가 안되어 있으면
        if (DataManager.eventData.alarmFlag == 0) {
            // Any alarmFlag other than 0 shows ON, which matches the test used by the toggle.
            btnAlarmOnOff.setText(R.string.habit_add_alarm_Off); /* OFF */
        } else {
            btnAlarmOnOff.setText(R.string.habit_add_alarm_On); /* ON */
        }
    }

    /**
     * Maps colour codes 0 to 14 to small category drawables; selected 0 picks the plain drawable
     * and any other value the "_selected" variant. A code outside 0..14 matches no case and leaves
     * the current background unchanged. For example, code 3 with selected 1 sets
     * category_btn_blue_small_selected.
     */
    private void changeColor(View view, int color_code, int selected) {
        if (selected == 0) {
            switch (color_code) {
                case 0:
                    view.setBackgroundResource(R.drawable.category_btn_red_small);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.category_btn_yellow_small);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.category_btn_green_small);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.category_btn_blue_small);
                    break;
                case 4:
                    view.setBackgroundResource(R.drawable.category_btn_gray_small);
                    break;
                case 5:
                    view.setBackgroundResource(R.drawable.category_btn_dark_pink_small);
                    break;
                case 6:
                    view.setBackgroundResource(R.drawable.category_btn_orange_small);
                    break;
                case 7:
                    view.setBackgroundResource(R.drawable.category_btn_light_green_small);
                    break;
                case 8:
                    view.setBackgroundResource(R.drawable.category_btn_purple_small);
                    break;
                case 9:
                    view.setBackgroundResource(R.drawable.category_btn_light_gray_small);
                    break;
                case 10:
                    view.setBackgroundResource(R.drawable.category_btn_light_red_small);
                    break;
                case 11:
                    view.setBackgroundResource(R.drawable.category_btn_light_yellow_small);
                    break;
                case 12:
                    view.setBackgroundResource(R.drawable.category_btn_pink_small);
                    break;
                case 13:
                    view.setBackgroundResource(R.drawable.category_btn_sky_small);
                    break;
                case 14:
                    view.setBackgroundResource(R.drawable.category_btn_white_small);
                    break;
            }
        } else {
            // This table mirrors the plain one case for case, so a new colour needs an entry in
            // both.
            switch (color_code) {
                case 0:
                    view.setBackgroundResource(R.drawable.category_btn_red_small_selected);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.category_btn_yellow_small_selected);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.category_btn_green_small_selected);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.category_btn_blue_small_selected);
                    break;
                case 4:
                    view.setBackgroundResource(R.drawable.category_btn_gray_small_selected);
                    break;
                case 5:
                    view.setBackgroundResource(R.drawable.category_btn_dark_pink_small_selected);
                    break;
                case 6:
                    view.setBackgroundResource(R.drawable.category_btn_orange_small_selected);
                    break;
                case 7:
                    view.setBackgroundResource(R.drawable.category_btn_light_green_small_selected);
                    break;
                case 8:
                    view.setBackgroundResource(R.drawable.category_btn_purple_small_selected);
                    break;
                case 9:
                    view.setBackgroundResource(R.drawable.category_btn_light_gray_small_selected);
                    break;
                case 10:
                    view.setBackgroundResource(R.drawable.category_btn_light_red_small_selected);
                    break;
                case 11:
                    view.setBackgroundResource(R.drawable.category_btn_light_yellow_small_selected);
                    break;
                case 12:
                    view.setBackgroundResource(R.drawable.category_btn_pink_small_selected);
                    break;
                case 13:
                    view.setBackgroundResource(R.drawable.category_btn_sky_small_selected);
                    break;
                case 14:
                    view.setBackgroundResource(R.drawable.category_btn_white_small_selected);
                    break;
            }
        }
    }

    /*
     * Activity 를 forResult 형태로 Popup 창을 띄운다.
     *
     * @param title				팝업에 표시할 타이틀
     * @param message			팝업에 표시할 메시지
     * @param start_btn_text	첫 번째 버튼 텍스트
     * @param cancel_btn_text	두 번째 버튼 텍스트
     * @param request_code		요청 코드
     * */
    public void moveToPopupActivity(String title, String message, String start_btn_text, String cancel_btn_text, int request_code) {
        // PopupSelection receives the title, the message and both button labels through these four
        // extras.
        Intent intent = new Intent(HabitDetailActivity.this, PopupSelection.class);
        // CLEAR_TOP with SINGLE_TOP reuses a popup instance already above this activity instead of
        // stacking a second one. NO_USER_ACTION stops onUserLeaveHint from firing on this activity
        // when the popup opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", start_btn_text);
        intent.putExtra("PopupSecondButton", cancel_btn_text);

        startActivityForResult(intent, request_code);
        // Replaces the default transition with a fade-in for the popup and no animation for this
        // screen.
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * A generic launcher for popups that need no extras. The caller passes the popup class and the
     * request code that onActivityResult switches on.
     */
    public void moveToActivityForResult(Class popup_class, int request_code) {
        Intent intent = new Intent(HabitDetailActivity.this, popup_class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        startActivityForResult(intent, request_code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * The single exit path for the back button and the hardware back key, so a result is always
     * set before finish.
     */
    public void exitHabitDetails() {

        // 새로고침 사항이 있으면.
        if(is_refresh) {
            Intent intent = new Intent();
            intent.putExtra(HABIT_DETAIL_MENU_RESULT, HABIT_REFRESH);
            setResult(RESULT_OK, intent);
        }else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or dismissed popup changes nothing, and is_refresh keeps its current value.
        if(resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            // 습관 설정 메뉴.
            case Definition.REQ_POPUP_HABIT_MENU:

                // Any OK result from the menu marks the screen as changed, even when menu_result
                // matches neither case below.
                is_refresh = true;

                // A missing extra reads as 0.
                int menu_result = data.getIntExtra("PopupMenuResult", 0);

                switch (menu_result) {

                    // 습관 수정
                    case PopupHabitMenu.POPUP_HABIT_EDIT:
                        // Editing is left to the caller: this screen closes with HABIT_EDIT and
                        // writes nothing to the database.
                        Intent intent = new Intent();
                        intent.putExtra(HABIT_DETAIL_MENU_RESULT, HABIT_EDIT);

                        setResult(RESULT_OK, intent);
                        finish();
                        break;

                    // 일정 삭제
                    case PopupHabitMenu.POPUP_HABIT_DELETE:

                        // The deletion passes the event id together with the current time,
                        // formatted as "yyyy-MM-dd HH:mm:ss" in the default locale.
                        SimpleDateFormat currDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = new Date();

                        MApp.getMAppContext().getDatabase().deleteEvent(DataManager.eventData.eventID, currDate.format(date));

                        Intent intent_delete = new Intent();
                        intent_delete.putExtra(HABIT_DETAIL_MENU_RESULT, HABIT_DELETE);
                        setResult(RESULT_OK, intent_delete);
                        // Closes straight away with HABIT_DELETE; the caller decides what to show
                        // next.
                        finish();

                        break;
                }
                break;

            // 메모 삭제
            case Definition.REQ_POPUP_MEMO_DELETE:

                // The default of true means an OK result without this extra is taken as a yes.
                if(data.getBooleanExtra("PopupSelectResult", true)) {

                   is_refresh = true;

                    // Clears the memo in the database by passing "" in the memo position, while
                    // the in-memory copy becomes null; the emptiness checks treat both as no memo.
                    MApp.getMAppContext().getDatabase().updateEvent(DataManager.eventData.eventID, -1, null,
                            -1, null, null, null, "", -1, -1, -1, null, null, -1);

                    DataManager.eventData.memo = null;
                    textMemo.setText(R.string.sample_memo);
                    btnDelete.setVisibility(View.GONE);
                    btnEdit.setVisibility(View.GONE);
                }

                break;

            // 메모 수정
            case Definition.REQ_POPUP_MEMO_ADD:

                // No extras are read here. The popup has to leave the new memo in
                // DataManager.eventData.memo, and this branch only redraws the memo area from it.
                is_refresh = true;

                if(DataManager.eventData.memo == null || DataManager.eventData.memo.length() <= 0) {
                    textMemo.setText(R.string.sample_memo);
                    btnDelete.setVisibility(View.GONE);
                    btnEdit.setVisibility(View.GONE);
                }else {
                    textMemo.setText(DataManager.eventData.memo);
                    btnDelete.setVisibility(View.VISIBLE);
                    btnEdit.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the press of the back key is handled and consumed, so the system back never
        // finishes without a result. Other keys fall through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    //Back key pressed
                    exitHabitDetails();

                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
