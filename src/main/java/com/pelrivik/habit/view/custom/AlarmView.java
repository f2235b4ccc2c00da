/*
 * Runs as a started service that shows a top-of-screen overlay listing today's unfinished habits,
 * then fades itself away. onCreate builds and attaches the overlay window, wires taps, loads the
 * list and schedules the show. The shared Handler then drives a fixed timeline: fade in after 100
 * ms, hold for 3 seconds, fade out, then stopSelf. A tap on the panel instead opens MainActivity
 * and starts the fade-out early. While the service lives it installs its own default
 * uncaught-exception handler, and onDestroy detaches the overlay and puts the previous handler
 * back.
 */
package com.pelrivik.habit.view.custom;

import android.animation.Animator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.list.AlarmListAdapter;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.EventData;
import com.pelrivik.habit.view.activity.MainActivity;

import java.util.Calendar;
import java.util.Date;

public class AlarmView extends Service {
    public static final String TAG = "AlarmView";

    RelativeLayout layoutAlarm;
    TextView textTitleHeader;
    TextView textTitleMessage;
    TextView textTitleTail;
    RecyclerView listTodo;
    View clickTodo;
    AlarmListAdapter alarmListAdapter;
    Vibrator vibrator;

    /**
     * Handler that was the process default before onCreate replaced it; the replacement delegates
     * to it and onDestroy restores it.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    private WindowManager windowManager;
    View alarmView;
    /**
     * Created in initValues on the thread running onCreate, which is the main thread for a
     * service, so posted tasks and the fade listeners run there.
     */
    Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null refuses any bind request.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        UtilManager.ELog(TAG, "onCreate");

        // 전역 에러 처리
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before the view is built, so a crash during setup also stops the service
        // before the previous handler takes over.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerApplication());
        initView();
        setBtnClickListener();
        initValues();
    }

    // 전역 에러 처리
    class UncaughtExceptionHandlerApplication implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            // Stops the service first, then hands the crash to the handler saved in onCreate, so
            // the usual process crash handling still happens.
            stopSelf();    // 서비스 종료
            mUncaughtExceptionHandler.uncaughtException(thread, e);
        }
    }

    public void initView() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        alarmView = inflater.inflate(R.layout.view_alarm, null);
        alarmView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {   // 가로방향
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any rotation other than the natural orientation ends the service on the next
                // layout pass, so the overlay is only kept up in the natural orientation.
                if( windowManager.getDefaultDisplay().getRotation() != Surface.ROTATION_0) {
                    stopSelf();
                }
            }
        });

        // TYPE_APPLICATION_OVERLAY requires API 26 or later and the draw-over-other-apps
        // permission.
        int layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // The window is full width and only as tall as its content. It is not focusable, so key
        // input keeps going to the window underneath. It is translucent, so the panel's alpha
        // fades show through.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        layoutFlag,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        layoutAlarm = alarmView.findViewById(R.id.layoutAlarm);
        textTitleHeader = alarmView.findViewById(R.id.textTitleHeader);
        textTitleMessage = alarmView.findViewById(R.id.textTitleMessage);
        textTitleTail = alarmView.findViewById(R.id.textTitleTail);
        listTodo = alarmView.findViewById(R.id.listTodo);
        clickTodo = alarmView.findViewById(R.id.clickTodo);

        MApp.getMAppContext().setBoldFontToView(textTitleHeader, textTitleMessage, textTitleTail);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listTodo.setLayoutManager(layoutManager);
        alarmListAdapter = new AlarmListAdapter(this);
        listTodo.setAdapter(alarmListAdapter);

        // 오버레이 추가에 실패하면 서비스 종료
        try {
            // If the overlay permission is not granted, this throws SecurityException and the
            // service stops itself instead of crashing. The view then has no parent, and onDestroy
            // leaves it.
            windowManager.addView(alarmView, layoutParams);
        } catch (SecurityException | WindowManager.BadTokenException e) {
            e.printStackTrace();
            stopSelf();
        }
    }
    /**
     * Fills the adapter with today's habits whose progress is below their repeat count. It caps
     * the visible rows at five plus a "+N" overflow row, and returns the full unfinished count
     * before capping.
     */
    private int loadHabitData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Truncates the current time to 00:00:00.000 today, so both database queries are keyed by
        // the day rather than the moment.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date loadDate = calendar.getTime();

        // Clearing first keeps a repeated call from appending duplicate rows.
        alarmListAdapter.clear();
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchEventFromDate(0, loadDate);
        int eventCount = cursor.getCount();
        for(int i = 0; i < eventCount; i++) {
            // The cursor starts before the first row, so one moveToNext per iteration visits each
            // of the getCount rows once.
            cursor.moveToNext();

            // 컬럼 순서: 0 = ID, 2 = 이름, 8 = 반복 횟수
            int eventID = cursor.getInt(0);
            String eventName = cursor.getString(2);
            int repeatNum = cursor.getInt(8);
            int progress = MApp.getMAppContext().getDatabase().progressComplete(eventID, loadDate);

                EventData eventData = new EventData();
                eventData.eventID = eventID;
                eventData.eventName = eventName;
                eventData.repeatNum = repeatNum;
                eventData.progress = progress;

            // Finished events are left out: 3 of 3 is skipped, while 2 of 3 is listed.
            if(progress < repeatNum) {
                alarmListAdapter.addData(eventData);
            }
        }
        cursor.close();

        int todoCount = alarmListAdapter.getItemCount();
        // Example: with 8 unfinished events, the loop removes 3 rows from the end, leaving 5. A
        // row named "+3" with eventID 999 is then appended, and 8 is still returned.
        if(todoCount > 5) {
            for(int i = 5 ; i < todoCount; i++) {
                alarmListAdapter.delLastData();
            }

            EventData eventData = new EventData();
            eventData.eventID = 999;
            eventData.eventName = "+"+(todoCount-5);
            alarmListAdapter.addData(eventData);
        }

        // Returns the count before trimming, so the header counts every unfinished habit, not just
        // the rows shown.
        return todoCount;
    }

    public void initValues() {
        int alarmCount = loadHabitData();
        String alarmTitleMessage = alarmCount + getString(R.string.remind_alarm_title_unit);
        textTitleMessage.setText(alarmTitleMessage);

        mHandler = new Handler();
        // Dropping any pending start before posting keeps only one fade-in queued.
        mHandler.removeCallbacks(startTimerTask);
        mHandler.postDelayed(startTimerTask, 100);
    }

    private void setBtnClickListener() {
        layoutAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToApp();
            }
        });

        clickTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToApp();
            }
        });
    }

    /**
     * Launches MainActivity in a fresh task, since NEW_TASK is required when starting an activity
     * from a service context. It then cancels the pending auto-dismiss and fades the overlay out.
     */
    private void moveToApp() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);

        // Cancels the 3-second dismissal, because this method already starts the fade-out.
        mHandler.removeCallbacks(stopTimerTask);
        stopTimerTask = null;

        stopService();
    }

    /**
     * Posted 100 ms after initValues to begin the fade-in.
     */
    Runnable startTimerTask = new Runnable() {
        public void run() {
            startFadeIn();
        }
    };
    private void startFadeIn()
    {
        // Raises the panel's alpha to fully opaque over 300 ms on an accelerating curve. The
        // listener shows the panel and vibrates at the start, then schedules the auto-dismiss at
        // the end.
        layoutAlarm.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutAlarm.setVisibility(View.VISIBLE);

                // Vibration is on unless the stored "vibration" preference is false. The vibrator
                // service is looked up once and cached in the field.
                boolean isVibration = MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true);
                if(isVibration) {
                    if(vibrator == null) {
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    }
                    // One 200 ms pulse at amplitude 100, on the platform's 1 to 255 scale.
                    VibrationEffect vibrationEffect = VibrationEffect.createOneShot(200, 100);
                    vibrator.vibrate(vibrationEffect);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mHandler.removeCallbacks(startTimerTask);
                // Keeps the overlay fully visible for 3 seconds, after which stopTimerTask starts
                // the fade-out.
                mHandler.postDelayed(stopTimerTask, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        }).setInterpolator(new AccelerateInterpolator(1.f)).start();
    }

    Runnable stopTimerTask = new Runnable() {
        public void run() {
            stopService();
        }
    };
    private void stopFadeOut()
    {
        // Fades the panel to transparent over 300 ms. stopSelf is called only when the fade ends,
        // so onDestroy does not remove the view mid-animation.
        layoutAlarm.animate().alpha(0.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                stopSelf();
                UtilManager.ELog(TAG,"stopSelf()");
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        }).setInterpolator(new AccelerateInterpolator(1.f)).start();
    }

    /**
     * Single dismissal path, used by both the hold timer and a tap.
     */
    private void stopService() {
        stopFadeOut();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service, so
        // the overlay is not shown again later on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UtilManager.ELog(TAG,"onDestroy()");

        // Hides the panel, then detaches the overlay only when it is actually attached to a
        // window.
        layoutAlarm.setVisibility(View.GONE);
        if(alarmView != null && alarmView.getParent() != null)
            windowManager.removeView(alarmView);
        // Restores the earlier default handler so the one installed in onCreate does not outlive
        // this service.
        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
    }
}
