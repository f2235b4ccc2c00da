/*
 * Provides the habit widget and handles its broadcasts. updateAppWidget builds a full widget: home
 * and add buttons that open MainActivity, a list fed by HabitRemoteViewsService, a broadcast
 * template for row taps, and a guide text shown when no unfinished habit remains today. It counts
 * unfinished habits with the same midnight date and progress < repeat rule as the factory.
 * onReceive handles a LIST_ACTION tap by advancing or clamping today's completion record,
 * vibrating if enabled, recounting, and partly updating every instance. LIST_REFRESH_LOAD and
 * options changes rebuild all instances through updateAllWidget, as onUpdate does.
 */
package com.pelrivik.habit.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.view.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HabitWidget extends AppWidgetProvider {

    /**
     * Set only on the add-button intent; the home-button intent carries no action, which keeps the
     * two apart.
     */
    public static final String ADD_ACTION = "com.pelrivik.habit.ADD_ACTION";
    public static final String LIST_ACTION = "com.pelrivik.habit.LIST_ACTION";
    /**
     * Broadcast action that makes onReceive rebuild every instance of this widget.
     */
    public static final String LIST_REFRESH_LOAD = "com.pelrivik.habit.LIST_REFRESH_LOAD";

    // 아이템 클릭 시 전달되는 이벤트 ID, 반복 횟수, 진행 상태
    public static final String LIST_EVENT_ID = "com.pelrivik.habit.LIST_EVENT_ID";
    public static final String LIST_EVENT_REPEAT = "com.pelrivik.habit.LIST_EVENT_REPEAT";
    public static final String LIST_EVENT_PROGRESS = "com.pelrivik.habit.LIST_EVENT_PROGRESS";

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        UtilManager.ELog("HabitWidget", "updateAppWidget");
        // A full RemoteViews for the whole widget; passing it to updateAppWidget below replaces
        // the widget's views.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_habit);

        // Home 버튼 클릭 이벤트
        Intent homeIntent = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears any existing task before MainActivity starts.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnHome, pendingIntent);

        // Add 버튼 액션 설정
        Intent addIntent = new Intent(context, MainActivity.class);
        addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        addIntent.setAction(ADD_ACTION);
        // Both activity PendingIntents use request code 0, and PendingIntents are matched by
        // Intent.filterEquals, so only the ADD_ACTION action keeps this one from reusing the home
        // one.
        PendingIntent addPendingIntent = PendingIntent.getActivity(context, 0, addIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnAdd, addPendingIntent);

        // ListView 설정
        Intent listIntent = new Intent(context, HabitRemoteViewsService.class);
        // Binds listHabit to HabitRemoteViewsService, whose factory supplies the rows.
        views.setRemoteAdapter(R.id.listHabit, listIntent);


        // item 클릭 이벤트 설정
        Intent listClickIntent = new Intent(context, HabitWidget.class);
        listClickIntent.setAction(LIST_ACTION);
        // setPendingIntentTemplate 설정은 한번만하면 됨
        PendingIntent listClickPendingIntent;
        // Android 12(Sdk 31)부터 FLAG_MUTABLE/FLAG_IMMUTABLE 지정 필요
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From API 31 a flag is required, and the template must be mutable so each row's
            // fill-in extras can be merged into it; older versions take no mutability flag.
            listClickPendingIntent = PendingIntent.getBroadcast(context, 0, listClickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            listClickPendingIntent = PendingIntent.getBroadcast(context, 0, listClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setPendingIntentTemplate(R.id.listHabit, listClickPendingIntent);
        // Invalidates the list so the factory's onDataSetChanged reloads today's habits.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listHabit);

        // Data 리프레시
        // Today Date
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Midnight today, cleared to the millisecond, the same day key the factory uses.
        Date date = cal.getTime();
        int todoNum = 0;
        // 데이터를 불러온다.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchEventFromDate(0, date);
        int count = cursor.getCount();
        for (int i=0 ; i<count ; i++)  {
            cursor.moveToNext();

            int eventID = cursor.getInt(0);
            // Column 8 holds the repeat count, matching the column order the factory reads.
            int repeatNum = cursor.getInt(8);

            // 데이터 처리
            int progress = MApp.getMAppContext().getDatabase().progressComplete(eventID, date);
            // 아직 완료 안된 것만 카운트
            if (progress < repeatNum) {
                // Counts only the habits the factory would list, so the guide below is shown
                // exactly when the list has no rows.
                todoNum++;
            }
        }
        cursor.close();

        // no data text setting
        if (todoNum == 0) {
            views.setViewVisibility(R.id.textGuide, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.textGuide, View.GONE);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public void updateAllWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Every placed instance of this provider, not only one ID.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, HabitWidget.class));
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        UtilManager.ELog("HabitWidget", "onUpdate:" + (new Date()));

        // Rebuilds all instances from the manager rather than just appWidgetIds; the given IDs are
        // only passed on to super.
        updateAllWidget(context);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    // 브로드 캐스트 수신
    @Override
    public void onReceive(Context context, Intent intent) {
        UtilManager.ELog("HabitWidget", "onReceive:" + intent.getAction());
        if(intent.getAction() == null) {
            // Broadcasts without an action go straight to the base class, and the early return
            // keeps the equals calls below from running on null.
            super.onReceive(context, intent);
            return;
        }

        // Today Date
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Used both to look up today's completion record and as the yyyy-MM-dd date stored when a
        // new record is created.
        Date date = cal.getTime();

        if(intent.getAction().equals(LIST_ACTION)) {
            // 아이템 클릭 이벤트 (완료 처리)
            // 기존 데이터 빼오기
            int eventID = intent.getIntExtra(LIST_EVENT_ID, 0);
            // event ID Check
            if (eventID != 0) {
                // With the extras missing, both values are -1 and equal, so the "already complete"
                // branch runs and nothing is written.
                int repeatNum = intent.getIntExtra(LIST_EVENT_REPEAT, -1);
                int eventProgress = intent.getIntExtra(LIST_EVENT_PROGRESS, -1);

                // With repeat 3 and progress 1, an existing record is updated to progress 2. With
                // no record (completeID < 0) one is created with 1, the repeat count and today's
                // date. The -1 and null arguments go along unchanged.
                if (repeatNum > eventProgress) { // 완료 처리 작업, 이 조건일 때만 업데이트 해준다.
                    // 클릭한 해당 이벤트가 있는지 조회한다.
                    int completeID = MApp.getMAppContext().getDatabase().getCompleteID(eventID, date);

                    // 데이터 엑세스
                    if (completeID < 0) {
                        // 데이터가 없다면 넣기
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        MApp.getMAppContext().getDatabase().createComplete(eventID, 1, repeatNum, dateFormat.format(date));
                    } else {
                        MApp.getMAppContext().getDatabase().updateComplete(completeID, -1, eventProgress + 1, -1, null);
                    }
                } else if (repeatNum == eventProgress) {
                    // 이미 완료된 것은 수정하지 않기
                } else {
                    // 숫자가 넘어간 경우 최대로 변경해주기
                    int completeID = MApp.getMAppContext().getDatabase().getCompleteID(eventID, date);
                    // When progress from the extras exceeds the repeat count, an existing record
                    // is set back to the repeat count; if no record is found, nothing is written.
                    if (completeID > 0) {
                        MApp.getMAppContext().getDatabase().updateComplete(completeID, -1, repeatNum, -1, null);
                    }
                }

                // Habit 진동 켜져 있는 경우
                if (MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true)) {
                    // The "vibration" preference defaults to true when it has never been set.
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // One pulse of 200 ms at amplitude 100 on the 1 to 255 scale.
                    vibrator.vibrate(VibrationEffect.createOneShot(200, 100));
                }

                // Data 리프레시
                int todoNum = 0;

                // 데이터를 불러온다.
                Cursor cursor = MApp.getMAppContext().getDatabase().fetchEventFromDate(0, date);
                // Recounts after the write above so the guide reflects the tap, for example hiding
                // the list's last habit shows the guide.
                int count = cursor.getCount();
                for (int i=0 ; i<count ; i++)  {
                    cursor.moveToNext();

                    int dbEventID = cursor.getInt(0);
                    int dbRepeatNum = cursor.getInt(8);

                    // 데이터 처리
                    int progress = MApp.getMAppContext().getDatabase().progressComplete(dbEventID, date);
                    // 아직 완료 안된 것만 카운트
                    if (progress < dbRepeatNum) {
                        todoNum++;
                    }
                }
                cursor.close();

                // Only the guide visibility is set on this RemoteViews, so it is sent as a partial
                // update.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_habit);

                // no data text setting
                if (todoNum == 0) {
                    views.setViewVisibility(R.id.textGuide, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.textGuide, View.GONE);
                }

                // 적용
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // All instances then get listHabit invalidated and the partial views applied, so
                // their factories reload and a habit that reaches its repeat count drops out of
                // every list.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, HabitWidget.class));

                // 데이터 변경 알리기
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listHabit);

                // The partial RemoteViews sent here updates only the guide visibility on every
                // widget instance; the buttons, the list adapter and its click template stay.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
            }
        } else if (intent.getAction().equals(LIST_REFRESH_LOAD)) {
            // 새로고침으로 넘어왔을 때
            // 모든 위젯 업데이트 해준다.
            updateAllWidget(context);
        } else if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
            // 위젯 옵션(크기 등) 변경 시 모든 위젯 업데이트
            updateAllWidget(context);
        }

        // Every action, LIST_ACTION included, still goes to the base class, which sends the
        // standard widget broadcasts on to onUpdate and the other callbacks.
        super.onReceive(context, intent);
    }
}
