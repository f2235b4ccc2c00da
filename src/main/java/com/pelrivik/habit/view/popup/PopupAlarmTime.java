/*
 * Numeric keypad activity for entering a single hour or minute value. The caller passes the
 * current value, which is shown as a hint until the first digit, and a flag that selects the hour
 * or minute unit and range. Each digit tap goes through clickNumBtn, which appends, clamps and
 * normalises the text held in selected_time, while delete clears it all. Confirm returns the flag
 * and the typed text, which is empty if nothing was entered; close and back return
 * RESULT_CANCELED.
 */
package com.pelrivik.habit.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.view.activity.BaseActivity;

/**
 * 파일명 : PopupAlarmTime.class
 * 기능 : 시간 설정
 */
public class PopupAlarmTime extends BaseActivity {
    public static final String TAG = "PopupAlarmTime";
    /**
     * Extra keys shared with PopupAlarm: VALUE carries the incoming number, FLAG is sent both
     * ways, and RESULT carries the typed text back.
     */
    public static final String POPUP_TIME_VALUE = "PopupTimeValue";
    public static final String POPUP_TIME_FLAG = "PopupTimeFlag";
    public static final String POPUP_TIME_RESULT = "PopupTimeResult";

    Button btnClose;
    Button btnConfirm;
    TextView textTitle;
    TextView textTime;
    TextView textTimeHint;
    TextView textUnit;
    Button btnNum1;
    Button btnNum2;
    Button btnNum3;
    Button btnNum4;
    Button btnNum5;
    Button btnNum6;
    Button btnNum7;
    Button btnNum8;
    Button btnNum9;
    Button btnNum0;
    Button btnDelete;

    /**
     * Incoming value as text, restored into the hint whenever the entry is cleared.
     */
    String timeHint;
    int time_flag = 0; // 0 = 시, 1 = 분
    /**
     * Either empty, or the plain decimal text of 0 to 23 for hours or 0 to 59 for minutes, with no
     * leading zero.
     */
    String selected_time; // 입력 중인 값

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_alarm_time);

        initView();
        setBtnClickListener();

        Intent intent = getIntent();
        initValues(intent);
    }

    private void initView() {
        btnClose = findViewById(R.id.btnClose);
        btnConfirm = findViewById(R.id.btnConfirm);

        textTitle = findViewById(R.id.textTitle);
        textTime = findViewById(R.id.textTime);
        textTimeHint = findViewById(R.id.textTimeHint);
        textUnit = findViewById(R.id.textUnit);

        btnNum1 = findViewById(R.id.btnNum1);
        btnNum2 = findViewById(R.id.btnNum2);
        btnNum3 = findViewById(R.id.btnNum3);
        btnNum4 = findViewById(R.id.btnNum4);
        btnNum5 = findViewById(R.id.btnNum5);
        btnNum6 = findViewById(R.id.btnNum6);
        btnNum7 = findViewById(R.id.btnNum7);
        btnNum8 = findViewById(R.id.btnNum8);
        btnNum9 = findViewById(R.id.btnNum9);
        btnNum0 = findViewById(R.id.btnNum0);
        btnDelete = findViewById(R.id.btnDelete);

        MApp.getMAppContext().setNormalFontToView(btnClose, btnConfirm,
                btnNum1, btnNum2, btnNum3, btnNum4, btnNum5, btnNum6, btnNum7, btnNum8, btnNum9, btnNum0, btnDelete, textTitle, textTime, textTimeHint, textUnit);
    }

    private void initValues(Intent intent) {
        // A missing value defaults to 0.
        int time_value = intent.getIntExtra(POPUP_TIME_VALUE, 0);

        // Any flag other than TIME_HOUR is treated as minutes, both for the unit label here and
        // for the clamp in clickNumBtn.
        time_flag = intent.getIntExtra(POPUP_TIME_FLAG, 0);
        if(time_flag == Definition.TIME_HOUR) {
            textUnit.setText(R.string.alarm_hour);
        } else {
            textUnit.setText(R.string.alarm_min);
        }

        timeHint = String.valueOf(time_value);
        // The entry starts empty, so confirming right away returns an empty string rather than the
        // hinted value.
        selected_time = "";

        textTimeHint.setText(timeHint);
    }

    private void setBtnClickListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The flag is echoed back so PopupAlarm knows which field to update.
                intent.putExtra(PopupAlarmTime.POPUP_TIME_FLAG, time_flag);
                intent.putExtra(PopupAlarmTime.POPUP_TIME_RESULT, selected_time);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Each digit button passes its digit text from resources to clickNumBtn.
        btnNum1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_1));
            }
        });

        btnNum2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_2));
            }
        });

        btnNum3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_3));
            }
        });

        btnNum4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_4));
            }
        });

        btnNum5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_5));
            }
        });

        btnNum6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_6));
            }
        });

        btnNum7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_7));
            }
        });

        btnNum8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_8));
            }
        });

        btnNum9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_9));
            }
        });

        btnNum0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNumBtn(getString(R.string.num_0));
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the whole entry rather than one digit, and brings the hint back.
                selected_time = "";
                textTime.setText(selected_time);
                textTimeHint.setText(timeHint);
            }
        });
    }

    /**
     * Appends a digit while fewer than two characters are held, then parses the number, clamps it
     * and stores it back as plain decimal text.
     */
    private void clickNumBtn(String input) {
        // The hint is cleared on every tap, even when the entry is already full and the digit is
        // ignored.
        textTimeHint.setText("");

        if(selected_time.length() < 2) {
            selected_time += input;

            int time_num = Integer.parseInt(selected_time);
            if(time_flag == Definition.TIME_HOUR) {
                // Hours cap at 23: typing 3 then 0 gives 30, which is shown as 23.
                if(time_num > 23) {
                    time_num = 23;
                }
            } else {
                // Minutes cap at 59: typing 6 then 5 gives 65, which is shown as 59.
                if(time_num >= 60) {
                    time_num = 59;
                }
            }

            // Rewriting through String.valueOf drops a leading zero, which frees room for another
            // digit. Typing 0 then 7 stores "7", so a further 5 makes "75", clamped to 23 for
            // hours or 59 for minutes; 0 then 0 stays "0".
            selected_time = String.valueOf(time_num);
            textTime.setText(selected_time);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back reports a cancel like the close button, so PopupAlarm keeps its current value.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    setResult(RESULT_CANCELED);
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
