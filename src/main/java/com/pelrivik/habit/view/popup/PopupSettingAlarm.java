/*
 * Settings screen for reminders and the daily alarm, with all of its state kept in DataManager
 * preferences: remind_flag, lockscreen_front, daily_alarm and daily_alarm_time. initValues copies
 * these preferences into the buttons at startup, and each click handler writes its preference
 * first and then updates its own view. The daily alarm switch also starts or cancels the alarm
 * through AlarmController. Two child screens are opened for a result: PopupAlarm picks the time,
 * and SettingGuideActivity walks through the missing permissions. onActivityResult applies what
 * they return.
 */
package com.pelrivik.habit.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.alarm.AlarmController;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.view.activity.BaseActivity;
import com.pelrivik.habit.view.activity.SettingGuideActivity;

/**
 * Alarm / reminder settings popup.
 */

public class PopupSettingAlarm extends BaseActivity {

    Button btnBack, btnRemindType, btnRemindFront, btnAlarmOnOff, btnAlarmTime;
    TextView textTitle, textRemindType, textRemindFront, textAlarmOnOff, textAlarmTime;
    RelativeLayout layoutRemindFront;

    /**
     * When this is true, exitSetting reports RESULT_OK to the caller; otherwise it reports
     * RESULT_CANCELED.
     */
    boolean is_refresh = false;

    /***********************************************************************************************
     * OverrideMethod_______________________________________________________________________________
     **********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_setting_alarm);

        initView();
        setBtnClickListener();
        // initValues writes into the bound views, so it must run after initView.
        initValues();
    }

    public void initValues() {
        // remind_flag: 1 = lock screen popup, 2 = alarm, otherwise off
        int remindFlag = MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", Definition.REMIND_FIRSTSCREEN);
        // A missing preference falls back to REMIND_FIRSTSCREEN, so the first run shows the
        // lock-screen type with its front option row visible.
        if (remindFlag == Definition.REMIND_FIRSTSCREEN) {
            btnRemindType.setText(R.string.remind_type_firstscreen);
            layoutRemindFront.setVisibility(View.VISIBLE);
            // The front toggle row belongs only to the lock-screen type; the other types hide it,
            // and its state is loaded only when it is shown.
            boolean is_front = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
            if (is_front) btnRemindFront.setBackgroundResource(R.drawable.todo_input_check);
            else btnRemindFront.setBackgroundResource(R.drawable.todo_input_uncheck);
        } else if (remindFlag == Definition.REMIND_ALARM) {
            btnRemindType.setText(R.string.remind_type_alarm);
            layoutRemindFront.setVisibility(View.GONE);
        } else {
            btnRemindType.setText(R.string.off);
            layoutRemindFront.setVisibility(View.GONE);
        }

        // daily_alarm defaults to true here and in the click handler, so the label and the toggle
        // agree even before the preference is first written.
        boolean is_daily_alarm = MApp.getMAppContext().getDataManager().getPrefBoolean("daily_alarm", true);
        if (is_daily_alarm) btnAlarmOnOff.setText(getString(R.string.on));
        else btnAlarmOnOff.setText(getString(R.string.off));

        // With no saved time, the label shows the alarm_init_time resource; the time picker is
        // opened with the same fallback.
        String dailyTime = MApp.getMAppContext().getDataManager().getPrefString("daily_alarm_time", getString(R.string.alarm_init_time));
        btnAlarmTime.setText(dailyTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /***********************************************************************************************
     * InitLayout__________________________________________________________________________________
     **********************************************************************************************/
    private void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        layoutRemindFront = (RelativeLayout) findViewById(R.id.layoutRemindFront);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textRemindType = (TextView) findViewById(R.id.textRemindType);
        textRemindFront = (TextView) findViewById(R.id.textRemindFront);
        textAlarmOnOff = (TextView) findViewById(R.id.textAlarmOnOff);
        textAlarmTime = (TextView) findViewById(R.id.textAlarmTime);
        btnRemindType = (Button) findViewById(R.id.btnRemindType);
        btnRemindFront = (Button) findViewById(R.id.btnRemindFront);
        btnAlarmOnOff = (Button) findViewById(R.id.btnAlarmOnOff);
        btnAlarmTime = (Button) findViewById(R.id.btnAlarmTime);

        MApp.getMAppContext().setNormalFontToView(textTitle, textRemindType, textRemindFront, textAlarmOnOff, textAlarmTime,
                btnRemindType, btnAlarmOnOff, btnAlarmTime);
    }

    public void exitSetting() {
        // Both the back button and the back key come here, so the result code is set in this one
        // place.
        if (is_refresh) setResult(RESULT_OK);
        else setResult(RESULT_CANCELED);
        finish();
    }

    /***********************************************************************************************
     * Button clickListener___________________________________________________________
     **********************************************************************************************/
    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSetting();
            }
        });

        // cycles the reminder type: lock screen popup -> alarm -> off -> lock screen popup
        btnRemindType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isPermissionGranted;

                // Both permissions must be granted; the && short-circuits, so the battery check is
                // skipped when the overlay permission is missing.
                isPermissionGranted = checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION);
                if(!isPermissionGranted){
                    // missing permissions: show the setting guide first
                    Intent guideIntent = new Intent(PopupSettingAlarm.this, SettingGuideActivity.class);
                    // The reminder type is left unchanged here; if the guide returns
                    // PopupGuideResult true, onActivityResult sets it to the lock-screen type.
                    moveToActivityForResult(guideIntent, Definition.REQ_REMIND_GUIDE);
                }else{
                    // The next type is chosen from the stored preference, not from the button
                    // label, so the cycle follows what is saved; any unknown value falls to the
                    // last branch and becomes the lock-screen type.
                    int remindFlag = MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", Definition.REMIND_FIRSTSCREEN);
                    if (remindFlag == Definition.REMIND_FIRSTSCREEN) {
                        MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", Definition.REMIND_ALARM);
                        btnRemindType.setText(R.string.remind_type_alarm);
                        layoutRemindFront.setVisibility(View.GONE);
                        Toast.makeText(PopupSettingAlarm.this, getString(R.string.remind_on_alarm), Toast.LENGTH_SHORT).show();
                    } else if (remindFlag == Definition.REMIND_ALARM) {
                        MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", Definition.REMIND_NONE);
                        btnRemindType.setText(R.string.off);
                        layoutRemindFront.setVisibility(View.GONE);
                        Toast.makeText(PopupSettingAlarm.this, getString(R.string.remind_off), Toast.LENGTH_SHORT).show();
                    } else {
                        MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", Definition.REMIND_FIRSTSCREEN);
                        btnRemindType.setText(R.string.remind_type_firstscreen);
                        layoutRemindFront.setVisibility(View.VISIBLE);
                        // The front row appears again here, so its check image is refreshed from
                        // the stored flag.
                        boolean is_front = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
                        if (is_front) btnRemindFront.setBackgroundResource(R.drawable.todo_input_check);
                        else btnRemindFront.setBackgroundResource(R.drawable.todo_input_uncheck);
                        Toast.makeText(PopupSettingAlarm.this, getString(R.string.remind_on_popup), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        btnRemindFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is inverted, and the button image only mirrors the new value.
                boolean is_front = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
                if (is_front) {
                    MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_front", false);
                    btnRemindFront.setBackgroundResource(R.drawable.todo_input_uncheck);
                } else {
                    MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_front", true);
                    btnRemindFront.setBackgroundResource(R.drawable.todo_input_check);
                }
            }
        });

        btnAlarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the current saved time under "PopupAlarmTime", the same key
                // that onActivityResult reads back.
                String dailyTime = MApp.getMAppContext().getDataManager().getPrefString("daily_alarm_time", getString(R.string.alarm_init_time));

                Intent popupIntent = new Intent(PopupSettingAlarm.this, PopupAlarm.class);
                popupIntent.putExtra("PopupAlarmTime", dailyTime);
                moveToPopupForResult(popupIntent, Definition.REQ_POPUP_ALARM);
            }
        });

        btnAlarmOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean is_daily_alarm = MApp.getMAppContext().getDataManager().getPrefBoolean("daily_alarm", true);
                if (is_daily_alarm) {
                    MApp.getMAppContext().getDataManager().setPrefBoolean("daily_alarm", false);
                    btnAlarmOnOff.setText(getString(R.string.off));
                    // Turning the switch off cancels the scheduled alarm, and turning it on starts
                    // it, so the schedule follows the stored flag.
                    AlarmController.getInstance(PopupSettingAlarm.this).cancelDailyAlarm();
                } else {
                    MApp.getMAppContext().getDataManager().setPrefBoolean("daily_alarm", true);
                    btnAlarmOnOff.setText(getString(R.string.on));
                    AlarmController.getInstance(PopupSettingAlarm.this).startDailyAlarm();
                }
            }
        });
    }

    @Override
    public void moveToActivityForResult(Intent intent, int requestCode) {
        // With SINGLE_TOP and CLEAR_TOP, an existing instance of the target in the task is reused
        // instead of a duplicate being stacked, and NO_USER_ACTION keeps this activity from
        // getting onUserLeaveHint for the switch.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Applies the same flags as moveToActivityForResult; it is used for the alarm time popup.
     */
    public void moveToPopupForResult(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    exitSetting();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled child screen leaves the preferences and views
        // as they were.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case Definition.REQ_POPUP_ALARM: {
                        String alarmTime = data.getStringExtra("PopupAlarmTime");
                        if (alarmTime == null || alarmTime.length() == 0) { // no time chosen: turn the daily alarm off
                            MApp.getMAppContext().getDataManager().setPrefBoolean("daily_alarm", false);
                            btnAlarmOnOff.setText(getString(R.string.off));
                            AlarmController.getInstance(PopupSettingAlarm.this).cancelDailyAlarm();
                        } else {
                            btnAlarmTime.setText(alarmTime);
                            MApp.getMAppContext().getDataManager().setPrefString("daily_alarm_time", alarmTime);
                            // Choosing a time restarts the alarm at it. With daily_alarm off,
                            // startDailyAlarm only cancels, so the alarm stays off as the label says.
                            AlarmController.getInstance(PopupSettingAlarm.this).startDailyAlarm();
                        }
                        break;
                    }
                    case Definition.REQ_REMIND_GUIDE: {
                        // Only a true result switches the type to the lock screen directly,
                        // skipping the usual cycle; false or a missing extra changes nothing.
                        boolean isResult = data.getBooleanExtra("PopupGuideResult", false);
                        if (isResult) {
                            MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", Definition.REMIND_FIRSTSCREEN);
                            btnRemindType.setText(R.string.remind_type_firstscreen);
                            layoutRemindFront.setVisibility(View.VISIBLE);
                            boolean is_front = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
                            if (is_front) btnRemindFront.setBackgroundResource(R.drawable.todo_input_check);
                            else btnRemindFront.setBackgroundResource(R.drawable.todo_input_uncheck);
                        }
                        break;
                    }

                }
                break;
        }
    }

}
