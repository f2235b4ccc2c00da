/*
 * Activity that lets the user pick an alarm time and returns it to its caller as an "HH:mm"
 * string. It opens on the time passed in POPUP_ALARM_TIME, and the hour and minute buttons each
 * launch PopupAlarmTime for that field. onActivityResult writes the typed value back into
 * alarm_hour or alarm_min and onto the matching button. Confirm returns the zero-padded time, the
 * no-deadline button returns an empty string with RESULT_OK, and close or back return
 * RESULT_CANCELED with no data.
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

import java.util.Locale;

/**
 * 파일명 : PopupAlarm.class
 * 기능 : 알림 설정
 */
public class PopupAlarm extends BaseActivity {
    public static final String TAG = "PopupAlarm";
    public static final String POPUP_ALARM_TIME = "PopupAlarmTime";

    Button btnClose;
    Button btnConfirm;
    Button btnSettingHour;
    Button btnSettingMin;
    Button btnNoDeadline;
    TextView textTitle;
    TextView textGuide;
    TextView textLabelHour;
    TextView textLabelMin;

    /**
     * Current selection; it starts from the passed time and changes only through onActivityResult.
     */
    int alarm_hour;
    int alarm_min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_alarm);

        initView();
        setBtnClickListener();

        Intent intent = getIntent();
        initValues(intent);
    }

    private void initView() {
        btnClose = findViewById(R.id.btnClose);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnSettingHour = findViewById(R.id.btnSettingHour);
        btnSettingMin = findViewById(R.id.btnSettingMin);
        btnNoDeadline = findViewById(R.id.btnNoDeadline);
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        textLabelHour = findViewById(R.id.textLabelHour);
        textLabelMin = findViewById(R.id.textLabelMin);

        MApp.getMAppContext().setNormalFontToView(btnClose, btnConfirm, btnNoDeadline, btnSettingHour, btnSettingMin, textTitle, textGuide, textLabelHour, textLabelMin);
    }

    private void initValues(Intent intent) {
        // Expects "h:m" text split on the colon, so "07:30" gives 7 and 30, shown on the buttons
        // as "7" and "30". Null or empty text starts at 0 and 0.
        String time = intent.getStringExtra(POPUP_ALARM_TIME);
        if(time != null && time.length() > 0) {
            String hour = time.split(":")[0];
            String min = time.split(":")[1];
            alarm_hour = Integer.parseInt(hour);
            alarm_min= Integer.parseInt(min);
        } else {
            alarm_hour = 0;
            alarm_min= 0;
        }

        btnSettingHour.setText(String.valueOf(alarm_hour));
        btnSettingMin.setText(String.valueOf(alarm_min));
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
                // Zero-pads both parts, so hour 7 and minute 5 are returned as "07:05", the same
                // form initValues reads back.
                String time = String.format(Locale.getDefault(), "%02d:%02d", alarm_hour, alarm_min);
                Intent intent = new Intent();
                intent.putExtra(POPUP_ALARM_TIME, time);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnNoDeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An empty time with RESULT_OK means no deadline, which differs from a cancel that
                // carries no intent at all.
                intent.putExtra(POPUP_ALARM_TIME, "");
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        btnSettingHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent popupIntent = new Intent(PopupAlarm.this, PopupAlarmTime.class);
                // The current hour goes along so the picker can show it as a hint; the flag tells
                // the picker which unit and range apply.
                popupIntent.putExtra(PopupAlarmTime.POPUP_TIME_VALUE, alarm_hour); //현재 값 전달
                popupIntent.putExtra(PopupAlarmTime.POPUP_TIME_FLAG, Definition.TIME_HOUR); // 시
                moveToPopupForResult(popupIntent, Definition.REQ_POPUP_ALARM_TIME);
            }
        });

        btnSettingMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent popupIntent = new Intent(PopupAlarm.this, PopupAlarmTime.class);
                popupIntent.putExtra(PopupAlarmTime.POPUP_TIME_VALUE, alarm_min); //현재 값 전달
                popupIntent.putExtra(PopupAlarmTime.POPUP_TIME_FLAG, Definition.TIME_MIN); // 분
                moveToPopupForResult(popupIntent, Definition.REQ_POPUP_ALARM_TIME);
            }
        });
    }

    /**
     * Both pickers share one request code, and onActivityResult relies on the returned flag to
     * tell them apart. SINGLE_TOP with CLEAR_TOP reuses a picker already in the task rather than
     * stacking a second one. NO_USER_ACTION keeps this launch from counting as the user leaving
     * this activity.
     */
    public void moveToPopupForResult(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back behaves like the close button and reports a cancel.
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

    // 결과
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current hour and minute untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case Definition.REQ_POPUP_ALARM_TIME:

                // A missing flag reads as 0, and any flag other than TIME_HOUR updates the minute.
                int flag = data.getIntExtra(PopupAlarmTime.POPUP_TIME_FLAG, 0);
                String time = data.getStringExtra(PopupAlarmTime.POPUP_TIME_RESULT);
                // An empty result, from confirming without typing a digit, keeps the previous
                // value.
                if(time == null || time.length() <= 0) return;

                if(flag == Definition.TIME_HOUR) {
                    alarm_hour = Integer.parseInt(time);
                    // The button shows the unpadded number, such as "7"; padding is added only on
                    // confirm.
                    btnSettingHour.setText(time);
                } else {
                    alarm_min = Integer.parseInt(time);
                    btnSettingMin.setText(time);
                }
                break;
        }
    }
}
