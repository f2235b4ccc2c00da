/*
 * Runs a popup screen where the user picks any set of days of the month, 1 through 31, and hands
 * the choice back to the screen that started it. Each of the 31 day views toggles its own
 * two-digit token in the shared string repeat_day. After every toggle, setMonthDay rebuilds each
 * day's background and the summary text from that string, so the string is the only selection
 * state. Confirm returns the string with RESULT_OK, or shows a toast if nothing is chosen. The
 * back button and the hardware back key both return RESULT_CANCELED with no data.
 */
package com.pelrivik.habit.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.view.activity.BaseActivity;

/**
 * Activity-based popup whose whole selection lives in repeat_day, a string of tokens such as "05_"
 * that the click handlers add and remove. The views only reflect that string: setMonthDay repaints
 * every day and the summary from it, so a new entry path must update repeat_day and then call
 * setMonthDay.
 */
public class PopupSelectMonth extends BaseActivity {

    /**
     * Extra key under which the confirm handler stores repeat_day in the result Intent. The caller
     * reads the raw token string in click order, for example "15_01_", not the sorted summary
     * shown in textNum.
     */
    public final static String POPUP_MONTH_RESULT = "PopupMonthResult";
    public final static String POPUP_SELECTED_DAY = "PopupSelectedDay";

    /**
     * Summary line. It shows the chosen days in ascending order with a unit string after each, or
     * the month_pad_input_err text when no day is selected.
     */
    TextView textNum;
    /**
     * Returns the current selection with RESULT_OK, but only when at least one day is selected.
     */
    Button btnConfirm;
    /**
     * Cancels without data. It does the same as the hardware back key handled in onKeyDown.
     */
    Button btnBack;

    /**
     * One view per day of the month. Each is a click target that toggles that day, and its
     * background shows whether the day is selected.
     */
    TextView textDay1;
    TextView textDay2;
    TextView textDay3;
    TextView textDay4;
    TextView textDay5;
    TextView textDay6;
    TextView textDay7;
    TextView textDay8;
    TextView textDay9;
    TextView textDay10;
    TextView textDay11;
    TextView textDay12;
    TextView textDay13;
    TextView textDay14;
    TextView textDay15;
    TextView textDay16;
    TextView textDay17;
    TextView textDay18;
    TextView textDay19;
    TextView textDay20;
    TextView textDay21;
    TextView textDay22;
    TextView textDay23;
    TextView textDay24;
    TextView textDay25;
    TextView textDay26;
    TextView textDay27;
    TextView textDay28;
    TextView textDay29;
    TextView textDay30;
    TextView textDay31;

    // selected days of the month as two-digit tokens, e.g. "01_15_"
    String repeat_day = "";

    /**
     * Creates the popup with an empty selection. repeat_day starts as "", and nothing here reads a
     * preselection from the launching Intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because the findViewById lookups only resolve after the
        // layout is inflated.
        setContentView(R.layout.popup_select_month);

        // Fills the view fields. Both calls below dereference them, so this order is required or
        // they would throw a NullPointerException.
        initView();
        // Attaches the handlers. They change repeat_day, which stays empty until the user taps a
        // day.
        setBtnClickListener();
        // First render with the empty string. Every day gets the unselected background and textNum
        // shows the month_pad_input_err text.
        setMonthDay();
    }

    /**
     * Runs teardown after the framework's own onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the window's root view, and with it this popup's whole view tree, to
        // RecycleUtils.recursiveRecycle.
        RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
        // Only requests a collection. The runtime may ignore the request or delay it.
        System.gc();
    }

    /**
     * Every exit from the popup passes through here: confirm, back button and back key. Each gets
     * the same closing animation.
     */
    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() as the platform requires. The 0 gives the revealed
        // screen no entry animation, and R.anim.fade_out fades this popup out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Resolves the summary view, both buttons and the 31 day views from popup_select_month by id.
     * A missing id in the layout would leave a null field and crash later when a listener is
     * attached.
     */
    private void initView()
    {
        textNum = (TextView)findViewById(R.id.textNum);
        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        btnBack = (Button)findViewById(R.id.btnBack);

        // The N in textDayN matches the token that view toggles. textDay1 toggles "01_" and
        // textDay31 toggles "31_".
        textDay1 = (TextView)findViewById(R.id.textDay1);
        textDay2 = (TextView)findViewById(R.id.textDay2);
        textDay3 = (TextView)findViewById(R.id.textDay3);
        textDay4 = (TextView)findViewById(R.id.textDay4);
        textDay5 = (TextView)findViewById(R.id.textDay5);
        textDay6 = (TextView)findViewById(R.id.textDay6);
        textDay7 = (TextView)findViewById(R.id.textDay7);
        textDay8 = (TextView)findViewById(R.id.textDay8);
        textDay9 = (TextView)findViewById(R.id.textDay9);
        textDay10 = (TextView)findViewById(R.id.textDay10);
        textDay11 = (TextView)findViewById(R.id.textDay11);
        textDay12 = (TextView)findViewById(R.id.textDay12);
        textDay13 = (TextView)findViewById(R.id.textDay13);
        textDay14 = (TextView)findViewById(R.id.textDay14);
        textDay15 = (TextView)findViewById(R.id.textDay15);
        textDay16 = (TextView)findViewById(R.id.textDay16);
        textDay17 = (TextView)findViewById(R.id.textDay17);
        textDay18 = (TextView)findViewById(R.id.textDay18);
        textDay19 = (TextView)findViewById(R.id.textDay19);
        textDay20 = (TextView)findViewById(R.id.textDay20);
        textDay21 = (TextView)findViewById(R.id.textDay21);
        textDay22 = (TextView)findViewById(R.id.textDay22);
        textDay23 = (TextView)findViewById(R.id.textDay23);
        textDay24 = (TextView)findViewById(R.id.textDay24);
        textDay25 = (TextView)findViewById(R.id.textDay25);
        textDay26 = (TextView)findViewById(R.id.textDay26);
        textDay27 = (TextView)findViewById(R.id.textDay27);
        textDay28 = (TextView)findViewById(R.id.textDay28);
        textDay29 = (TextView)findViewById(R.id.textDay29);
        textDay30 = (TextView)findViewById(R.id.textDay30);
        textDay31 = (TextView)findViewById(R.id.textDay31);
        // Applies the app's normal font to the summary and all 31 day views. The two buttons are
        // not passed, so they keep the font from the layout.
        MApp.getMAppContext().setNormalFontToView(
            textNum, textDay1, textDay2, textDay3, textDay4,
            textDay5, textDay6, textDay7, textDay8,
            textDay9, textDay10, textDay11, textDay12,
            textDay13, textDay14, textDay15, textDay16,
            textDay17, textDay18, textDay19, textDay20,
            textDay21, textDay22, textDay23, textDay24,
            textDay25, textDay26, textDay27, textDay28,
            textDay29, textDay30, textDay31
        );
    }

    /**
     * Wires the two buttons and 31 day handlers. Every day handler follows one pattern: toggle the
     * day's token in repeat_day, then call setMonthDay to repaint.
     */
    private void setBtnClickListener()
    {
        // Back button path. It sets the result before finish() so the caller receives
        // RESULT_CANCELED.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Confirm path. It refuses an empty selection and leaves the popup open so the user can
        // pick a day.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string means no tokens. Every toggle adds or removes a whole
                // three-character token, so length 0 happens exactly when no day is selected.
                if(repeat_day.length() == 0){
                    Toast.makeText(PopupSelectMonth.this, getString(R.string.month_pad_input_err), Toast.LENGTH_SHORT).show();
                }else{
                    // A fresh Intent used only to carry the selection back to the caller.
                    Intent intent = new Intent();
                    // Tokens stay in the order they were tapped. Tapping 15 then 1 sends "15_01_",
                    // while textNum shows day 1 first.
                    intent.putExtra(POPUP_MONTH_RESULT, repeat_day);
                    // The result must be set before finish() or the caller would not receive it.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Day 1 handler. Its token is "01_", with a leading zero so that every token is exactly
        // two digits plus an underscore.
        textDay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tokens end in the only underscore they contain, so a match of "01_" always lines
                // up with a whole token. For example, "10_11_" does not contain "01_", so
                // selecting 10 and 11 never marks day 1.
                if(repeat_day.contains("01_")){
                    // Deselects the day. replace removes every copy, but the toggle never lets
                    // more than one copy build up.
                    repeat_day = repeat_day.replace("01_", "");
                }else{
                    // Selects the day by appending its token. Starting from "15_", this gives
                    // "15_01_".
                    repeat_day += "01_";
                }
                // Repaints all 31 days and the summary from the new string, not just this view.
                // This keeps the display in sync whatever path changed repeat_day.
                setMonthDay();
            }
        });

        // Same toggle as day 1, with token "02_". Handlers for days 3 to 9 follow with tokens
        // "03_" to "09_".
        textDay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("02_")){
                    repeat_day = repeat_day.replace("02_", "");
                }else{
                    repeat_day += "02_";
                }
                setMonthDay();
            }
        });

        textDay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("03_")){
                    repeat_day = repeat_day.replace("03_", "");
                }else{
                    repeat_day += "03_";
                }
                setMonthDay();
            }
        });

        textDay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("04_")){
                    repeat_day = repeat_day.replace("04_", "");
                }else{
                    repeat_day += "04_";
                }
                setMonthDay();
            }
        });

        textDay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("05_")){
                    repeat_day = repeat_day.replace("05_", "");
                }else{
                    repeat_day += "05_";
                }
                setMonthDay();
            }
        });

        textDay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("06_")){
                    repeat_day = repeat_day.replace("06_", "");
                }else{
                    repeat_day += "06_";
                }
                setMonthDay();
            }
        });

        textDay7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("07_")){
                    repeat_day = repeat_day.replace("07_", "");
                }else{
                    repeat_day += "07_";
                }
                setMonthDay();
            }
        });

        textDay8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("08_")){
                    repeat_day = repeat_day.replace("08_", "");
                }else{
                    repeat_day += "08_";
                }
                setMonthDay();
            }
        });

        textDay9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("09_")){
                    repeat_day = repeat_day.replace("09_", "");
                }else{
                    repeat_day += "09_";
                }
                setMonthDay();
            }
        });

        // First token without a leading zero. From day 10 to day 31, the token is simply the day
        // number followed by "_".
        textDay10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("10_")){
                    repeat_day = repeat_day.replace("10_", "");
                }else{
                    repeat_day += "10_";
                }
                setMonthDay();
            }
        });

        textDay11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("11_")){
                    repeat_day = repeat_day.replace("11_", "");
                }else{
                    repeat_day += "11_";
                }
                setMonthDay();
            }
        });

        textDay12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("12_")){
                    repeat_day = repeat_day.replace("12_", "");
                }else{
                    repeat_day += "12_";
                }
                setMonthDay();
            }
        });

        textDay13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("13_")){
                    repeat_day = repeat_day.replace("13_", "");
                }else{
                    repeat_day += "13_";
                }
                setMonthDay();
            }
        });

        textDay14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("14_")){
                    repeat_day = repeat_day.replace("14_", "");
                }else{
                    repeat_day += "14_";
                }
                setMonthDay();
            }
        });

        textDay15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("15_")){
                    repeat_day = repeat_day.replace("15_", "");
                }else{
                    repeat_day += "15_";
                }
                setMonthDay();
            }
        });

        textDay16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("16_")){
                    repeat_day = repeat_day.replace("16_", "");
                }else{
                    repeat_day += "16_";
                }
                setMonthDay();
            }
        });

        textDay17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("17_")){
                    repeat_day = repeat_day.replace("17_", "");
                }else{
                    repeat_day += "17_";
                }
                setMonthDay();
            }
        });

        textDay18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("18_")){
                    repeat_day = repeat_day.replace("18_", "");
                }else{
                    repeat_day += "18_";
                }
                setMonthDay();
            }
        });

        textDay19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("19_")){
                    repeat_day = repeat_day.replace("19_", "");
                }else{
                    repeat_day += "19_";
                }
                setMonthDay();
            }
        });

        textDay20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("20_")){
                    repeat_day = repeat_day.replace("20_", "");
                }else{
                    repeat_day += "20_";
                }
                setMonthDay();
            }
        });

        textDay21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("21_")){
                    repeat_day = repeat_day.replace("21_", "");
                }else{
                    repeat_day += "21_";
                }
                setMonthDay();
            }
        });

        textDay22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("22_")){
                    repeat_day = repeat_day.replace("22_", "");
                }else{
                    repeat_day += "22_";
                }
                setMonthDay();
            }
        });

        textDay23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("23_")){
                    repeat_day = repeat_day.replace("23_", "");
                }else{
                    repeat_day += "23_";
                }
                setMonthDay();
            }
        });

        textDay24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("24_")){
                    repeat_day = repeat_day.replace("24_", "");
                }else{
                    repeat_day += "24_";
                }
                setMonthDay();
            }
        });

        textDay25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("25_")){
                    repeat_day = repeat_day.replace("25_", "");
                }else{
                    repeat_day += "25_";
                }
                setMonthDay();
            }
        });

        textDay26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("26_")){
                    repeat_day = repeat_day.replace("26_", "");
                }else{
                    repeat_day += "26_";
                }
                setMonthDay();
            }
        });

        textDay27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("27_")){
                    repeat_day = repeat_day.replace("27_", "");
                }else{
                    repeat_day += "27_";
                }
                setMonthDay();
            }
        });

        textDay28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("28_")){
                    repeat_day = repeat_day.replace("28_", "");
                }else{
                    repeat_day += "28_";
                }
                setMonthDay();
            }
        });

        textDay29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("29_")){
                    repeat_day = repeat_day.replace("29_", "");
                }else{
                    repeat_day += "29_";
                }
                setMonthDay();
            }
        });

        textDay30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("30_")){
                    repeat_day = repeat_day.replace("30_", "");
                }else{
                    repeat_day += "30_";
                }
                setMonthDay();
            }
        });

        // Last handler, token "31_". The string can hold at most 31 tokens, or 93 characters, when
        // every day is selected.
        textDay31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeat_day.contains("31_")){
                    repeat_day = repeat_day.replace("31_", "");
                }else{
                    repeat_day += "31_";
                }
                setMonthDay();
            }
        });
    }

    /**
     * Rebuilds the whole display from repeat_day alone. Each day gets its "complete" or "select"
     * background, and num collects the selected days in ascending order, no matter in what order
     * they were tapped.
     */
    public void setMonthDay(){
        // Summary being built. Each selected day adds "<day><unit>," and the trailing comma is
        // dropped at the end.
        String num = "";
        // Days are checked from 1 to 31. Selecting "15_01_" yields the day 1 entry before the day
        // 15 entry.
        if(repeat_day.contains("01_")){
            // int + String concatenation gives "1" followed by the unit string, so single-digit
            // days show without the leading zero used in the token.
            num += 1 + getString(R.string.habit_add_repeat_daily_unit) + ",";
            // Selected background. The else branch resets the day to the unselected background, so
            // a deselected day loses its highlight on the next call.
            textDay1.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            // Unselected background. It is set even for days that were never selected, which is
            // what the first render from onCreate relies on.
            textDay1.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("02_")){
            num += 2 + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay2.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay2.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("03_")){
            num += 3 + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay3.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay3.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("04_")){
            num += 4 + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay4.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay4.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("05_")){
            num += 5 + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay5.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay5.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("06_")){
            num += 6 + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay6.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay6.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("07_")){
            num += 7 + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay7.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay7.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("08_")){
            num += 8 + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay8.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay8.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("09_")){
            num += 9 + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay9.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay9.setBackgroundResource(R.drawable.menu_select_btn);
        }
        // Two-digit days use string literals. The result matches the int concatenation used for
        // days 1 to 9, for example "10" plus the unit.
        if(repeat_day.contains("10_")){
            num += "10" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay10.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay10.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("11_")){
            num += "11" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay11.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay11.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("12_")){
            num += "12" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay12.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay12.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("13_")){
            num += "13" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay13.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay13.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("14_")){
            num += "14" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay14.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay14.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("15_")){
            num += "15" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay15.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay15.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("16_")){
            num += "16" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay16.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay16.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("17_")){
            num += "17" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay17.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay17.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("18_")){
            num += "18" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay18.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay18.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("19_")){
            num += "19" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay19.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay19.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("20_")){
            num += "20" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay20.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay20.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("21_")){
            num += "21" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay21.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay21.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("22_")){
            num += "22" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay22.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay22.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("23_")){
            num += "23" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay23.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay23.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("24_")){
            num += "24" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay24.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay24.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("25_")){
            num += "25" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay25.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay25.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("26_")){
            num += "26" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay26.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay26.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("27_")){
            num += "27" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay27.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay27.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("28_")){
            num += "28" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay28.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay28.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("29_")){
            num += "29" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay29.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay29.setBackgroundResource(R.drawable.menu_select_btn);
        }
        if(repeat_day.contains("30_")){
            num += "30" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay30.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay30.setBackgroundResource(R.drawable.menu_select_btn);
        }
        // Last day checked. Every day from 1 to 31 has its own branch, so each view is repainted
        // on every call.
        if(repeat_day.contains("31_")){
            num += "31" + getString(R.string.habit_add_repeat_daily_unit) + ",";
            textDay31.setBackgroundResource(R.drawable.menu_complete_btn);
        }else{
            textDay31.setBackgroundResource(R.drawable.menu_select_btn);
        }

        // A non-empty num always ends with a comma, because every branch above appends "," after
        // its entry.
        if(num.length() > 0){
            // Drops that final comma. With days 1 and 15 and a unit U, "1U,15U," becomes "1U,15U".
            num = num.substring(0, num.length() - 1);
        }else{
            // No day selected. The summary shows the same month_pad_input_err text that the
            // confirm toast uses.
            num = getString(R.string.month_pad_input_err);
        }

        // Replaces the previous summary in full, so no stale day text survives a deselection.
        textNum.setText(num);
    }

    /**
     * Handles the hardware back key the same way as btnBack, so both cancel paths give the caller
     * RESULT_CANCELED.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the key-down event of a press.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                    // Sets the result before finishing so the caller sees a cancellation rather
                    // than whatever result was set before.
                    setResult(RESULT_CANCELED);
                    finish();
                    // Returning true consumes the key, so the framework's default back handling
                    // does not also run.
                    return true;
                default:
            }
        }
        // Every other key, and any event that is not a key-down, gets the framework's default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

}
